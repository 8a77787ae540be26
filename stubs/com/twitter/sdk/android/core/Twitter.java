// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter (Twitter Kit is not served by any
// registry).
package com.twitter.sdk.android.core;

import android.util.Log;

/**
 * Keeps the configuration given at start-up. The rest of the stand-in logs through getLogger: the
 * configured logger in debug mode, otherwise one that logs errors only.
 */
public class Twitter {

    private static final String TAG = "Twitter";

    private static final Logger ERROR_LOGGER = new DefaultLogger(Log.ERROR);

    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        getLogger().d(TAG, "Initialized");
    }

    public static Logger getLogger() {
        TwitterConfig current = config;
        if (current != null && current.logger != null && current.debug) {
            return current.logger;
        }
        return ERROR_LOGGER;
    }
}
