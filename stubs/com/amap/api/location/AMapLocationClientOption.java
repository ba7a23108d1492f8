// Stand-in for the location SDK's AMapLocationClientOption: setInterval sets the interval between
// fixes in milliseconds.
package com.amap.api.location;

public class AMapLocationClientOption {
    long interval = 2000L;

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
