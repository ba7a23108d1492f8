package com.ralletec;

import static com.ralletec.start.AppStart.network;
import static com.ralletec.start.AppStart.scan;
import static com.ralletec.start.AppStart.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralletec.start.AppStart;
import com.ralletec.utils.Constants;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.lite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiListTest extends AppTestBase {

    private List<String> shownRows(MainActivity activity) {
        List<String> shown = new ArrayList<String>(rows(activity));
        shown.removeIf(String::isEmpty);
        return shown;
    }

    private ListAdapter rowAdapter(MainActivity activity) {
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    private Dialog longPress(MainActivity activity, int position) {
        ListView list = list(activity);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listShowsFreeAndPasswordNetworksWithoutDuplicatesOrBlacklisted() {
        AppStart.configure("Saved");
        scan(network("CoffeeShop", "00:00:00:00:00:02", "[ESS]", -60),
                network("CoffeeShop", "00:00:00:00:00:12", "[ESS]", -75),
                network("Blocked", "00:00:00:00:00:04", "[ESS]", -50),
                network("Saved", "00:00:00:00:00:05", "[WPA2-PSK-CCMP][ESS]", -40),
                network("Office", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -55),
                network("Office", "00:00:00:00:00:13", "[WPA2-PSK-CCMP][ESS]", -65),
                network("", "00:00:00:00:00:06", "[ESS]", -50));
        ServiceLocator.getDatabase().insertBlacklist("Blocked");

        MainActivity activity = launch();

        assertEquals(Arrays.asList("Free Wi-Fi", "CoffeeShop", "Saved", "Wi-Fi with a password", "Office"),
                shownRows(activity));
    }

    @Test
    public void tappingAFreeNetworkJoinsIt() {
        homeNetworks();
        // "Home" is part of the current network's name, HomeNet
        scan(network("@wifi.id", "00:00:00:00:00:09", "[ESS]", -70),
                network("Home", "00:00:00:00:00:02", "[ESS]", -60));
        MainActivity activity = launch();

        list(activity).performItemClick(null, 2, 0);
        assertEquals("Not enough points for this network.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifiManager()).getLastEnabledNetwork());

        list(activity).performItemClick(null, 3, 0);
        assertEquals("\"Home\"", lastEnabled().SSID);
    }

    @Test
    public void rowMappingWithNoFreeNetworks() {
        scan(network("Office", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -55),
                network("Lab", "00:00:00:00:00:04", "[WPA-PSK-TKIP][ESS]", -85));
        MainActivity activity = launch();
        ListAdapter adapter = rowAdapter(activity);

        // header, placeholder, request row, then the two password networks
        assertEquals(5, adapter.getCount());
        assertEquals(View.VISIBLE, adapter.getView(1, null, null).findViewById(R.id.wifiList02).getVisibility());
        assertEquals("Wi-Fi with a password", text(adapter.getView(2, null, null), R.id.tv_lhf_header2));
        assertEquals("Lab", text(adapter.getView(4, null, null), R.id.listap_name));

        list(activity).performItemClick(null, 3, 0);
        assertNull(ShadowDialog.getLatestDialog());
        list(activity).performItemClick(null, 5, 0);
        assertEquals("Lab", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.inputpstitle));

        // after the app is left and opened again, the dialog belongs to the new screen
        activity.finish();
        MainActivity again = launch();
        list(again).performItemClick(null, 5, 0);
        assertSame(again, ShadowDialog.getLatestDialog().getOwnerActivity());
    }

    @Test
    public void longPressBlacklistsSharesForgetsAndConnects() {
        homeNetworks();
        int saved = AppStart.configure("Saved");
        scan(network("HomeNet", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -45),
                network("CoffeeShop", "00:00:00:00:00:02", "[ESS]", -60),
                network("Saved", "00:00:00:00:00:05", "[WPA2-PSK-CCMP][ESS]", -40),
                network("Office", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -55));
        MainActivity activity = launch();

        longPress(activity, 2).findViewById(R.id.addblacklist).performClick();
        idle();
        assertEquals(Arrays.asList("Free Wi-Fi", "Saved", "Wi-Fi with a password", "Office"), shownRows(activity));

        Dialog menu = longPress(activity, 2);
        assertEquals("Saved", text(menu.getWindow().getDecorView(), R.id.longclicktitle));
        menu.findViewById(R.id.sharewifi).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        assertEquals("Saved", text(password.getWindow().getDecorView(), R.id.inputpstitle));
        assertEquals(View.GONE, password.findViewById(R.id.ll_capdl_share).getVisibility());
        password.dismiss();

        longPress(activity, 2).findViewById(R.id.deletewifipw).performClick();
        idle();
        assertNull(shadowOf(wifiManager()).getWifiConfiguration(saved));
        assertEquals(Arrays.asList("Free Wi-Fi", "Wi-Fi with a password", "Saved", "Office"), shownRows(activity));

        longPress(activity, 5).findViewById(R.id.connect).performClick();
        Dialog office = ShadowDialog.getLatestDialog();
        assertTrue(office.isShowing());
        assertEquals("Office", text(office.getWindow().getDecorView(), R.id.inputpstitle));
    }

    @Test
    public void refreshButtonAndPullToRefreshRefreshTheList() throws Exception {
        homeNetworks();
        MainActivity activity = launch();
        ListAdapter adapter = rowAdapter(activity);

        scan(network("NewCafe", "00:00:00:00:00:07", "[ESS]", -50));
        adapter.getView(0, null, null).findViewById(R.id.refreshWifi).performClick();
        assertEquals(View.VISIBLE, adapter.getView(0, null, null).findViewById(R.id.refreshWifiProgress).getVisibility());
        idle();
        assertTrue(rows(activity).contains("NewCafe"));
        await("the refresh button back", () ->
                adapter.getView(0, null, null).findViewById(R.id.refreshWifi).getVisibility() == View.VISIBLE);

        scan(network("Library", "00:00:00:00:00:08", "[ESS]", -50));
        ListView list = list(activity);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 0, 1200, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 0, 1200, 0));
        await("the pulled refresh", () -> rows(activity).contains("Library"));
    }

    @Test
    public void autoConnectJoinsTheStrongestNetwork() throws Exception {
        // the host's idle Wi-Fi: on and joined to nothing ("<unknown ssid>")
        ServiceLocator.getPrefs().remove(Constants.wifiConnectFlagKey);
        scan(network("Weak", "00:00:00:00:00:02", "[ESS]", -80),
                network("Strongest", "00:00:00:00:00:03", "[ESS]", -40),
                network("Locked", "00:00:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -30),
                network("Middle", "00:00:00:00:00:05", "[ESS]", -60));
        launch();
        await("auto-connect", () -> shadowOf(wifiManager()).getLastEnabledNetwork() != null);
        assertEquals("\"Strongest\"", lastEnabled().SSID);
    }

    @Test
    public void requestRowAsksTheQuestion() {
        homeNetworks();
        MainActivity activity = launch();
        ListAdapter adapter = rowAdapter(activity);
        View requestRow = adapter.getView(2, null, null);

        requestRow.findViewById(R.id.wifi_list_request).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.password_question), text(question.getWindow().getDecorView(), R.id.content));
        question.findViewById(R.id.disconnect_btnConfirm).performClick();
        assertFalse(question.isShowing());
    }
}
