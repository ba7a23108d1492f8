// Stand-in for the analytics service's Tracker. Not rebuilt: the hits it is sent are kept in a
// list and logged, and go nowhere else; of the two settings it only keeps the flags.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public static final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();
    final String trackingId;
    boolean exceptionReporting;
    boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> hit) {
        synchronized (sentHits) {
            sentHits.add(hit);
        }
        Log.i("Tracker", trackingId + " " + hit);
    }
}
