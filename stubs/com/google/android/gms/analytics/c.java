// Stand-in for the analytics service's entry point, under its shortened name c. Not rebuilt:
// it hands out trackers that keep the hits they are sent on this device.
package com.google.android.gms.analytics;

import android.content.Context;

public class c {
    private static c instance;
    int dispatchPeriod;

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** Sets the dispatch period in seconds. */
    public void a(int seconds) {
        dispatchPeriod = seconds;
    }

    /** Returns a tracker for the given property id. */
    public g a(String trackingId) {
        return new g(trackingId);
    }
}
