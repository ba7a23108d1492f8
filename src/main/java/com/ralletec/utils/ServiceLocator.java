/*
 * Holds process-wide static instances of the app's helpers, dialogs, handlers, activities and
 * context so any class can reach them without passing references around. Most getters build their
 * object on the first call and return that same object afterwards, with no locking; the setters
 * just store what the app hands in. getContext falls back to the application context, so it works
 * before setContext is called, and getTopActivity falls back to the activity stored by
 * setActivity.
 */
package com.ralletec.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralletec.app.App;
import com.ralletec.dialog.LoadingDialog;
import com.ralletec.dialog.WifiPasswordDialog;
import com.ralletec.wifishareV2.lite.R;

public class ServiceLocator {


    /**
     * Rebuilt by getLoadingDialog whenever its owner is no longer the top activity.
     */
    private static LoadingDialog loadingDialog;
    private static Context context;
    private static Handler uiHandler;
    private static Handler workerHandler;
    private static WifiDatabaseHelper database;
    /**
     * activity comes from setActivity; topActivity, when non-null, takes precedence in
     * getTopActivity.
     */
    private static Activity activity,topActivity;
    private static LoginManager loginManager;
    private static WifiUtils wifiManagerHelper;
    private static AppHelper appHelper;
    private static DeviceInfo deviceInfo;
    private static CommitMessage commitMessage;
    private static PreferenceStore prefs;
    private static WifiPasswordDialog passwordDialog;
    private static SpeedMonitor speedMonitor;
    private static WifiTrafficStatistics trafficStatistics;
    private static AutoConnectSetting autoConnectChecker;
    private static Tracker tracker;

    /**
     * The handler is used only on the first call; later calls return the existing dialog whatever
     * handler is passed.
     */
    public static WifiPasswordDialog getPasswordDialog(Handler uiHandler) {
        if (passwordDialog == null)
            passwordDialog = new WifiPasswordDialog(uiHandler);
        return passwordDialog;
    }

    /**
     * The context is used only when the monitor is first built; later calls ignore the argument.
     */
    public static SpeedMonitor getSpeedMonitor(Context context) {
        if (speedMonitor == null)
            speedMonitor = new SpeedMonitor(context);
        return speedMonitor;
    }

    public static WifiTrafficStatistics getTrafficStatistics() {
        if (trafficStatistics == null)
            trafficStatistics = new WifiTrafficStatistics();
        return trafficStatistics;
    }

    public static void setActivity(Activity activity) {
        ServiceLocator.activity = activity;
    }


    /**
     * The tracker is fetched once through getContext, so events can be sent even if setContext was
     * never called.
     */
    public static void sendAnalyticsEvent(String category, String action, String label) {
        if (tracker == null) {
            tracker = App.getTracker(getContext());

        }

        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public static AutoConnectSetting getAutoConnectChecker() {
        if (autoConnectChecker == null)
            autoConnectChecker = new AutoConnectSetting();
        return autoConnectChecker;
    }

    public static void setContext(Context context) {
        ServiceLocator.context = context;
    }

    public static void setUiHandler(Handler uiHandler) {
        ServiceLocator.uiHandler = uiHandler;
    }

    public static LoginManager getLoginManager() {
        if (loginManager == null)
            loginManager = new LoginManager();
        return loginManager;
    }

    public static void setWorkerHandler(Handler workerHandler) {
        ServiceLocator.workerHandler = workerHandler;
    }

    /**
     * Returns null until setUiHandler has run; nothing here creates a handler.
     */
    public static Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * The dialog is bound to the activity that is on top when it is built, and is reused until
     * another activity is on top.
     */
    public static LoadingDialog getLoadingDialog() {
        // The owner is compared by reference, so switching to another top activity builds a fresh
        // dialog and a dialog is never reused across activities.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != getTopActivity()) {
            loadingDialog = new LoadingDialog(ServiceLocator.getTopActivity(),  R.style.LoadingDialogStyle);
            loadingDialog.setOwnerActivity(ServiceLocator.getTopActivity());
        }
        return loadingDialog;
    }

    public static Activity getTopActivity() {
        return topActivity==null?getActivity(): topActivity;
    }



    public static PreferenceStore getPrefs() {
        if (prefs == null)
            prefs = new PreferenceStore();
        return prefs;
    }

    public static CommitMessage getCommitMessage() {
        if (commitMessage == null)
            commitMessage = new CommitMessage();
        return commitMessage;
    }

    public static DeviceInfo getDeviceInfo() {
        if (deviceInfo == null)
            deviceInfo = new DeviceInfo();
        return deviceInfo;
    }

    public static AppHelper getAppHelper() {
        if (appHelper == null)
            appHelper = new AppHelper();
        return appHelper;
    }

    public static WifiUtils getWifiManagerHelper() {
        if (wifiManagerHelper == null)
            wifiManagerHelper = new WifiUtils();
        return wifiManagerHelper;
    }

    /**
     * Returns null until setWorkerHandler has run.
     */
    public static Handler getWorkerHandler() {
        return workerHandler;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        // Filled lazily from the application context, so code that runs before setContext still
        // gets a context.
        if (context == null)
            context = App.getAppContext();
        return context;
    }


    public static WifiDatabaseHelper getDatabase() {
        // The helper's constructor opens the database handles, so the first call does disk work
        // and may run schema creation or upgrade.
        if (database == null)
            database = new WifiDatabaseHelper(getContext());
        return database;
    }



}
