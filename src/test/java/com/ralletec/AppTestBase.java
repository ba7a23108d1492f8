/*
 * Base for the app's Robolectric tests. Before each test it wipes static state, turns auto-connect
 * off, grants location permissions and starts a fresh server; after each test it stops that
 * server. The helpers wrap AppStart so tests read as scenarios: a typical test calls homeNetworks,
 * then launch, then drives messages or broadcasts and calls idle before asserting. Work on
 * background threads must be waited for with await, since idle runs only the main looper.
 */
package com.ralletec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.server.AppServer;
import com.ralletec.service.SystemWifiStateListener;
import com.ralletec.start.AppStart;
import com.ralletec.utils.Constants;
import com.ralletec.utils.LocationHelper;
import com.ralletec.utils.ServerUrls;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.widget.FreeApListViewHeader;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in for each test and clears the app's static state, which outlives a
 * test in Robolectric's class loader. The speed test points at a missing file unless a test
 * points it back, so no test's download reports into another's server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppServer server;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs first, so nothing later in setup or in the test reaches objects kept by a previous
        // test.
        resetAppState();
        // Auto-connect's thread can outlive a test; the tests about it turn it back on.
        ServiceLocator.getPrefs().putBoolean(Constants.wifiConnectFlagKey, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server = AppStart.startServer();
        // Overrides the speed-test URL that startServer just set.
        ServerUrls.speedTestUrl = server.baseUrl() + "/missing";
    }

    /** Clears the app's static registries, as a new process would start. */
    protected void resetAppState() throws Exception {
        // Every static field of ServiceLocator is set to null, so all of them must be non-final
        // object fields; a primitive or final one would make set throw.
        for (Field field : ServiceLocator.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // These fields are named as strings, so a rename breaks only when the tests run.
        ReflectionHelpers.setStaticField(LocationHelper.class, "locationClient", null);
        // connectStartTime goes back to 0, which clears a value such as the one HeaderTest
        // back-dates.
        ReflectionHelpers.setStaticField(FreeApListViewHeader.class, "connectStartTime", 0L);
        ReflectionHelpers.setStaticField(SystemWifiStateListener.class, "lastNetworkState", NetworkInfo.State.UNKNOWN);
        Constants.setCachedValue(null);
        Constants.paramMap.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() {
        // setup drives create, start, resume and visible, so onCreate's background work begins
        // here.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Connected to HomeNet (configured) with free and password networks around. */
    protected int homeNetworks() {
        // configure comes before connect, so the connection finds HomeNet's network id; the id is
        // returned for the enable and disable checks.
        int home = AppStart.configure("HomeNet");
        AppStart.scan(AppStart.network("HomeNet", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -45),
                AppStart.network("CoffeeShop", "00:00:00:00:00:02", "[ESS]", -60),
                AppStart.network("Office", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -55));
        AppStart.connect("HomeNet", "00:00:00:00:00:01", SupplicantState.COMPLETED);
        return home;
    }

    protected void mobileData() {
        // Replaces whatever active network connect set with a connected mobile one.
        shadowOf(AppStart.connectivityManager()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The supplicant refuses ssid's password while the device has mobile data: the app's dialog. */
    protected Dialog refusedPassword(String ssid, String bssid) {
        // Order matters: the failed join clears the active network, mobile data then becomes
        // active, and the broadcast is handled only when idle runs the receivers. The latest
        // dialog may come from an earlier step, or be null if none was ever shown.
        AppStart.connect(ssid, bssid, SupplicantState.DISCONNECTED);
        mobileData();
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 1));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    protected void await(String what, BooleanSupplier done) throws InterruptedException {
        // Fails with the given description after 10 seconds instead of returning false.
        if (!AppStart.idleUntil(done, 10000)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<String> rows(MainActivity activity) {
        return AppStart.listRows(activity);
    }

    protected ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.wifi_list);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String pref(String key) {
        return ServiceLocator.getPrefs().getString(key);
    }

    protected void putPref(String key, String value) {
        ServiceLocator.getPrefs().putString(key, value);
    }

    /** The configuration of the network the app last enabled. */
    protected WifiConfiguration lastEnabled() {
        // getLastEnabledNetwork gives an id and flag pair; first is the network id.
        return shadowOf(AppStart.wifiManager()).getWifiConfiguration(
                shadowOf(AppStart.wifiManager()).getLastEnabledNetwork().first);
    }
}
