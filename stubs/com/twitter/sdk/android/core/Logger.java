// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Logger (Twitter Kit is not served by any registry).
package com.twitter.sdk.android.core;

public interface Logger {

    void d(String tag, String text);

    void e(String tag, String text);
}
