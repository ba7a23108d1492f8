// Stand-in for the analytics service's tracker, under its shortened name g: a(bool) reports
// exceptions, b(bool) collects advertising ids. Not rebuilt: it only keeps the two flags.
package com.google.android.gms.analytics;

public class g extends Tracker {
    boolean exceptionReporting;
    boolean advertisingIdCollection;

    g(String trackingId) {
        super(trackingId);
    }

    public void a(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void b(boolean enabled) {
        advertisingIdCollection = enabled;
    }
}
