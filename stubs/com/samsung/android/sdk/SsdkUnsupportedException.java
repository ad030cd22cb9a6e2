/*
 * Stand-in for the Samsung Accessory SDK (a watch's accessory framework), which no registry
 * serves: the exception SamsungAccessoryProviderService catches around SA.initialize.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
