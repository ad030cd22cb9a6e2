/*
 * When the device finishes booting, this receiver starts the application's two SMS services
 * through the application object.
 */
package cz.GalmeTra.VyjezdSMS.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.GalmeTra.VyjezdSMS.VyjezdovaSMSApplication;

/**
 * Class for reciever of boot completed action
 */
public class BootCompletedReceiver extends BroadcastReceiver
{
    public BootCompletedReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The cast throws ClassCastException unless the application object is a
        // VyjezdovaSMSApplication. The SMS service is started before the check service.
        VyjezdovaSMSApplication application = (VyjezdovaSMSApplication) context.getApplicationContext();
        application.runSMSService(context);
        application.runCheckSMSService(context);
    }
}
