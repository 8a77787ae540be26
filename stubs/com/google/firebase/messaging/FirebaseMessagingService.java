// Stand-in for Firebase Cloud Messaging's service (the push host): whatever delivers a push calls
// onMessageReceived with the message; served versions pull in AndroidX beside the support libraries.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
