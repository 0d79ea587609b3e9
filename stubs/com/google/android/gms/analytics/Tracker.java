// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics):
// keeps its settings, sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private boolean mAdvertisingIdCollection;
    private boolean mAutoActivityTracking;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Analytics records nothing here: the hit is dropped.
     */
    public void send(Map<String, String> params) {
    }
}
