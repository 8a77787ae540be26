// Stand-in for Twitter Kit's com.twitter.sdk.android.core.DefaultLogger (Twitter Kit is not served by any
// registry).
package com.twitter.sdk.android.core;

import android.util.Log;

/**
 * Writes to android.util.Log the messages at or above the level it was given (a Log priority).
 */
public class DefaultLogger implements Logger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void d(String tag, String text) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, text);
        }
    }

    @Override
    public void e(String tag, String text) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, text);
        }
    }
}
