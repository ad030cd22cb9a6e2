/*
 * Drives the whole alert path for the built-in profile. Each test delivers an SMS to the running
 * receiver, takes the activity intent the receiver starts, and builds ViewSMSActivity from that
 * intent. It then checks what the screen shows, stores, sends and plays. Settings go into the
 * default preference file before open() runs, because the receiver and the activity read them
 * while the alert starts. The receiver's notification id is kept in a field so ringing() can tell
 * whether the tone still runs. Time passes only when a test idles the main looper for a set
 * duration, so ringing, speech and countdown are checked at chosen moments.
 */
package cz.GalmeTra.VyjezdSMS;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;

import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles.SMSProfile;
import cz.GalmeTra.VyjezdSMS.Services.Database.DatabaseHelper;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ViewSMSActivity;
import cz.GalmeTra.VyjezdSMS.Utils.SMSProfilesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static cz.GalmeTra.VyjezdSMS.AlertReceiverTest.HZS;
import static cz.GalmeTra.VyjezdSMS.AlertReceiverTest.REGION_NUMBER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ViewSMSActivity opened by the receiver for the built-in profile's SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlertReceiverTest.SentSms.class)
public class AlertScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the receiver's notification for the current alert, set by alertIntent from the started
     * intent; it stays 0 if the intent carried none.
     */
    private int notificationId;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh database, so the call and profile rows counted later come
        // only from that test.
        Host.resetDatabase();
        Host.registerSounds(app);
        // Selects the test dispatch number in the Prague region's file, keyed and valued by the
        // number itself, so an SMS from it counts as a call.
        app.getSharedPreferences("region_praha", 0).edit().putString(REGION_NUMBER, REGION_NUMBER).commit();
        // Geocoding points at a loopback URL, so opening an alert never contacts an outside
        // service.
        settings().putString("geocoding_url", "http://127.0.0.1:9/").commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Ring starts at 3 and music at 4, so a raised volume and a restored one can be told
        // apart.
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
    }

    @Test
    public void showsTheCallInTheProfileColour() throws Exception {
        ViewSMSActivity alert = open();
        assertEquals(Arrays.asList("17.12.2026 14:30", "Dopravní nehoda", "Vyproštění osob", "Praha 4, Nuselská 12",
                "2 osobní auta, zaklíněná osoba"), Arrays.asList(text(alert, R.id.eventDate), text(alert, R.id.eventCall),
                text(alert, R.id.eventDetails), text(alert, R.id.eventCallLocation), text(alert, R.id.eventDescription)));
        // The background takes the built-in profile's colour, #FFEB3B with full alpha, the same
        // value DatabaseUpgradeTest expects for that profile.
        assertEquals(0xFFFFEB3B, ((ColorDrawable) alert.findViewById(R.id.layout).getBackground()).getColor());
    }

    @Test
    public void ringsForTheToneLengthThenReadsTheCallAloud() throws Exception {
        // A tone_length of "1" rings for one second: the checks below find it still ringing at 900
        // ms and stopped at 1000 ms.
        settings().putBoolean("read_sms", true).putString("tone_length", "1").commit();
        // A Czech voice, reported for cs_CZ at country level as phone engines do.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("cs", "CZ", "voice"));
        open();

        // At 900 ms the tone still runs and no speech engine exists yet, so reading aloud waits
        // for the tone to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(ringing());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // The last 100 ms reach the one-second mark, and the plain idle then runs whatever the
        // tone's end posted for the current moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ringing());
        // The engine is created only after ringing stops; the expected text is the call's parts
        // joined with full stops, without date or time.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);    // the phone's engine is ready
        assertEquals("Dopravní nehoda. Vyproštění osob. Praha 4, Nuselská 12. 2 osobní auta, zaklíněná osoba",
                speech.getLastSpokenText());
    }

    @Test
    public void endlessRingingStopsOnlyWithTheStopButton() throws Exception {
        // A tone_length of "-1" sets no limit, so the tone is still ringing after 20 seconds.
        settings().putBoolean("read_sms", true).putString("tone_length", "-1").commit();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("cs", "CZ", "voice"));
        ViewSMSActivity alert = open();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(ringing());

        // The stop button ends the ringing, switches its icon to the muted one, and even with
        // read_sms on no speech engine gets created.
        alert.findViewById(R.id.layout_stop_sound).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(ringing());
        assertEquals(R.drawable.ic_volume_off, shadowOf(((ImageView) alert.findViewById(R.id.layout_stop_sound))
                .getDrawable()).getCreatedFromResId());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void timerCountsDown() throws Exception {
        // The timer value is stored as m:ss and shown zero-padded as mm:ss.
        settings().putBoolean("SP_KEY_TIMER_SET", true).putString("SP_KEY_TIMER_VALUE", "2:30").commit();
        // Created only: once shown, the timer's one-second slide-in takes the clock on.
        ActivityController<ViewSMSActivity> screen = Robolectric.buildActivity(ViewSMSActivity.class, alertIntent(HZS)).create();
        ViewSMSActivity alert = screen.get();
        assertEquals("02:30", text(alert, R.id.tv_timer));

        // One second on the main looper takes one tick off the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02:29", text(alert, R.id.tv_timer));

        // After destroy another second passes with no change, so the countdown stops together with
        // the activity.
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02:29", text(alert, R.id.tv_timer));
    }

    @Test
    public void raisedVolumesComeBackWhenTheAlertIsLeftWhileRinging() throws Exception {
        settings().putBoolean("sms_max_volume", true).commit();
        ViewSMSActivity alert = open();
        // With sms_max_volume on, opening raises ring to 7, its maximum according to volumes(),
        // and music to 9.
        assertEquals(Arrays.asList(7, 9), volumes());

        // Leaving with Back while the tone rings puts both streams back to their values from
        // before the alert.
        alert.onBackPressed();
        assertEquals(Arrays.asList(3, 4), volumes());
    }

    @Test
    public void raisedVolumesComeBackWhenThePhoneHasNoCzechVoice() throws Exception {
        settings().putBoolean("sms_max_volume", true).putBoolean("read_sms", true).putString("tone_length", "1").commit();
        open();
        // No Czech voice is registered in this test, so when the engine reports ready after the
        // one-second tone the call can't be read, yet the raised volumes still come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList(3, 4), volumes());
    }

    @Test
    public void answerIsSentAndStored() throws Exception {
        settings().putBoolean("sms_answer", true).putBoolean("sms_answer_same_telephone", true).commit();
        // With sms_answer_same_telephone on, the answer goes to the stored extra number and also
        // back to the number the SMS came from.
        AppSettings.addAnswerNumber(app, "+420600111222");
        ViewSMSActivity alert = open();
        // Anything sent while the alert opened is dropped, so only what the answer click sends
        // gets counted.
        AlertReceiverTest.SentSms.sent.clear();

        assertEquals(View.VISIBLE, alert.findViewById(R.id.answer_buttons).getVisibility());
        alert.findViewById(R.id.positive_answer).performClick();

        String answer = app.getString(R.string.answer_positive);
        List<String> sent = new ArrayList<>(AlertReceiverTest.SentSms.sent);
        // Sorted so the check doesn't depend on the order of the two sends; each entry is the
        // number, a colon and the text.
        Collections.sort(sent);
        assertEquals(Arrays.asList("+420600111222: " + answer, REGION_NUMBER + ": " + answer), sent);
        // The positive answer is stored as 1 in the call's row.
        assertEquals(Collections.singletonList("1"), column("SELECT answer FROM calls"));
    }

    @Test
    public void storesTheCallWithARowForEachMatchingProfile() throws Exception {
        // The keyword is lower case while the address in the SMS is capitalised, so the match
        // ignores case; the Brno profile's keyword isn't in the SMS and gets no link row.
        long street = SMSProfilesUtils.insertExternalProfile(app, null, profile("Nuselská", "nuselská"));
        SMSProfilesUtils.insertExternalProfile(app, null, profile("Brno", "Brno"));
        open();

        // Exactly one call row is written, with the built-in profile (id 1) as best profile and
        // answer 0 because no answer was given.
        assertEquals(Collections.singletonList("17.12.2026|14:30|1|Vyproštění osob|Praha 4, Nuselská 12|2 osobní auta, zaklíněná osoba|1|0"),
                column("SELECT date || '|' || time || '|' || type || '|' || sub_type || '|' || address || '|' || other"
                        + " || '|' || best_profile_id || '|' || answer FROM calls"));
        // call_profile links the call to every matching profile: the built-in one with id 1 and
        // the keyword profile with its inserted id.
        assertEquals(Arrays.asList("1", String.valueOf(street)), column("SELECT profile_id FROM call_profile ORDER BY profile_id"));
    }

    @Test
    public void richNotificationCarriesTheCall() throws Exception {
        // The manager's list may already hold entries, so only the entry this alert adds is read.
        int before = SrnRichNotificationManager.getNotified().size();
        open();

        List<String> notified = SrnRichNotificationManager.getNotified();
        assertEquals(before + 1, notified.size());
        // Each entry is a JSON string; the title carries the call type, and the primary template
        // carries subtype, address and description as HTML.
        JsonObject notification = JsonParser.parseString(notified.get(before)).getAsJsonObject();
        JsonObject template = notification.getAsJsonObject("primary_template");
        assertEquals("Dopravní nehoda", notification.get("title").getAsString());
        // The background colour is sent as comma-separated hex components, not as an Android
        // colour int.
        assertEquals("7F,75,1D", template.get("background_color").getAsString());
        assertEquals("<b style=\"text-align: center\">Vyproštění osob</b>", template.get("sub_header").getAsString());
        assertEquals("<b>Praha 4, Nuselská 12</b>\n2 osobní auta, zaklíněná osoba", template.get("body").getAsString());
    }

    @Test
    public void textNoProfileMatchesIsReadable() throws Exception {
        String text = "Zkouška sirén ve středu 12:00, nevyjíždět";
        // A message that matches no profile is still shown whole in the call field.
        ViewSMSActivity alert = open(text);
        TextView call = alert.findViewById(R.id.eventCall);
        assertEquals(text, call.getText().toString());
        // Its text colour must differ from the background colour so the message stays readable.
        assertNotEquals(((ColorDrawable) alert.findViewById(R.id.layout).getBackground()).getColor(), call.getCurrentTextColor());
    }

    /** The SMS reaches the listening receiver, which starts the alert in the app's process. */
    private Intent alertIntent(String text) throws Exception {
        ((VyjezdovaSMSApplication) app).runSMSService(app);
        // Services the app asked to start are started here, so the SMS receiver is listening
        // before the PDU is delivered.
        Host.startRequestedServices(app);
        SmsPdu.deliver(app, REGION_NUMBER, text);
        // This is null if the receiver started nothing, and the next line then fails.
        Intent started = shadowOf(app).getNextStartedActivity();
        notificationId = started.getIntExtra(ViewSMSActivity.ARG_NOTIFICATION_ID, 0);
        return Host.acrossProcesses(started);
    }

    /** The ring and music volumes, at 3 and 4 of 7 and 15 before each test. */
    private List<Integer> volumes() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        return Arrays.asList(audio.getStreamVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private ViewSMSActivity open() throws Exception {
        return open(HZS);
    }

    private ViewSMSActivity open(String text) throws Exception {
        // setup() runs create, start and resume, and the idle afterwards runs what the activity
        // posted while starting.
        ViewSMSActivity alert = Robolectric.buildActivity(ViewSMSActivity.class, alertIntent(text)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return alert;
    }

    /** The receiver's notification stays until the ringing stops. */
    private boolean ringing() {
        // This becomes null once the notification with the stored id has been cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(notificationId) != null;
    }

    private SharedPreferences.Editor settings() {
        // This is the app's default preference file, where the tests write their settings.
        return app.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", 0).edit();
    }

    private static String text(ViewSMSActivity alert, int id) {
        return ((TextView) alert.findViewById(id)).getText().toString();
    }

    private List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        // Returns the first column of each row as a string, in row order, or an empty list when
        // there are no rows; the cursor is closed even if a read throws.
        try (Cursor cursor = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /**
     * Builds an external profile with one keyword, a blue background colour, the default numbers
     * and an empty style list.
     */
    private static SMSProfile profile(String name, String keyword) {
        SMSProfile profile = new SMSProfile();
        profile.eventName = name;
        profile.eventImage = "";
        profile.eventSound = "";
        profile.eventColor = "#FF1565C0";
        profile.keywords = new ArrayList<>(Collections.singletonList(keyword));
        profile.useDefaultNumbers = true;
        profile.styles = new SMSProfile.Styles();
        return profile;
    }
}
