// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, which the served firebase-iid versions
// no longer hold: a service that tells its subclass the instance id token has changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    /**
     * Each start of the service is a token-refresh event.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called when the token has changed; subclasses read the new one from FirebaseInstanceId.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
