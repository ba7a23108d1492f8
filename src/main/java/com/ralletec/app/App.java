package com.ralletec.app;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.g;
import com.ralletec.utils.Logger;

public class App extends Application {

    private static g tracker;
    private static c analytics;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Logger.enableDebugIfPresent();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Reassigns both static fields and reapplies the settings on every call, with no check for an
     * earlier tracker.
     */
    public static g getTracker(Context context) {
            analytics = c.a(context);
            analytics.a(30);
            tracker = analytics.a("UA-XXXXXXXX-X");
            tracker.a(true);
            tracker.b(true);
        return tracker;
 }
}
