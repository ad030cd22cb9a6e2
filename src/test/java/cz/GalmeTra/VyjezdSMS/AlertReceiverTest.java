/*
 * Robolectric tests that drive the app the way the phone does: boot and launch start the receiving
 * and checking services, and a delivered SMS reaches the alert screen, a notification and resent
 * copies. The SentSms shadow records every outgoing text, and Host starts the services the app
 * requests. setUp gives each test a fresh database, empty send records and the same region, resend
 * and geocoding preferences. Other tests cover watchdog re-registration, stopping services,
 * choosing a keyword profile by score, and ignoring SMS when powered off or from unknown senders.
 */
package cz.GalmeTra.VyjezdSMS;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;

import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles.SMSProfile;
import cz.GalmeTra.VyjezdSMS.Services.Database.CheckingSMSService;
import cz.GalmeTra.VyjezdSMS.Services.ReceivingSMSService;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.MainActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ViewSMSActivity;
import cz.GalmeTra.VyjezdSMS.Utils.SMSProfilesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listening, the receiver's chain from an SMS to the alert screen, and the profile rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlertReceiverTest.SentSms.class)
public class AlertReceiverTest {

    static final String REGION_NUMBER = "+420999000001";
    /**
     * The sample alert text; internalProfileSmsFromCheckedRegionNumberOpensTheAlert checks the
     * date, time, type, address and remainder parsed from it.
     */
    static final String HZS = "HZS: 17.12.2026 14:30 DN VYPR Praha 4, Nuselská 12; 2 osobní auta, zaklíněná osoba";

    /** The phone's SMS sender, keeping every text sent (Robolectric keeps only the last) and each SMS it goes out in. */
    @Implements(SmsManager.class)
    public static class SentSms extends ShadowSmsManager {
        /**
         * One entry per message sent, as "recipient: whole text", whether it went out as one SMS
         * or several.
         */
        static final List<String> sent = new ArrayList<>();
        /**
         * One entry per SMS part, so a multipart message adds several entries.
         */
        static final List<String> parts = new ArrayList<>();

        /** A new sender for each test (Robolectric clears these), so it is shadowed by this class. */
        @Implementation
        protected static SmsManager getDefault() {
            // The sender for the phone's default SMS subscription.
            return SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
        }

        @Implementation
        @Override
        protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
            sent.add(to + ": " + text);
            parts.add(text);
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> texts, ArrayList<PendingIntent> sentIntents,
                ArrayList<PendingIntent> deliveryIntents) {
            sent.add(to + ": " + String.join("", texts));
            parts.addAll(texts);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Tests share a process here, so the database helper kept in a static field must be
        // dropped for each test to open its own database.
        Host.resetDatabase();
        // These lists are static, so entries from the previous test would remain without clearing.
        SentSms.sent.clear();
        SentSms.parts.clear();
        // The region number is stored as both key and value; commit writes synchronously, so the
        // receiver reads it during the test.
        app.getSharedPreferences("region_praha", 0).edit().putString(REGION_NUMBER, REGION_NUMBER).commit();
        app.getSharedPreferences("resend_sms_numbers", 0).edit()
                .putString("+420600000001", "+420600000001").putString("+420600000002", "+420600000002").commit();
        app.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", 0).edit()
                .putString("geocoding_url", "http://127.0.0.1:9/").commit();
    }

    @Test
    public void bootStartsBothServicesAndTheReceivingServiceHandsAnSmsToTheReceiver() throws Exception {
        // Android hands BOOT_COMPLETED to the receivers the manifest declares for it.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Each receiver is created by reflection and its onReceive is called directly, as the
        // system would.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, boot);
        }
        // Boot only requests the services; nothing has created them yet.
        assertEquals(Arrays.asList(ReceivingSMSService.class.getName(), CheckingSMSService.class.getName()), startedServices());

        // Creating the services makes them schedule their alarms.
        Host.startRequestedServices(app);
        List<String> alarmed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarmed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // The alarm order is not fixed, so the names are sorted. "...Database.CheckingSMSService"
        // sorts before "...ReceivingSMSService".
        Collections.sort(alarmed);
        assertEquals(Arrays.asList(CheckingSMSService.class.getName(), ReceivingSMSService.class.getName()), alarmed);

        SmsPdu.deliver(app, REGION_NUMBER, HZS);
        assertEquals(ViewSMSActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsIsHandledOnceAfterTheWatchdogRegistersAgain() throws Exception {
        listen();
        // Advances the main looper's clock by 65 seconds, so delayed work such as the watchdog's
        // re-registration runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        SmsPdu.deliver(app, REGION_NUMBER, HZS);
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
        // A second started activity would mean the receiver registered twice handled the SMS
        // twice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appStartStartsBothServices() {
        // Launching with the launcher intent runs MainActivity through its setup, which requests
        // both services.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        assertEquals(Arrays.asList(ReceivingSMSService.class.getName(), CheckingSMSService.class.getName()), startedServices());
    }

    @Test
    public void internalProfileSmsFromCheckedRegionNumberOpensTheAlert() throws Exception {
        listen();
        SmsPdu.deliver(app, REGION_NUMBER, HZS);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewSMSActivity.class.getName(), started.getComponent().getClassName());
        // The parsed call arrives in the activity intent's extras.
        Call call = started.getParcelableExtra(ViewSMSActivity.MESSAGE_CALL_DATA_INTENT);
        assertEquals(Arrays.asList("17.12.2026", "14:30", 1, "Vyproštění osob", "Praha 4, Nuselská 12", "2 osobní auta, zaklíněná osoba", 1),
                Arrays.<Object>asList(call.getDate(), call.getTime(), call.getType(), call.getSubType(), call.getAddress(),
                        call.getOther(), call.getBestProfileID()));
        assertEquals("HZS výjezd", ((SMSProfile) started.getParcelableExtra(ViewSMSActivity.MESSAGE_PROFILE_DATA_INTENT)).eventName);
        assertEquals(HZS, started.getStringExtra(ViewSMSActivity.MESSAGE_TEXT_DATA_INTENT));
        assertEquals(REGION_NUMBER, started.getStringExtra("sender_number"));
        // Both flags must be set; a missing extra counts as false.
        assertTrue(started.getBooleanExtra("is_from_reciever", false) && started.getBooleanExtra("read_sms", false));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent carries the id of the notification posted for this alert, which finds that
        // notification.
        Notification notification = shadowOf(notifications).getNotification(started.getIntExtra(ViewSMSActivity.ARG_NOTIFICATION_ID, 0));
        assertEquals("Dopravní nehoda", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Praha 4, Nuselská 12", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // From Android 8 the phone posts a notification only on a channel the app has created.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));

        // The resend order is not asserted, so the list is sorted first.
        Collections.sort(SentSms.sent);
        assertEquals(Arrays.asList("+420600000001: " + HZS, "+420600000002: " + HZS), SentSms.sent);
        // The text takes two SMS (its accents need 16-bit characters); the phone sends no longer one.
        assertEquals(4, SentSms.parts.size());
        for (String part : SentSms.parts) {
            // calculateLength's first element is the number of SMS the text needs; 1 means each
            // part fits in one message.
            assertEquals(1, SmsMessage.calculateLength(part, false)[0]);
        }
    }

    /**
     * Shows that the checking service finishes its work on creation, and that the receiving
     * service, once destroyed, handles nothing.
     */
    @Test
    public void checkingServiceStopsAfterItsRunAndAStoppedReceivingServiceListensNoMore() throws Exception {
        // Stopped, it is created again by its next alarm, and each creation schedules the next.
        assertTrue(shadowOf(Robolectric.buildService(CheckingSMSService.class).create().get()).isStoppedBySelf());

        // Destroying the receiving service must unregister the SMS receiver.
        Robolectric.buildService(ReceivingSMSService.class).create().destroy();
        // Lets any delayed re-registration run, so a late watchdog would show up as a started
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        SmsPdu.deliver(app, REGION_NUMBER, HZS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void keywordProfileWithTheHighestScoreIsChosen() throws Exception {
        String sender = "+420777123456";
        String text = "Požár lesa u obce Lhota";
        SMSProfilesUtils.insertExternalProfile(app, null, keywordProfile("A les", sender, "les"));
        // Profile B has more matching keywords than A for the same sender; its id is the expected
        // winner.
        long best = SMSProfilesUtils.insertExternalProfile(app, null, keywordProfile("B požár", sender, "požár", "les", "Brno"));

        SMSProfile profile = SMSProfilesUtils.getBestProfileForSMS(app, text, sender);
        assertEquals(best, profile.eventId);
        // The winner's score for this text.
        assertEquals(6, SMSProfilesUtils.matchProfileSMS(profile, text));

        // Through the receiver: parsed without a regex, resent only to the profile's own numbers.
        listen();
        SmsPdu.deliver(app, sender, text);
        Call call = shadowOf(app).getNextStartedActivity().getParcelableExtra(ViewSMSActivity.MESSAGE_CALL_DATA_INTENT);
        // A keyword profile gives type 0 and keeps the whole text as the remainder. The id is
        // compared as an int, as the call returns it.
        assertEquals(Arrays.asList(0, text, (int) best), Arrays.<Object>asList(call.getType(), call.getOther(), call.getBestProfileID()));
        // With no date in the text, the call carries the current date and time.
        assertEquals(new SimpleDateFormat("d.M.yyyy").format(new Date()), call.getDate());
        assertTrue(call.getTime().matches("\\d{1,2}:\\d{2}"));
        // Only the profile's own resend number gets the copy, not the two numbers stored in
        // resend_sms_numbers in setUp.
        assertEquals(Collections.singletonList("+420600000009: " + text), SentSms.sent);
    }

    @Test
    public void poweredOffOrUnknownSenderNothingHappens() throws Exception {
        listen();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // With the application switched off, even the checked region number must produce nothing.
        AppSettings.setApplicationPowerOn(app, false);
        SmsPdu.deliver(app, REGION_NUMBER, HZS);
        // Powered on again, so the second SMS is ignored only because its sender is unknown.
        AppSettings.setApplicationPowerOn(app, true);
        SmsPdu.deliver(app, "+420123456789", HZS);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(notifications).size());
        // No resends for either SMS.
        assertEquals(Collections.emptyList(), SentSms.sent);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Lists every service requested so far, in request order.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** What MainActivity and boot do: the receiving service registers the SMS receiver. */
    private void listen() throws Exception {
        ((VyjezdovaSMSApplication) app).runSMSService(app);
        // Creates the requested services so the SMS receiver is registered before any SMS arrives.
        Host.startRequestedServices(app);
    }

    private static SMSProfile keywordProfile(String name, String number, String... keywords) {
        SMSProfile profile = new SMSProfile();
        profile.eventName = name;
        profile.eventImage = "";
        profile.eventSound = "";
        profile.eventColor = "#FF1565C0";
        profile.eventNumbers = new ArrayList<>(Collections.singletonList(number));
        // Every keyword profile resends only to this number, which
        // keywordProfileWithTheHighestScoreIsChosen checks.
        profile.eventResendNumbers = new ArrayList<>(Collections.singletonList("+420600000009"));
        profile.keywords = new ArrayList<>(Arrays.asList(keywords));
        profile.styles = new SMSProfile.Styles();
        return profile;
    }
}
