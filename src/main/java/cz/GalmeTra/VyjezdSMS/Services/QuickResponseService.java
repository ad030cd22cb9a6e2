/*
 * Service with no behaviour of its own; onBind returns null, so clients cannot bind to it.
 */
package cz.GalmeTra.VyjezdSMS.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class QuickResponseService extends Service {
    public QuickResponseService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
