/*
 * Broadcast receiver whose handler is empty, so every intent it receives is accepted and ignored.
 */
package cz.GalmeTra.VyjezdSMS.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSDeliverReceiver extends BroadcastReceiver
{
    public SMSDeliverReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
