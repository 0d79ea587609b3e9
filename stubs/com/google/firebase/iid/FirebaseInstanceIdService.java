// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid): the
// service class the app extends; a subclass learns of a new token through onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * This stub never calls it on refresh.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
