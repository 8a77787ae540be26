// Part of the Twitter Kit stand-in (Twitter Kit is not served by any registry): the retrofit2.Call its
// services answer with. There is no Twitter server; the work is done in this process, and enqueue runs it
// and the callback on the main looper.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LocalCall<T> implements Call<T> {

    interface Work<T> {
        /** Does the request; a failure is thrown as a TwitterException or an IOException. */
        T run() throws IOException;
    }

    private final String path;
    private final Work<T> work;
    private boolean executed;
    private volatile boolean canceled;

    LocalCall(String path, Work<T> work) {
        this.path = path;
        this.work = work;
    }

    @Override
    public Response<T> execute() throws IOException {
        markExecuted();
        return Response.success(work.run());
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        markExecuted();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    callback.onFailure(LocalCall.this, new IOException("Canceled"));
                    return;
                }
                T data;
                try {
                    data = work.run();
                } catch (IOException | RuntimeException e) {
                    callback.onFailure(LocalCall.this, e);
                    return;
                }
                callback.onResponse(LocalCall.this, Response.success(data));
            }
        });
    }

    private synchronized void markExecuted() {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
    }

    @Override
    public synchronized boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call<T> clone() {
        return new LocalCall<>(path, work);
    }

    @Override
    public Request request() {
        return new Request.Builder().url("http://localhost/" + path).build();
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }
}
