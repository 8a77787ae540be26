// Stand-in for Fabric's io.fabric.sdk.android.Fabric (the Fabric SDK is not served by any registry).
// Nothing is sent anywhere: the kits report to android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile boolean initialized;

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
