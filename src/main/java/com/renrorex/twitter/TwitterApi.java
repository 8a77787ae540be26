/*
 * Twitter sign-in. initTwitter must run before callTwitterSignIn, and setListener before a sign-in
 * can succeed, because the callback uses both fields. On success, the session's id, name and token
 * pair go to the listener. Fields a Twitter session lacks are passed as empty strings, and the
 * Facebook token as null. On failure only a log line is written and the listener is not called.
 */
package com.renrorex.twitter;

import android.app.Activity;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter sign-in for a screen. The screen forwards its activity results to twitterAuthClient; a
 * successful sign-in is passed to the listener with type "twitter".
 */
public class TwitterApi {
    private static final String TAG = "TwitterApi";

    public TwitterAuthClient twitterAuthClient;
    private Activity activity;
    private SocialNetworksUpdateDataInterface listener;

    public void initTwitter(Activity activity) {
        this.activity = activity;
        // Created here, so twitterAuthClient is null until initTwitter has run.
        twitterAuthClient = new TwitterAuthClient();
    }

    public void setListener(SocialNetworksUpdateDataInterface listener) {
        this.listener = listener;
    }

    public void callTwitterSignIn() {
        twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                // The numeric user id is passed as its decimal string.
                listener.socialNetworksUpdateUserDataInterface("twitter", String.valueOf(session.getUserId()),
                        session.getUserName(), "", "", "", "", "",
                        session.getAuthToken().token, session.getAuthToken().secret, null);
            }

            @Override
            public void failure(TwitterException exception) {
                // The listener hears nothing of a failed or cancelled sign-in.
                Log.e(TAG, "Twitter sign-in failed: " + exception.getMessage());
            }
        });
    }
}
