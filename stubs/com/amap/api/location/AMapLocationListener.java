// Stand-in for the location SDK's listener, under its shortened name c: a(AMapLocation) gets
// each fix.
package com.amap.api.location;

public interface c {
    void a(AMapLocation location);
}
