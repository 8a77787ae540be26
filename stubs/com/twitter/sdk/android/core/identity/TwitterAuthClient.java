// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit is not
// served by any registry). There is no Twitter sign-in server: authorize signs a local user in at once.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    private static final String TAG = "TwitterAuthClient";

    private static final int REQUEST_CODE = 140;

    static final long LOCAL_USER_ID = 1L;
    static final String LOCAL_USER_NAME = "local_user";

    /**
     * Makes a session with a fresh token for the local user, makes it the active session and hands
     * it to callback.success before returning.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterAuthToken token = new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        TwitterSession session = new TwitterSession(token, LOCAL_USER_ID, LOCAL_USER_NAME);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        Twitter.getLogger().d(TAG, "Signed in as " + LOCAL_USER_NAME);
        callback.success(new Result<>(session, null));
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * authorize starts no activity, so no sign-in ever waits for a result here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
