// Stand-in for Fabric's io.fabric.sdk.android.Fabric (the Fabric SDK is not served by any registry).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts the kits it is given. Nothing is sent anywhere: the kits report to android.util.Log.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile boolean initialized;

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
            Log.d(TAG, "Started " + kit.getClass().getSimpleName());
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
