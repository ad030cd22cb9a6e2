/*
 * Checks that VyjezdovaSMSApplication posts an ongoing "app is running" notification from onCreate
 * when display_notif_settings is on, that a second onCreate replaces it under a new id, and that
 * onLowMemory cancels it. AppSettings.getAppRunning holds the id of the posted notification and
 * reads 0 once it is cancelled.
 */
package cz.GalmeTra.VyjezdSMS;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ongoing "app is running" notification of VyjezdovaSMSApplication. */
@RunWith(RobolectricTestRunner.class)
public class RunningNotificationTest {

    private final VyjezdovaSMSApplication app = (VyjezdovaSMSApplication) RuntimeEnvironment.getApplication();
    /**
     * The shadow records posted notifications, so size() counts those currently shown.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void appStartReplacesItAndLowMemoryCancelsIt() {
        // The key is written to the default preferences file, and commit() writes synchronously,
        // so onCreate already sees it.
        app.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", 0).edit()
                .putBoolean("display_notif_settings", true).commit();

        app.onCreate();
        int first = AppSettings.getAppRunning(app);
        // The second start gets a new id while the count stays at 1, so the earlier notification
        // is cancelled rather than left beside the new one.
        app.onCreate();
        int second = AppSettings.getAppRunning(app);

        assertNotEquals(first, second);
        assertEquals(1, notifications.size());
        Notification running = notifications.getNotification(second);
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.app_is_running_title), running.extras.getString(Notification.EXTRA_TITLE));

        // Low memory removes the notification and resets the stored id to 0.
        app.onLowMemory();
        assertEquals(0, notifications.size());
        assertEquals(0, AppSettings.getAppRunning(app));
    }
}
