/*
 * Stand-in for the Samsung Accessory SDK (a watch's accessory framework), which no registry
 * serves: the entry point SamsungAccessoryProviderService initializes.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {

    /**
     * Nothing to check: the stand-in framework runs in the app's own process on any device. The
     * exception is declared because callers handle an unsupported device.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
