// Stand-in for the Google Analytics SDK class Tracker: each hit is written to the log, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";

    // Parameters every hit carries: the tracking id and the current screen name.
    private final Map<String, String> mParams = new HashMap<>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    /**
     * The stand-in sends no hits of its own, so automatic activity hits are not made.
     */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    /**
     * The stand-in sends no hits of its own, so uncaught exceptions are not reported.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mParams);
        hit.putAll(params);
        Log.i(TAG, "Hit: " + hit);
    }
}
