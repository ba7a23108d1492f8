/*
 * Checks per-month traffic counting on "@wifi.id". Tracking starts and stops with messages to the
 * UI handler, and each addition accumulates into one row per SSID, type and month. MD use past its
 * limit is reported to the server, and hyper use past its own limit turns the network off.
 * onWifiId sets up the configured, scanned and joined network that every test runs on.
 */
package com.ralletec;

import static com.ralletec.start.AppStart.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.wifi.SupplicantState;

import com.ralletec.start.AppStart;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.utils.WifiTrafficStatistics;

import org.junit.Test;

import java.util.Map;

public class TrafficStatisticsTest extends AppTestBase {
    private static final String WIFI_ID = "@wifi.id";

    private int onWifiId() {
        int id = AppStart.configure(WIFI_ID);
        AppStart.scan(AppStart.network(WIFI_ID, "00:00:00:00:00:09", "[ESS]", -50));
        AppStart.connect(WIFI_ID, "00:00:00:00:00:09", SupplicantState.COMPLETED);
        return id;
    }

    /**
     * Returns the month's total for the type, or -1 when no row exists; the count check fails only
     * when more than one row is found.
     */
    private long recorded(String type) {
        Cursor cursor = ServiceLocator.getDatabase().queryStatistics(WIFI_ID, type, ServiceLocator.getAppHelper().getMonth());
        long total = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("statistics")) : -1;
        assertEquals(cursor.getCount() == 0 ? 0 : 1, cursor.getCount());
        cursor.close();
        return total;
    }

    @Test
    public void connectingToWifiIdOnACountedChannelStartsTracking() {
        onWifiId();
        // The MD channel is stored before the connect message, because the test name ties tracking
        // to a counted channel.
        putPref(CommitMessage.M_PUBLIC_WIFI_CHANNEL, CommitMessage.M_MD);
        launch();
        // The SSID is passed in quotes, the form Android's Wi-Fi API uses.
        MessageSender.send(ServiceLocator.getUiHandler(), 1002, "\"" + WIFI_ID + "\"");
        idle();
        assertNotNull(ServiceLocator.getTrafficStatistics().timer);

        MessageSender.send(ServiceLocator.getUiHandler(), 1003, null);
        idle();
        assertNull(ServiceLocator.getTrafficStatistics().timer);
    }

    @Test
    public void trafficIsRecordedByMonthAndMdUseOverTheMarginIsReported() throws Exception {
        onWifiId();
        putPref(CommitMessage.M_MID, "10001");
        WifiTrafficStatistics statistics = ServiceLocator.getTrafficStatistics();

        statistics.addStatistics(WIFI_ID, CommitMessage.M_MD, 100L);
        assertEquals(100L, recorded(CommitMessage.M_MD));
        // 100 + 299999900 = 300000000 lands exactly on the limit, which the test expects not to be
        // reported.
        statistics.addStatistics(WIFI_ID, CommitMessage.M_MD, 299999900L);
        assertEquals(300000000L, recorded(CommitMessage.M_MD));
        Thread.sleep(300);
        assertTrue(server.requests("commitUsedWiFiWInfo").isEmpty());

        // One more byte makes 300000001, past the limit, so one report goes out with the member,
        // SSID and BSSID.
        statistics.addStatistics(WIFI_ID, CommitMessage.M_MD, 1L);
        await("the MD report", () -> server.requests("commitUsedWiFiWInfo").size() == 1);
        Map<String, String> report = server.requests("commitUsedWiFiWInfo").get(0);
        assertEquals("100000", report.get("used"));
        assertEquals("10001", report.get("user"));
        assertEquals(WIFI_ID, report.get("ssid"));
        assertEquals("00:00:00:00:00:09", report.get("bssid"));
    }

    @Test
    public void hyperUseOverItsThresholdDisconnects() {
        int id = onWifiId();
        wifiManager().enableNetwork(id, true);
        WifiTrafficStatistics statistics = ServiceLocator.getTrafficStatistics();

        statistics.addStatistics(WIFI_ID, CommitMessage.M_HYPER, 1L);
        // 1 + 499999999 = 500000000 still leaves the network enabled; the next byte makes
        // 500000001, and that disables it.
        statistics.addStatistics(WIFI_ID, CommitMessage.M_HYPER, 499999999L);
        assertTrue(shadowOf(wifiManager()).isNetworkEnabled(id));
        statistics.addStatistics(WIFI_ID, CommitMessage.M_HYPER, 1L);
        assertFalse(shadowOf(wifiManager()).isNetworkEnabled(id));
    }
}
