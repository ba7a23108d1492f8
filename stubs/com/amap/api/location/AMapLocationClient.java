// Stand-in for the location SDK's client, under its shortened name a. Not rebuilt: it hands on
// the platform's last known location. a(c) sets the listener, a(b) the option, a() starts and
// gives the listener the last known fix, b() returns that fix or null.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class a {
    private final Context context;
    private c listener;
    b option = new b();

    public a(Context context) {
        this.context = context;
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void a(b option) {
        this.option = option;
    }

    public void a() {
        AMapLocation location = b();
        if (listener != null && location != null) {
            listener.a(location);
        }
    }

    public AMapLocation b() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new AMapLocation(location);
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return null;
    }
}
