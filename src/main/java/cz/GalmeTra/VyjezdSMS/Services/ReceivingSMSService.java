package cz.GalmeTra.VyjezdSMS.Services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cz.GalmeTra.VyjezdSMS.BroadcastReceivers.SMSBroadcastReceiver;
import cz.GalmeTra.VyjezdSMS.Constants.Constants;

public class ReceivingSMSService extends Service {

    public static final String MY_WAKEUP_INTENT = "cz.GalmeTra.VyjezdSMS.WakeUp"; //Intent action for wake intent

    SMSBroadcastReceiver smsResenderReceiver;
    private final Handler handler = new Handler();
    private static final String TAG = "SMS Service";

    //Strings for intents
    public static final String PHONE_STATE_CHANGED = "android.intent.action.PHONE_STATE";
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //start the watchdog handler
        handler.post(new Runnable() {
            @Override
            public void run() {
                runSMSBroadcastReceiver();
                //send a broadcast of wake intent
                Intent wakeIntent = new Intent(MY_WAKEUP_INTENT);
                wakeIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(wakeIntent);
                handler.postDelayed(this, Constants.REFRESH_SMS_BROADCAST);
            }
        });
    }

    //register the Broadcast Receiver for incoming messages/calls
    public void runSMSBroadcastReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);

        //both API levels use the same action
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            filter.addAction(SMS_RECEIVED_ACTION); // Pre KitKat
        }else{
            filter.addAction(SMS_RECEIVED_ACTION); //Post KitKat
        }
        filter.addAction(PHONE_STATE_CHANGED);
        filter.addAction(MY_WAKEUP_INTENT);
        //initialise the receiver
        if(smsResenderReceiver == null){
            smsResenderReceiver = new SMSBroadcastReceiver();
        } else {
            // The watchdog registers again on every run; the old registration goes first, so one
            // SMS is handled once.
            unregisterReceiver(smsResenderReceiver);
        }
        //register into android system
        registerReceiver(smsResenderReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if(smsResenderReceiver != null)
            unregisterReceiver(smsResenderReceiver); //release receivers from Android system on destroy
    }
}
