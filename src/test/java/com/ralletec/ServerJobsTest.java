/*
 * Exercises jobs that talk to the test server end to end: sharing a network and fetching its
 * password from another install, quick login and the balance it brings, install referrer reports,
 * event notices, push registration with the conversion request, card return and reuse, the speed
 * report, and the share chooser. Each test launches or runs the piece under test, then reads what
 * the server recorded for an action through only or server.requests. Requests leave the test
 * thread, so results are waited for with await.
 */
package com.ralletec;

import static com.ralletec.start.AppStart.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.ralletec.activity.AllMessageActivity;
import com.ralletec.server.AppServer;
import com.ralletec.service.CardCheckThread;
import com.ralletec.service.GcmRegistrationThread;
import com.ralletec.service.NotificationService;
import com.ralletec.start.AppStart;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Constants;
import com.ralletec.utils.FileUtils;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServerUrls;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.utils.WifiDatabaseHelper;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.lite.R;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

public class ServerJobsTest extends AppTestBase {
    /**
     * The MAC the tests expect as the device address in login and card requests; it differs from
     * the BSSIDs of scanned networks.
     */
    private static final String MAC = "02:00:00:00:00:01";

    /**
     * Waits until exactly one request for the action is recorded and returns its parameters; a
     * second request for the same action keeps the condition false.
     */
    private Map<String, String> only(String action) throws InterruptedException {
        await(action, () -> server.requests(action).size() == 1);
        return server.requests(action).get(0);
    }

    /** Taps the dialog's button that asks the server for the password, as a person can: only when shown. */
    private void tapServerButton(Dialog dialog) {
        View button = dialog.findViewById(R.id.nopassword);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    @Test
    public void sharedNetworkReachesTheServerAndAnotherInstallJoinsWithItsPassword() throws Exception {
        int home = homeNetworks();
        MainActivity first = launch();
        await("login", () -> pref(CommitMessage.M_MID) != null);
        // The share row is written directly so the share button has a password to send.
        ServiceLocator.getDatabase().saveShareWifi("HomeNet", "secret", "0000");
        first.findViewById(R.id.share).performClick();
        Map<String, String> shared = only("shareWifi");
        assertEquals("HomeNet", shared.get("ssid"));
        assertEquals("secret", shared.get("password"));
        // The BSSID comes from the home-network setup, not from the device MAC.
        assertEquals("00:00:00:00:00:01", shared.get("bssid"));
        assertEquals(pref(CommitMessage.M_MID), shared.get("mid"));

        // another install: no data of its own, HomeNet unknown to it, on mobile data
        first.finish();
        resetAppState();
        app.getSharedPreferences("ralletec", Context.MODE_PRIVATE).edit().clear().commit();
        ServiceLocator.getPrefs().putBoolean(Constants.wifiConnectFlagKey, false);
        ServiceLocator.getDatabase().clearTable(WifiDatabaseHelper.sharewifiInfoTable);
        wifiManager().removeNetwork(home);
        shadowOf(wifiManager()).setConnectionInfo(null);
        mobileData();
        launch();

        // The first tap asks the server, and its answer opens a new dialog with the password; a
        // second tap joins.
        tapServerButton(refusedPassword("HomeNet", "00:00:00:00:00:01"));
        only("getServerPW");
        await("the server's password in the dialog", () -> ShadowDialog.getLatestDialog().isShowing());
        tapServerButton(ShadowDialog.getLatestDialog());
        // As in the dialog test, the join is delayed, so 1500 ms of simulated main-looper time is
        // run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        WifiConfiguration joined = lastEnabled();
        assertEquals("\"HomeNet\"", joined.SSID);
        assertEquals("\"secret\"", joined.preSharedKey);
    }

    @Test
    public void unknownNetworkGetsNoServerPassword() throws Exception {
        homeNetworks();
        MainActivity activity = launch();
        // "Office" was never shared, so the request ends with the error toast and no dialog left
        // open.
        tapServerButton(refusedPassword("Office", "00:00:00:00:00:03"));
        only("getServerPW");
        await("the refusal", () -> activity.getString(R.string.get_server_wifi_error)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void quickLoginStoresTheProfileAndTheWifiIdRowShowsTheVolume() throws Exception {
        homeNetworks();
        // An "@wifi.id" network in range gives the list a second row, whose text shows the
        // member's volume balance.
        AppStart.scan(AppStart.network("@wifi.id", "00:00:00:00:00:09", "[ESS]", -60));
        MainActivity activity = launch();
        Map<String, String> login = only("quickLogin");
        assertEquals(MAC, login.get("mac"));
        assertEquals("default", login.get("referrer"));
        await("login", () -> pref(CommitMessage.M_MID) != null);
        // The stored mid and password must match the server's member record for this MAC.
        assertEquals(server.member(MAC).get("mid"), pref(CommitMessage.M_MID));
        assertEquals(server.member(MAC).get("secPassword"), pref(CommitMessage.M_SECPASSWORD));
        assertTrue(pref(CommitMessage.M_SESSIONID).length() > 0);

        // After the server record changes, message 229 is sent and the test waits for the new
        // balance to reach preferences; message 4 then refreshes the list.
        server.member(MAC).put("volumeBalance", "1536");
        MessageSender.send(ServiceLocator.getUiHandler(), 229, null);
        await("the new balance", () -> "1536".equals(pref(CommitMessage.M_VOLUMEBALANCE)));
        MessageSender.send(ServiceLocator.getUiHandler(), 4, null);
        idle();
        // 1536 MB shows as 1.54GB, the same rule traced in the volume text test.
        assertEquals("@wifi.id 1.54GB …", rows(activity).get(1));
    }

    @Test
    public void installReferrerKeepsItsSourceAndReportsOnlyNumericCampaigns() throws Exception {
        homeNetworks();
        // The referrer arrives URL-encoded. Its campaign 123 is numeric, so it is reported, while
        // the log gets the raw encoded text unchanged.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dnewsletter%26utm_campaign%3D123"));
        idle();
        assertEquals("123", only("addSpreadMessage").get("campaign"));
        assertEquals("utm_source%3Dnewsletter%26utm_campaign%3D123", only("commitLog").get("log"));
        assertEquals("newsletter", pref("referrer_source"));
        assertEquals("newsletter", ServiceLocator.getLoginManager().getReferrerSource());

        // A campaign of "12a" is not numeric, so it is logged but no second spread message is
        // sent.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_campaign=12a"));
        idle();
        await("the second log", () -> server.requests("commitLog").size() == 2);
        // The short sleep gives a late spread-message request time to arrive before its count is
        // checked.
        Thread.sleep(300);
        assertEquals(1, server.requests("addSpreadMessage").size());
    }

    @Test
    public void eventNoticesAreFetchedShownOnceAndOpenTheMessage() throws Exception {
        homeNetworks();
        launch();
        for (String[] event : new String[][] {{"Concert", "Friday at eight"}, {"Sale", ""}}) {
            // Events are added straight through the server API so the service has a list to fetch;
            // the second one has an empty outline.
            FileUtils.httpPost(ServerUrls.apiUrl, Arrays.asList(new BasicNameValuePair("action", "addEvent"),
                    new BasicNameValuePair("eventName", event[0]), new BasicNameValuePair("outline", event[1])));
        }
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("two notices", () -> shadowOf(manager).getAllNotifications().size() == 2);

        // Notice ids start from Constants.port, the first event getting port + 1.
        Notification concert = shadowOf(manager).getNotification(Constants.port + 1);
        assertEquals("Concert", concert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Friday at eight", concert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the same list again: nothing new to show
        manager.cancelAll();
        // Feeding the same event list to the service handler after cancelling all notices must
        // post none, so each event is shown only once.
        MessageSender.send(service.mHandler, 4001, FileUtils.httpPost(ServerUrls.apiUrl,
                Arrays.asList(new BasicNameValuePair("action", "getEventList"))));
        idle();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        Intent open = shadowOf(concert.contentIntent).getSavedIntent();
        assertEquals(AllMessageActivity.class.getName(), open.getComponent().getClassName());
        Activity message = Robolectric.buildActivity(AllMessageActivity.class, open).setup().get();
        TextView shown = (TextView) ((android.view.ViewGroup) message.findViewById(android.R.id.content)).getChildAt(0);
        // The message screen shows the title, a blank line, then the outline.
        assertEquals("Concert\n\nFriday at eight", shown.getText().toString());
    }

    @Test
    public void pushRegistrationAndTheConversionRequest() throws Exception {
        homeNetworks();
        launch();
        await("the conversion request", () -> server.requests.stream().anyMatch(
                r -> String.valueOf(r.get("path")).startsWith(AppServer.CONVERSION_PATH)));
        // Only the conversion request carries a "path" key, so the first such entry is that
        // request.
        Map<String, String> conversion = server.requests.stream().filter(r -> r.containsKey("path")).findFirst().get();
        assertEquals(app.getPackageName(), conversion.get("bundleid"));
        assertEquals("110", conversion.get("rdid"));
        String regId = GCMRegistrar.getRegistrationId(app);
        assertTrue(regId.length() > 5);
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        // The first start registers for push and marks the id registered without sending it to the
        // server.
        assertTrue(server.requests("sendGCMIDS").isEmpty());

        // the next start finds the id registered and sends it to the server
        new GcmRegistrationThread(null).run();
        assertEquals(regId, only("sendGCMIDS").get("regId"));
    }

    @Test
    public void cardCheckReturnsACardAfterTenMinutesAndRepeatsAPendingUse() throws Exception {
        homeNetworks();
        putPref(CommitMessage.M_MID, "10001");
        putPref(CommitMessage.M_SAVE_CARDID, "card-7");
        putPref(CommitMessage.M_CARDTIME, String.valueOf(System.currentTimeMillis() - 5 * 60000));
        // A card taken five minutes ago is inside ten minutes and is not returned; the sleep lets
        // any stray request arrive before the check.
        new CardCheckThread(null).run();
        Thread.sleep(300);
        assertTrue(server.requests("backCardPark").isEmpty());

        putPref(CommitMessage.M_CARDTIME, String.valueOf(System.currentTimeMillis() - 11 * 60000));
        new CardCheckThread(null).run();
        // Eleven minutes is past ten, so the card is handed back with the device MAC and the
        // stored time is cleared.
        Map<String, String> back = only("backCardPark");
        assertEquals("card-7", back.get("cardId"));
        assertEquals(MAC, back.get("mac"));
        assertNull(pref(CommitMessage.M_CARDTIME));

        // With the used-card result marked false and a card id stored, the next check sends the
        // use again.
        ServiceLocator.getPrefs().putBoolean(CommitMessage.M_CARD_USEDRET, false);
        putPref(CommitMessage.M_CARDID, "card-9");
        new CardCheckThread(null).run();
        assertEquals("card-9", only("usedCardPark").get("cardId"));
    }

    @Test
    public void speedTestShowsTheSpeedAndReportsItWithTheLocation() throws Exception {
        homeNetworks();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.25);
        here.setLongitude(103.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The speed test URL is pointed at the test server so the measured download completes
        // locally.
        ServerUrls.speedTestUrl = server.baseUrl() + AppServer.SPEED_TEST_PATH;
        MainActivity activity = launch();

        Map<String, String> report = only("commitSpeedInfo");
        assertEquals("1.25", report.get("lat"));
        assertEquals("103.5", report.get("lon"));
        // The connection type joins "wifi", the SSID and the BSSID with colons.
        assertEquals("wifi:HomeNet:00:00:00:00:00:01", report.get("connType"));
        assertEquals(Build.MODEL, report.get("model"));
        idle();
        // The header must show the reported speed run through formatSpeed, prefixed with "Speed:
        // ".
        String speed = ServiceLocator.getSpeedMonitor(activity).formatSpeed(Long.parseLong(report.get("speed")));
        assertEquals("Speed: " + speed, text(activity.findViewById(R.id.header), R.id.speed));
    }

    @Test
    public void sharingASharedNetworkOpensTheShareChooser() throws Exception {
        homeNetworks();
        putPref(CommitMessage.M_MID, "10001");
        MainActivity activity = launch();
        // Marking HomeNet as the member's share and sending message 15 switches the share button's
        // label.
        ServiceLocator.getAppHelper().setMid(true, "HomeNet");
        MessageSender.send(ServiceLocator.getUiHandler(), 15, null);
        idle();
        assertEquals(activity.getString(R.string.labby), text(activity.findViewById(R.id.header), R.id.share));

        activity.findViewById(R.id.share).performClick();
        await("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose text is the download page URL and whose subject is
        // the SSID.
        assertEquals(ServerUrls.downloadPageUrl, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("HomeNet", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
