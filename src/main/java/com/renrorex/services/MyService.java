package com.renrorex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started (never bound) before the join screen and each group chat. It does no work of its own:
 * a started, sticky service keeps the app's process, with its chat clients and outbox sync,
 * running while the user is away from the screen.
 */
public class MyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
