// Stand-in for com.crashlytics.android.Crashlytics, the Crashlytics crash-reporting kit (not served by any
// registry). Reports go to android.util.Log instead of a crash-reporting server.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static boolean handlerInstalled;

    /**
     * Records an uncaught exception in the log, then hands it to the handler that was there before.
     * Installed once per process, however often the kit is started.
     */
    @Override
    protected void onStart(Context context) {
        synchronized (Crashlytics.class) {
            if (handlerInstalled) {
                return;
            }
            handlerInstalled = true;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "Crash in thread " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
