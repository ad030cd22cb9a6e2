/*
 * Application subclass that starts crash reporting on launch and, when the display-notification
 * setting is on, replaces the app's ongoing "app is running" notification. The notification id is
 * saved through AppSettings.setAppRunning, so a later cancelPreviousNotifications, on the next
 * launch or on low memory, can remove exactly that notification. It also hands out a lazily
 * created shared request queue and analytics tracker. It restarts the SMS receiving and checking
 * services by stopping any running instance before starting a new one.
 */
package cz.GalmeTra.VyjezdSMS;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import cz.GalmeTra.VyjezdSMS.Services.Database.CheckingSMSService;
import cz.GalmeTra.VyjezdSMS.Services.ReceivingSMSService;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.MainActivity;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class VyjezdovaSMSApplication extends MultiDexApplication {

    private RequestQueue queue = null;
    private Tracker mTracker;
    private Handler handler;

    public RequestQueue getRequestQueue() {
        // Created on first use from the application context; unlike getAnalyticsTracker, this
        // getter is not synchronized.
        if (queue == null) {
            queue = Volley.newRequestQueue(getApplicationContext());
        }
        return queue;
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker from the
     * R.xml.application_global_tracker configuration.
     */
    synchronized public Tracker getAnalyticsTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.application_global_tracker);
        }

        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        // Cancelling first keeps a restart from leaving the old notification beside the new one,
        // since the new id comes from a new intent's hash.
        if (AppSettings.isDisplayNotifSettingsSet(this)) {
            cancelPreviousNotifications();
            createNotification();
        }

    }

    public void createNotification() {
        Resources r = getResources();

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "MainAlert")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(r.getString(R.string.app_is_running_title))
                        .setContentText(r.getString(R.string.app_is_running_text))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setOngoing(true)
                        .setAutoCancel(false);

        final NotificationManager notificationManger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(this, MainActivity.class);

        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new one.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // FLAG_NO_CLEAR, together with setOngoing, keeps the notification from being removed by a
        // clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // The notification id is stored so it can be cancelled later
        int intentHashCode = resultIntent.hashCode() % Integer.MAX_VALUE;
        // The remainder leaves every hash unchanged except Integer.MAX_VALUE itself, which becomes
        // 0, and cancelPreviousNotifications treats 0 as nothing stored. Negative hashes stay
        // negative, for example -5 stays -5.
        notificationManger.notify(intentHashCode, notification);
        AppSettings.setAppRunning(this, intentHashCode);
    }

    public void cancelPreviousNotifications() {
        int appRunningId = AppSettings.getAppRunning(this);

        final NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // An id of 0 means there is nothing to cancel. After cancelling, the stored id is reset to
        // 0 so it is not cancelled twice.
        if (mNotifyMgr != null && appRunningId != 0) {
            mNotifyMgr.cancel(appRunningId);
            AppSettings.setAppRunning(this, 0);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only cancels; the notification is not posted again until createNotification runs, such
        // as on the next onCreate.
        if (AppSettings.isDisplayNotifSettingsSet(this)) {
            cancelPreviousNotifications();
        }
    }

    public void runSMSService(Context context) {
        Log.i("TEST", "runSMSService: RUNNING SERVICE AGAINS");

        // Stopping a running instance first makes startService create a fresh service rather than
        // only delivering the intent to the existing one.
        if (isServiceRunning(ReceivingSMSService.class.getName(), context)) {
            Intent stopServiceIntent = new Intent(context, ReceivingSMSService.class);
            stopService(stopServiceIntent);
        }

        Intent resultIntent = new Intent(context, ReceivingSMSService.class);
        startService(resultIntent);
    }

    public void runCheckSMSService(Context context) {
        Log.i("TEST", "runSMSService: RUNNING SERVICE AGAINS");

        if (isServiceRunning(CheckingSMSService.class.getName(), context)) {
            Intent stopServiceIntent = new Intent(context, CheckingSMSService.class);
            stopService(stopServiceIntent);
        }


        Intent resultIntent = new Intent(context, CheckingSMSService.class);
        startService(resultIntent);
    }

    public boolean isServiceRunning(String serviceClassName, Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Integer.MAX_VALUE asks for every running service the platform reports. The given
            // name must equal the fully qualified class name exactly.
            final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
