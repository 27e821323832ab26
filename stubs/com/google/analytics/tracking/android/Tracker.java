/*
 * Stand-in for the analytics SDK's Tracker: send() logs the hit with its tracking id
 * through android.util.Log, with no network.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public static final String TAG = "GAV";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit tid=" + trackingId + " " + params);
    }
}
