// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase:firebase-messaging): the
// service class the app extends. A test hands a push to it by starting the service and calling
// onMessageReceived with a message made by RemoteMessage.Builder.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
