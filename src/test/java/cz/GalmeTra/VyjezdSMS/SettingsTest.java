/*
 * Drives SettingsActivity's preference screen as a user does. setUp builds the activity and finds
 * its PreferenceFragmentCompat in pref_content; tap() finds a row by title by scrolling through
 * the RecyclerView and clicks it, and type() fills an edit dialog and confirms it. Tests then read
 * the results back through AppSettings, the MAIN_SETTINGS preferences, shadows of toasts,
 * notifications and started activities, or the snackbar. The main looper is idled after every
 * action so dialogs, clicks and callbacks have run before the asserts.
 */
package cz.GalmeTra.VyjezdSMS;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cz.GalmeTra.VyjezdSMS.Constants.Constants;
import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.AnswerSMSNumbersSettingsActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ResendSMSNumbersSettingsActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.RingtoneActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.SMSNumbersSettingsActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.SMSProfilesActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity settings;
    private PreferenceFragmentCompat fragment;

    @Before
    public void setUp() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference fragment lives in the pref_content container; the taps and lookups below
        // all go through it.
        fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.pref_content);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row with this title, as the user does. */
    private void tap(CharSequence title) {
        // Each position is scrolled into view first because findViewHolderForAdapterPosition finds
        // only laid-out rows; rows without a title view are skipped, and AssertionError is thrown
        // when no title matches.
        RecyclerView list = fragment.getListView();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            TextView rowTitle = row.findViewById(android.R.id.title);
            if (rowTitle != null && title.toString().equals(rowTitle.getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void tap(String key) {
        // The key is mapped to its preference's title, so a key missing from the screen fails
        // here.
        tap(fragment.findPreference(key).getTitle());
    }

    private void type(String key, String text) {
        tap(key);
        // The latest dialog is the one the tap just opened; its android.R.id.edit field takes the
        // text before the positive button stores it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void eachPreferenceIsStoredWhereTheAppReadsIt() {
        // Each tap toggles its switch once; the asserts below give the state each one must end in.
        for (String key : new String[]{"sms_do_sound", "sms_do_vibrate", "sms_max_volume", "SP_KEY_TIMER_SET", "sms_answer",
                "sms_answer_same_telephone"}) {
            tap(key);
        }
        tap("tone_length");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        idle();
        type("sms_answer_positive", "Jedu");
        type("sms_answer_negative", "Nejedu");
        type("geocoding_url", "http://localhost:8080/geocode");

        assertFalse(AppSettings.isSoundSet(app));
        // Vibration is read straight from the MAIN_SETTINGS file under
        // Constants.VIBRATION_SET_SETTINGS, defaulting to false if absent.
        assertTrue(app.getSharedPreferences(Constants.MAIN_SETTINGS, 0).getBoolean(Constants.VIBRATION_SET_SETTINGS, false));
        assertTrue(AppSettings.isMaxVolumePreferenceSet(app));
        assertTrue(AppSettings.isDisplayTimerSet(app));
        assertTrue(AppSettings.isAnswerSMSEnabled(app));
        assertTrue(AppSettings.isAnswerSMSSameNumberEnabled(app));
        assertEquals(-1, AppSettings.getRingingToneLength(app));
        assertEquals("Jedu", AppSettings.getPositiveAnswerText(app));
        assertEquals("Nejedu", AppSettings.getNegativeAnswerText(app));
        assertEquals("http://localhost:8080/geocode", AppSettings.getGeoCodingUrl(app));
    }

    @Test
    public void timerValueIsCheckedBeforeItIsStored() {
        // "1:60" is rejected with a toast and the stored value stays "00:00"; after
        // ShadowToast.reset, "12:05" is stored and raises no toast at all.
        type("SP_KEY_TIMER_VALUE", "1:60");
        assertEquals(app.getString(R.string.label_invalid_stopwatch_value), ShadowToast.getTextOfLatestToast());
        assertEquals("00:00", AppSettings.getTimerValue(app));

        ShadowToast.reset();
        type("SP_KEY_TIMER_VALUE", "12:05");
        assertNull(ShadowToast.getLatestToast());
        assertEquals("12:05", AppSettings.getTimerValue(app));
    }

    /** Turns read_sms on and lets the speech engine report its start. */
    private boolean switchReadSmsOn(int engineStatus) {
        tap("read_sms");
        // The tap creates a TextToSpeech; calling its init listener with the given status plays
        // the engine's start, and the switch's state afterwards is returned.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(engineStatus);
        idle();
        return ((SwitchPreferenceCompat) fragment.findPreference("read_sms")).isChecked();
    }

    private String snackbarText() {
        TextView text = settings.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void readSmsStaysOnOnlyWithCzechVoice() {
        // An engine that starts but has no Czech locale turns the switch back off, stores false
        // and shows read_sms_error_cz uppercased; an engine error shows read_sms_error.
        assertFalse(switchReadSmsOn(TextToSpeech.SUCCESS));
        assertFalse(app.getSharedPreferences(Constants.MAIN_SETTINGS, 0).getBoolean("read_sms", true));
        assertEquals(app.getString(R.string.read_sms_error_cz).toUpperCase(), snackbarText());

        assertFalse(switchReadSmsOn(TextToSpeech.ERROR));
        assertEquals(app.getString(R.string.read_sms_error).toUpperCase(), snackbarText());

        // Once cs_CZ is available the switch stays on and true is stored.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("cs", "CZ", "voice"));
        assertTrue(switchReadSmsOn(TextToSpeech.SUCCESS));
        assertTrue(app.getSharedPreferences(Constants.MAIN_SETTINGS, 0).getBoolean("read_sms", false));
    }

    @Test
    public void runningNotificationFollowsItsSwitch() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first tap turns the switch on and posts the running notification; the second turns
        // it off and cancels it.
        tap("display_notif_settings");
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(app.getString(R.string.app_is_running_title),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());

        tap("display_notif_settings");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void toneChosenInSoundsScreenIsStored() throws Exception {
        // Needed because tapping a siren in the sounds screen starts playing it.
        Host.registerSounds(app);
        tap("sms_tone");
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneActivity.class.getName(), opened.getComponent().getClassName());

        // The sounds screen is built from the very intent settings started, so any extras it
        // carries reach it.
        RingtoneActivity sounds = Robolectric.buildActivity(RingtoneActivity.class, opened).setup().get();
        idle();
        ViewPager pager = sounds.findViewById(R.id.ringtone_tab_view);
        ListView sirens = ((ListFragment) pager.getAdapter().instantiateItem(pager, 0)).getListView();
        // Row 0 of the siren tab is siren1, the URI expected at the end.
        sirens.performItemClick(sirens.getChildAt(0), 0, 0);
        sounds.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Hands the sounds screen's result back to settings, which stores it as the ringtone.
        shadowOf(settings).receiveResult(opened, shadowOf(sounds).getResultCode(), shadowOf(sounds).getResultIntent());

        assertEquals(RingtoneItem.resIdToUri(app, R.raw.siren1).toString(), AppSettings.getRingtone(app));
    }

    @Test
    public void numberAndProfileEntriesOpenTheirScreens() {
        // The arrays are parallel: the title at index i must open the screen at index i, and each
        // getNextStartedActivity consumes one started intent.
        Class<?>[] screens = {SMSNumbersSettingsActivity.class, ResendSMSNumbersSettingsActivity.class,
                AnswerSMSNumbersSettingsActivity.class, SMSProfilesActivity.class};
        int[] titles = {R.string.pref_sms_numbers, R.string.pref_resend_numbers, R.string.pref_answer_numbers, R.string.pref_sms_profiles};
        for (int i = 0; i < screens.length; i++) {
            tap((CharSequence) app.getString(titles[i]));
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
