/*
 * Tests SMSBroadcastReceiver both as the provider of the home-screen widget and as the receiver
 * that builds the wear notification. The widget tests go through ShadowAppWidgetManager, which
 * inflates the provider's layout. The wear test starts ReceivingSMSService, delivers a message
 * with SmsPdu, and calls the receivers registered for the SMS action. The database is reset before
 * each test.
 */
package cz.GalmeTra.VyjezdSMS;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.GalmeTra.VyjezdSMS.BroadcastReceivers.SMSBroadcastReceiver;
import cz.GalmeTra.VyjezdSMS.Services.ReceivingSMSService;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMSBroadcastReceiver as the home-screen widget and its wear notification. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.resetDatabase();
    }

    @Test
    public void widgetIconOpensMainActivity() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget through the shadow manager runs the provider's update and inflates
        // R.layout.widget_layout.
        int id = widgets.createWidget(SMSBroadcastReceiver.class, R.layout.widget_layout);

        // The click fires the icon's pending intent, which must start MainActivity.
        widgets.getViewFor(id).findViewById(R.id.iv_main_icon).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removedWidgetIsOfferedAgainOnMainScreen() {
        // Permissions, battery-optimisation exemption, overlay and notification-policy access are
        // granted before the main screen starts. The widget message is compared in upper case
        // because the texts are read from the snackbar views.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        String widgetMessage = app.getString(R.string.create_widget_message).toUpperCase();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(SMSBroadcastReceiver.class, R.layout.widget_layout);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // While a widget exists, the main screen must not offer to create one.
        assertFalse(snackbarTexts(main.get()).contains(widgetMessage));

        // The system sends this action to the provider when its last widget goes away, so here it
        // is delivered to the provider directly.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // The main screen checks again on resume, and draining the looper lets the snackbar
        // appear.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbarTexts(main.get()).contains(widgetMessage));
    }

    @Test
    public void wearNotificationAfterReceivedSms() {
        // Creating the service registers the receiver, and the looper is drained so that is done
        // before the SMS is delivered.
        Robolectric.buildService(ReceivingSMSService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        SmsPdu.deliver(app, "+420777123456", "Ahoj");

        // Every receiver registered for the SMS action is cast to SMSBroadcastReceiver, so another
        // receiver on that action would fail the test.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(ReceivingSMSService.SMS_RECEIVED_ACTION))) {
            ((SMSBroadcastReceiver) receiver).createAndroidWearNotification(77);
        }

        Notification wear = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(77);
        // Notification id 77 is the id passed to createAndroidWearNotification above.
        assertEquals("Výjezd 1111", wear.extras.getString(Notification.EXTRA_TITLE));
    }

    private static List<String> snackbarTexts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        // Collects text from the whole window, not just the content view.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Every view with the snackbar text id is collected, so more than one visible snackbar
        // gives more than one entry.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
