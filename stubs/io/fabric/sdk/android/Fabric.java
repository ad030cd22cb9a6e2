/*
 * Stand-in for Fabric, the crash reporting service's SDK (io.fabric.sdk.android), which no
 * registry serves: with() records the kits the app starts. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    /** A service started through Fabric.with. */
    public interface Kit {
    }

    private static final List<Kit> kits = new ArrayList<Kit>();

    public static synchronized Fabric with(Context context, Kit... started) {
        kits.addAll(Arrays.asList(started));
        return new Fabric();
    }

    /** The last started kit of that class, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
        for (int i = kits.size() - 1; i >= 0; i--) {
            if (kitClass.isInstance(kits.get(i))) {
                return kitClass.cast(kits.get(i));
            }
        }
        return null;
    }
}
