/*
 * Names the JSON and preference keys the app shares and turns each server action into one form
 * post. Every public action method hands its name/value pairs to post. post puts the action and
 * the stored member identity first, drops null values and sends the form on a new thread. The
 * answer comes back through MessageSender on the handler's looper. A method with no handler, like
 * commitSpeedInfo, discards its answer. The caller picks the message code, except in
 * shareWifiCommit, which always uses SHAREWIFI.
 */
package com.ralletec.utils;

import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the app's own server at ServerUrls.apiUrl. Each request is a form post naming its
 * action, sent off the main thread; the answer string goes to the handler with the caller's code.
 * A null handler, or a request that got no answer, gets nothing.
 */
public class CommitMessage {
    // answer keys: M_SUCCESS equals M_SUCCESSCODE on success
    public static final String M_SUCCESS = "success";
    public static final String M_SUCCESSCODE = "0";
    public static final String M_MESSAGE = "message";
    public static final String M_RETOBJ = "retObj";

    // member profile keys, in answers and in preferences
    public static final String M_MID = "mid";
    public static final String M_SESSIONID = "sessionId";
    public static final String M_SECPASSWORD = "secPassword";
    public static final String M_BIRTHDAY = "birthday";
    public static final String M_NICKNAME = "nickname";
    public static final String M_GENDER = "gender";
    public static final String M_EMAIL = "email";
    public static final String M_MOBILE = "mobile";
    public static final String M_LEVEL = "level";
    public static final String M_SHORTURL = "shortUrl";
    public static final String M_TIMEBALANCE = "timeBalance";
    public static final String M_VOLUMEBALANCE = "volumeBalance";
    public static final String M_PUBLIC_WIFI_CHANNEL = "publicWifiChannel";
    public static final String M_GOLDS = "golds";
    public static final String M_ADDRESS = "address";
    public static final String M_REALNAME = "realName";
    public static final String M_CITY = "city";
    public static final String M_IDCARDPATH = "idCardPath";
    public static final String M_CASHOUTSTATUS = "cashOutStatus";
    public static final String M_PROFILESTATUS = "profileStatus";
    public static final String M_PROMOTE_ID = "promoteId";
    public static final String M_PROMOTE_PARENT = "promoteParent";

    // card keys in preferences
    public static final String M_CARDTIME = "cardTime";
    public static final String M_CARD_USEDRET = "cardUsedRet";
    public static final String M_CARDID = "cardId";
    public static final String M_CARD_ISUSED = "cardIsUsed";
    public static final String M_SAVE_CARDID = "saveCardId";

    // public wifi channels that count traffic
    public static final String M_MD = "MD";
    public static final String M_HYPER = "HYPER";

    // event notices
    public static final String M_EVENT_CONTEXT = "eventContext";
    public static final String M_EVENT_CONTEXT_NOTIONCAT = "eventContextNotified";
    public static final String M_NOTICEID = "noticeId";
    public static final String M_EVENTNAME = "eventName";
    public static final String M_OUTLINE = "outline";

    // message codes of the login answers
    public static final int QUICKLOGIN = 301;
    public static final int FACEBOOKLOGIN = 302;
    /**
     * Fixed code for shareWifiCommit answers; callers of that method cannot choose another.
     */
    private static final int SHAREWIFI = 303;

    /**
     * Posts the action with the member's mid and session id and the given name/value pairs; a
     * null value is left out.
     */
    private void post(final Handler handler, final int state, String action, String... fields) {
        final List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("action", action));
        // Read from preferences on the caller's thread while the form is built, so a request
        // carries the identity stored at that moment, even if a login changes it before the thread
        // runs.
        String[] member = {M_MID, ServiceLocator.getPrefs().getString(M_MID),
                M_SESSIONID, ServiceLocator.getPrefs().getString(M_SESSIONID)};
        // Member pairs go first, so the form order is action, mid, sessionId, then the fields in
        // the order given.
        for (String[] pairs : new String[][] {member, fields}) {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
                }
            }
        }
        // Each call starts its own thread with no ordering between calls, so answers can arrive in
        // any order; the handler tells them apart only by state.
        new Thread() {
            @Override
            public void run() {
                // The URL is read when the thread runs, so setting ServerUrls.apiUrl before then
                // redirects the request.
                String answer = FileUtils.httpPost(ServerUrls.apiUrl, form);
                // A null answer sends nothing, so callers cannot tell a failed post from one still
                // running.
                if (answer != null) {
                    MessageSender.send(handler, state, answer);
                }
            }
        }.start();
    }

    public void quickLogin(Handler handler, String mac, String referrer, String version, int state) {
        post(handler, state, "quickLogin", "mac", mac, "referrer", referrer, "version", version);
    }

    public void getServerPW(Handler handler, ScanResult scanResult, int state) {
        // Sends the scan result's SSID and BSSID; scanResult must not be null.
        post(handler, state, "getServerPW", "ssid", scanResult.SSID, "bssid", scanResult.BSSID);
    }

    /**
     * cursor is a sharewifiInfo or serverlist row; it is read here, before the caller closes it.
     */
    public void shareWifiCommit(Handler handler, Cursor cursor, WifiInfo info) {
        // Only the first row is read, whatever the cursor's position was; the SSID, password and
        // MAC come from the row, but the BSSID comes from the live WifiInfo.
        cursor.moveToFirst();
        post(handler, SHAREWIFI, "shareWifi",
                "ssid", cursor.getString(cursor.getColumnIndex("ssid")),
                "password", cursor.getString(cursor.getColumnIndex("password")),
                "mac", cursor.getString(cursor.getColumnIndex("mac_address")),
                "bssid", info.getBSSID());
    }

    public void commitLog(Handler handler, String log, int state) {
        post(handler, state, "commitLog", "log", log);
    }

    public void addSpreadMessage(Handler handler, String campaign, int state) {
        post(handler, state, "addSpreadMessage", "campaign", campaign);
    }

    public void sendGCMIDS(Handler handler, String regId, int state) {
        post(handler, state, "sendGCMIDS", "regId", regId);
    }

    public void usedCardPark(Handler handler, String mac, int state, String cardId) {
        post(handler, state, "usedCardPark", "mac", mac, "cardId", cardId);
    }

    public void backCardPark(Handler handler, String mac, int state, String cardId) {
        post(handler, state, "backCardPark", "mac", mac, "cardId", cardId);
    }

    public void commitUsedWiFiWInfo(Handler handler, String type, String mid, String ssid,
            String bssid, String used, int state) {
        // The mid argument goes out under the name user, next to the stored mid that post adds
        // itself.
        post(handler, state, "commitUsedWiFiWInfo", "type", type, "user", mid, "ssid", ssid,
                "bssid", bssid, "used", used);
    }

    /**
     * info1 to info5 are sent when given; no caller gives them yet.
     */
    public void commitSpeedInfo(String mid, String connType, String ssid, String bssid,
            String speed, String model, String lat, String lon, String info1, String info2,
            String info3, String info4, String info5, int state) {
        // No handler, so the server's answer is dropped even when the post succeeds; state is
        // passed but never delivered.
        post(null, state, "commitSpeedInfo", "user", mid, "connType", connType, "ssid", ssid,
                "bssid", bssid, "speed", speed, "model", model, "lat", lat, "lon", lon,
                "info1", info1, "info2", info2, "info3", info3, "info4", info4, "info5", info5);
    }

    public void getEventList(Handler handler, int state) {
        // No fields of its own: the form is just the action and the member identity.
        post(handler, state, "getEventList");
    }
}
