// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback (Twitter Kit is not served by any
// registry).
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A retrofit callback that turns a response into success(Result) and anything else into
 * failure(TwitterException).
 */
public abstract class Callback<T> implements retrofit2.Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            success(new Result<>(response.body(), response));
        } else {
            failure(new TwitterException("HTTP request failed, status: " + response.code()));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        if (t instanceof TwitterException) {
            failure((TwitterException) t);
        } else {
            failure(new TwitterException("Request failure", t));
        }
    }
}
