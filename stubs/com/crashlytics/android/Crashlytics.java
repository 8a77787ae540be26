// Stand-in for com.crashlytics.android.Crashlytics, the Crashlytics crash-reporting kit (not served by any
// registry). Reports go to android.util.Log instead of a crash-reporting server.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
