// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), not served in a version
// that fits support 28: one instance per process holding a token made up on first request.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            // Made locally and never null, unlike the library's token issued by Firebase.
            mToken = UUID.randomUUID().toString().replace("-", "");
        }
        return mToken;
    }
}
