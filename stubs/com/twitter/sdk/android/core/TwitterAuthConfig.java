// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig (Twitter Kit is not served by
// any registry). The stand-in signs in locally, so the key and secret are only kept.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public final String consumerKey;
    public final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
