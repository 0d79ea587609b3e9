// Stand-in for Firebase's RemoteMessage (com.google.firebase:firebase-messaging): a push's data
// pairs, built with RemoteMessage.Builder as in the library.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    private RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public static class Builder {

        private final Map<String, String> mData = new HashMap<String, String>();

        /**
         * The destination is dropped; the library keeps it for getTo().
         */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<String, String>(mData));
        }
    }
}
