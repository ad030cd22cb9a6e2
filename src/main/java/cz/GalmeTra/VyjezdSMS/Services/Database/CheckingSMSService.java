/*
 * Runs as a short-lived watchdog: each time it is created it asks the application whether
 * ReceivingSMSService is running and, if not, sets an alarm that starts it after its refresh
 * interval. It then sets its own next alarm in both cases and stops, so onCreate is its only entry
 * point and the pending alarms are all that links one run to the next.
 */
package cz.GalmeTra.VyjezdSMS.Services.Database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cz.GalmeTra.VyjezdSMS.Constants.Constants;
import cz.GalmeTra.VyjezdSMS.Services.ReceivingSMSService;
import cz.GalmeTra.VyjezdSMS.VyjezdovaSMSApplication;

import java.util.Date;

/**
 * Keeps itself and ReceivingSMSService alive through alarms. Each creation schedules the next run
 * of this service and stops it, so the next alarm creates it again and the check repeats without
 * any other trigger.
 */
public class CheckingSMSService extends Service {
    @Override
    public void onCreate() {
		Handler handler = new Handler();
        Log.d("SERVICE", "onCreate: Checking service is running.");
        // The check goes by class name through the application object, and the receiving service
        // is not started here directly, only when its alarm fires.
        if(!((VyjezdovaSMSApplication) getApplicationContext()).isServiceRunning(ReceivingSMSService.class.getName(), getApplicationContext())){//receiving service is not running
            Toast.makeText(getApplicationContext(), "RunningService - Receiving service NOT RUNNING", Toast.LENGTH_LONG).show();
            scheduleCheckSMSService(getApplicationContext(), ReceivingSMSService.class);
        }else{
            Toast.makeText(getApplicationContext(), "RunningService - Receiving service RUNNING", Toast.LENGTH_LONG).show();
        }
        scheduleCheckSMSService(getApplicationContext(), CheckingSMSService.class);
        Toast.makeText(getApplicationContext(), "RunningService - Running service OK", Toast.LENGTH_LONG).show();
        // onCreate runs only when no instance exists. An instance left alive would take the next
        // alarm's start without repeating this check, so stopping here is what keeps the cycle
        // going.
        stopSelf();
    }


    public static final int RECEIVING_ALARM_REQUEST_CODE = 2;
    public static final int CHECKING_ALARM_REQUEST_CODE = 1;
    public void scheduleCheckSMSService(Context applicationContext, Class serviceClass) {
        long alarmInterval = Constants.REFRESH_CHECKING_SMS_SERVICE;
        int requestCode = CHECKING_ALARM_REQUEST_CODE;
        // Matching is by name. Any other class keeps the checking interval and gets request code
        // 0.
        if(serviceClass.getName().equals(ReceivingSMSService.class.getName())){
            alarmInterval = Constants.REFRESH_RECEIVING_SMS_SERVICE;
        } else if(serviceClass.getName().equals(CheckingSMSService.class.getName())){
            alarmInterval = Constants.REFRESH_CHECKING_SMS_SERVICE;
        } else {
            requestCode = 0;
        }

        AlarmManager alarm = (AlarmManager) applicationContext.getSystemService(ALARM_SERVICE);
        Intent sendIntent = new Intent(applicationContext, serviceClass);
        // Intents for different components are not equal, so the two services hold separate
        // alarms. Setting an alarm again for the same service replaces its pending one.
        PendingIntent pend = PendingIntent.getService(applicationContext, requestCode, sendIntent, 0);
        // Below KitKat, set is exact. From KitKat, set may be batched, so setExact is used. From
        // Marshmallow, setAndAllowWhileIdle lets the alarm fire in Doze idle mode.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+alarmInterval, pend);
        } else if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+alarmInterval, pend);
        } else if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.M) {
            alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmInterval, pend);
        }
        Log.d("CHECK_TIME", "scheduleCheckSMSService: Next event: "+new Date(System.currentTimeMillis()+alarmInterval).toString());
    }

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is only ever started.
		return null;
	}
}
