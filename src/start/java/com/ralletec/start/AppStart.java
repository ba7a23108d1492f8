/*
 * Test helpers that set up the device state the app reads and then read back what the screen
 * shows. startServer points ServerUrls at a local AppServer. network, scan, configure and connect
 * fill Robolectric's WifiManager and ConnectivityManager shadows. idleUntil runs main-looper work
 * until a condition holds, and listRows and visibleText turn views into text. The start test runs
 * them in this order: server, saved network, scan, connection, then the activity, so onCreate
 * already sees a connected device.
 */
package com.ralletec.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralletec.server.AppServer;
import com.ralletec.utils.ServerUrls;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here: the server stand-in on loopback with
 * ServerUrls pointed at it, a few networks in Robolectric's Wi-Fi service, then MainActivity.
 * Prints what the main screen shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts the server stand-in on a free loopback port and points the app's URLs at it. */
    public static AppServer startServer() throws Exception {
        // baseUrl includes whichever port the server bound.
        AppServer server = new AppServer(0).start();
        // These static URLs must be set before the activity starts; CommitMessage reads apiUrl
        // when each request thread runs.
        ServerUrls.apiUrl = server.baseUrl() + AppServer.API_PATH;
        ServerUrls.speedTestUrl = server.baseUrl() + AppServer.SPEED_TEST_PATH;
        ServerUrls.googleAdConversionUrl = server.baseUrl() + AppServer.CONVERSION_PATH;
        return server;
    }

    /**
     * capabilities is the scan's security string, such as "[ESS]" with no key type for an open
     * network; level is signal strength in dBm, so -45 is stronger than -90.
     */
    public static ScanResult network(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    public static void scan(ScanResult... results) {
        List<ScanResult> list = new ArrayList<ScanResult>();
        for (ScanResult r : results) {
            list.add(r);
        }
        // Replaces the shadow's whole scan list and keeps the given order.
        shadowOf(wifiManager()).setScanResults(list);
    }

    /** Makes ssid the current Wi-Fi connection; only a completed one is the active network. */
    public static WifiInfo connect(String ssid, String bssid, SupplicantState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        // The id comes from the app's own lookup among configured networks, so ssid must be
        // configured first for it to match a saved network.
        shadowOf(info).setNetworkId(ServiceLocator.getWifiManagerHelper().findNetworkId(ssid, wifiManager().getConfiguredNetworks()));
        shadowOf(info).setSupplicantState(state);
        shadowOf(wifiManager()).setConnectionInfo(info);
        // Any state but COMPLETED leaves no active network, so the device looks offline; COMPLETED
        // gives a connected Wi-Fi network.
        shadowOf(connectivityManager()).setActiveNetworkInfo(state != SupplicantState.COMPLETED ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return info;
    }

    /** Adds a configured (saved) network, as the system keeps one after a join. */
    public static int configure(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // Quoted, as the platform stores a text SSID; the returned id is what enableNetwork and
        // the shadow's lookups use.
        config.SSID = "\"" + ssid + "\"";
        return wifiManager().addNetwork(config);
    }

    public static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    public static ConnectivityManager connectivityManager() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Runs the main looper's tasks, with pauses for the background threads, until done or timed out. */
    public static boolean idleUntil(java.util.function.BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // Each round runs the queued main-looper tasks, checks done, then checks the deadline, so
        // a condition met on the last round still counts. The 50 ms sleep lets background threads
        // post their messages; with 10000 ms that is at most about 200 rounds. A timeout returns
        // false rather than failing.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /** The texts of the visible rows of the Wi-Fi list, one line a row. */
    public static List<String> listRows(MainActivity activity) {
        // The list carries header views, so its adapter is a HeaderViewListAdapter; unwrapping it
        // leaves only the app's own rows.
        ListAdapter adapter = ((HeaderViewListAdapter) ((android.widget.ListView)
                activity.findViewById(R.id.wifi_list)).getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no view to reuse and no parent.
            rows.add(visibleText(adapter.getView(i, null, null)).trim());
        }
        return rows;
    }

    /**
     * Walks the tree depth first and adds each visible TextView's non-empty text plus one space. A
     * hidden view drops its whole subtree, and views that are neither TextView nor ViewGroup add
     * nothing. Example: a row with a visible "Airport" and a gone "Saved" label gives "Airport ",
     * which listRows trims.
     */
    static String visibleText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : text + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void start() throws Exception {
        AppServer server = startServer();
        configure("HomeNet");
        scan(network("HomeNet", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -45),
                network("CoffeeShop", "00:11:22:33:44:02", "[ESS]", -60),
                network("@wifi.id", "00:11:22:33:44:03", "[ESS]", -70),
                network("Library", "00:11:22:33:44:04", "[ESS]", -85),
                network("Office", "00:11:22:33:44:05", "[WPA2-PSK-CCMP][ESS]", -55),
                network("Neighbour", "00:11:22:33:44:06", "[WPA-PSK-TKIP][ESS]", -90));
        connect("HomeNet", "00:11:22:33:44:01", SupplicantState.COMPLETED);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView speed = (TextView) activity.findViewById(R.id.speed);
        // Waits for a speed text and the server's first quickLogin; the result is ignored, so the
        // printout follows even after a timeout.
        idleUntil(() -> speed.getText().length() > 0 && !server.requests("quickLogin").isEmpty(), 10000);

        System.out.println("==== main screen ====");
        System.out.println("[header] " + visibleText(activity.findViewById(R.id.haswifi)).trim());
        for (String row : listRows(activity)) {
            if (!row.isEmpty()) {
                System.out.println("  " + row);
            }
        }
        // The count covers every request the server received during start-up.
        System.out.println("==== server saw: " + server.requests.size() + " requests ====");
        server.stop();
    }
}
