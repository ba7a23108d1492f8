// Stand-in for the location SDK's client option, under its shortened name b: a(long) sets the
// interval between fixes in milliseconds.
package com.amap.api.location;

public class b {
    long interval = 2000L;

    public void a(long interval) {
        this.interval = interval;
    }
}
