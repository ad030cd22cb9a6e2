package cz.GalmeTra.VyjezdSMS.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
    }
}
