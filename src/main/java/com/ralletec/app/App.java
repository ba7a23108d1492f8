/*
 * Stores the application context in a static field during onCreate so getAppContext can hand it
 * out without a Context; it is null before onCreate runs.
 */
package com.ralletec.app;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralletec.utils.Logger;

public class App extends Application {

    private static Tracker tracker;
    private static GoogleAnalytics analytics;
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
     * Each call fetches the GoogleAnalytics instance and sets a 30-second dispatch period. It then
     * builds a new tracker with exception reporting and advertising ID collection, replacing the
     * stored one.
     */
    public static Tracker getTracker(Context context) {
            analytics = GoogleAnalytics.getInstance(context);
            analytics.setLocalDispatchPeriod(30);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
        return tracker;
 }
}
