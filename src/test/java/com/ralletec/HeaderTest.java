/*
 * Checks the main screen's header and list against Wi-Fi changes. Each test sets up networks
 * through AppStart and launches MainActivity. It then sends message codes straight to the UI
 * handler or fires system broadcasts, and calls idle so the main looper handles them before the
 * asserts. Dialogs are found through ShadowDialog.getLatestDialog and operated by clicking their
 * buttons.
 */
package com.ralletec;

import static com.ralletec.start.AppStart.connect;
import static com.ralletec.start.AppStart.network;
import static com.ralletec.start.AppStart.scan;
import static com.ralletec.start.AppStart.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.view.View;

import com.ralletec.start.AppStart;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.widget.FreeApListViewHeader;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.lite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class HeaderTest extends AppTestBase {

    @Test
    public void headerFollowsConnectedConnectingAndDisconnected() {
        homeNetworks();
        // The launch reads the HomeNet connection set up before it.
        MainActivity activity = launch();
        View header = activity.findViewById(R.id.header);
        assertEquals("Connected to HomeNet", text(header, R.id.ap_name));
        // Share and disconnect show for a connected network; the share button hides again once
        // connecting starts.
        assertEquals(View.VISIBLE, header.findViewById(R.id.share).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.disconnect).getVisibility());

        // An associating state leaves no active network; code 1001 makes the header re-read the
        // connection.
        connect("@wifi.id", "00:00:00:00:00:09", SupplicantState.ASSOCIATING);
        MessageSender.send(ServiceLocator.getUiHandler(), 1001, null);
        idle();
        assertEquals("Connecting to @wifi.id", text(header, R.id.ap_name));
        assertEquals(View.VISIBLE, header.findViewById(R.id.connecting_state).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.share).getVisibility());
        // No dialog yet, because connecting has only just begun.
        assertNull(ShadowDialog.getLatestDialog());

        // 31 s into connecting, the retry dialog is offered
        ReflectionHelpers.setStaticField(FreeApListViewHeader.class, "connectStartTime", System.currentTimeMillis() - 31000);
        MessageSender.send(ServiceLocator.getUiHandler(), 1001, null);
        idle();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals(activity.getString(R.string.network_reconnect), text(retry.getWindow().getDecorView(), R.id.connect_context));
        // Cancel dismisses the retry dialog.
        retry.findViewById(R.id.disconnect_btnCancel).performClick();
        assertFalse(retry.isShowing());

        // With no connection info, code 1003 brings the header to its unconnected state and resets
        // the traffic counters.
        shadowOf(wifiManager()).setConnectionInfo(null);
        MessageSender.send(ServiceLocator.getUiHandler(), 1003, null);
        idle();
        assertEquals("Not connected", text(header, R.id.ap_name));
        assertEquals(View.VISIBLE, header.findViewById(R.id.connect_state).getVisibility());
    }

    @Test
    public void disconnectingFromTheHeader() {
        int home = homeNetworks();
        // Enabled first, so the assert below shows that the disconnect really disabled it.
        wifiManager().enableNetwork(home, true);
        MainActivity activity = launch();
        View header = activity.findViewById(R.id.header);

        header.findViewById(R.id.disconnect).performClick();
        // Confirms in the dialog that the disconnect button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.disconnect_btnConfirm).performClick();

        assertFalse(shadowOf(wifiManager()).isNetworkEnabled(home));
        assertEquals("Not connected", text(header, R.id.ap_name));
        // Code 60 is still queued, because the test has not idled since the click.
        assertTrue(ServiceLocator.getUiHandler().hasMessages(60));
    }

    @Test
    public void wifiBroadcastsReachTheHeaderAndTheList() {
        homeNetworks();
        MainActivity activity = launch();
        View header = activity.findViewById(R.id.header);

        // A new scan that adds Airport and a connection to CoffeeShop, delivered the way the
        // system reports a connectivity change.
        scan(network("HomeNet", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -45),
                network("CoffeeShop", "00:00:00:00:00:02", "[ESS]", -60),
                network("Airport", "00:00:00:00:00:08", "[ESS]", -50));
        connect("CoffeeShop", "00:00:00:00:00:02", SupplicantState.COMPLETED);
        // The broadcast carries the current active network info, which connect set to a connected
        // Wi-Fi network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, AppStart.connectivityManager().getActiveNetworkInfo()));
        idle();
        assertEquals("Connected to CoffeeShop", text(header, R.id.ap_name));
        assertTrue(rows(activity).contains("Airport"));
        // The list leaves out the network now connected.
        assertFalse(rows(activity).contains("CoffeeShop"));

        // a refused password: the supplicant disconnects with error 1 and the dialog asks again,
        // offering the server's password
        Dialog password = refusedPassword("Office", "00:00:00:00:00:03");
        assertTrue(password.isShowing());
        assertEquals("Office", text(password.getWindow().getDecorView(), R.id.inputpstitle));
        assertEquals(View.VISIBLE, password.findViewById(R.id.nopassword).getVisibility());
    }
}
