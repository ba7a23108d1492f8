/*
 * Checks the helpers' rules and the database's insert-or-update behaviour directly through
 * ServiceLocator, with no activity. It covers SSID cleanup, query parsing, volume and speed text,
 * row upserts, disconnecting with no joined network, and how login answers are written to
 * preferences. Two builders make a server answer and a member profile, so each login case changes
 * only one field.
 */
package com.ralletec;

import static com.ralletec.start.AppStart.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;

import com.ralletec.start.AppStart;
import com.ralletec.utils.AppHelper;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.LoginManager;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.utils.WifiDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RulesTest extends AppTestBase {

    @Test
    public void ssidNormalising() {
        AppHelper helper = ServiceLocator.getAppHelper();
        assertEquals("Home Net", helper.normalizeSsid("\"Home Net\""));
        // Nested quotes are all removed, not just one pair.
        assertEquals("Home", helper.normalizeSsid("\"\"Home\"\""));
        // Every input that names no real network maps to null rather than a string: the
        // unknown-SSID markers, empty quotes, blanks, "0X" and null.
        assertNull(helper.normalizeSsid("<unknown ssid>"));
        assertNull(helper.normalizeSsid("unknown ssid"));
        assertNull(helper.normalizeSsid("\"\""));
        assertNull(helper.normalizeSsid(" "));
        assertNull(helper.normalizeSsid("0X"));
        assertNull(helper.normalizeSsid(null));
    }

    @Test
    public void queryParsing() {
        AppHelper helper = ServiceLocator.getAppHelper();
        // A key without "=" gets an empty value instead of being dropped.
        assertEquals("{\"a\":\"1\",\"b\":\"\",\"c\":\"3\"}", helper.parseQuery("a=1&b&c=3").toString());
        // Only the text between the first and second "=" is kept, so "a=1=2" yields "1".
        assertEquals("{\"a\":\"1\"}", helper.parseQuery("a=1=2").toString());
        // A repeated key keeps its last value, and percent escapes are left undecoded.
        assertEquals("{\"a\":\"2\",\"c\":\"%33\"}", helper.parseQuery("a=1&a=2&c=%33").toString());
        assertEquals("{}", helper.parseQuery(null).toString());
    }

    @Test
    public void volumeText() {
        LoginManager login = ServiceLocator.getLoginManager();
        assertEquals("0MB", login.getVolumeText());
        // Values are in megabytes. 1536 becomes 1536/1000 = 1.536, shown to two places as 1.54GB,
        // and 512 stays in MB. 12.5 is expected as 12.5/1000 rounded to 0.01GB, and text that is
        // not a number falls back to 0MB.
        String[][] cases = {{"1536", "1.54GB"}, {"512", "512MB"}, {"12.5", "0.01GB"}, {"abc", "0MB"}};
        for (String[] c : cases) {
            putPref(CommitMessage.M_VOLUMEBALANCE, c[0]);
            assertEquals(c[0], c[1], login.getVolumeText());
        }
    }

    @Test
    public void speedFormat() {
        // Input is kilobytes per second: 1536/1024 = 1.5MB/S, exactly 1024 stays in KB, and 0 is
        // shown as 1KB/S.
        assertEquals("1.5MB/S", ServiceLocator.getSpeedMonitor(app).formatSpeed(1536));
        assertEquals("1024KB/S", ServiceLocator.getSpeedMonitor(app).formatSpeed(1024));
        assertEquals("1KB/S", ServiceLocator.getSpeedMonitor(app).formatSpeed(0));
    }

    /**
     * Reads the single row for an SSID as {password, status}, and fails if the table holds none or
     * several.
     */
    private String[] row(String table, String ssid) {
        Cursor cursor = ServiceLocator.getDatabase().queryBySsid(table, ssid);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String[] row = {cursor.getString(cursor.getColumnIndex("password")), cursor.getString(cursor.getColumnIndex("status"))};
        cursor.close();
        return row;
    }

    @Test
    public void databaseUpserts() {
        WifiDatabaseHelper db = ServiceLocator.getDatabase();
        // Saving a share for an SSID already present replaces its password instead of adding a
        // row, as the one-row check in row confirms.
        db.saveShareWifi("Home", "one", "0000");
        db.saveShareWifi("Home", "two", "0000");
        assertEquals("two", row(WifiDatabaseHelper.sharewifiInfoTable, "Home")[0]);

        // With status 1, a second save leaves the first password; with status 0, the third save
        // overwrites it.
        db.saveServer("Cafe", "one", "aa", 1);
        db.saveServer("Cafe", "two", "aa", 1);
        assertEquals("one", row(WifiDatabaseHelper.serverListTable, "Cafe")[0]);
        db.saveServer("Cafe", "three", "aa", 0);
        assertEquals("three", row(WifiDatabaseHelper.serverListTable, "Cafe")[0]);
        // This update targets the share table, so the server row's status read below comes from
        // replaceServer, which also replaces the password.
        db.updateStatus(WifiDatabaseHelper.sharewifiInfoTable, 5, "Cafe");
        db.replaceServer("Cafe", "four", "aa");
        assertEquals("four", row(WifiDatabaseHelper.serverListTable, "Cafe")[0]);
        assertEquals("0", row(WifiDatabaseHelper.serverListTable, "Cafe")[1]);

        // Rows are keyed by SSID, type and month, so updating A's figure must leave B's 20
        // untouched.
        db.insertStatistics("A", CommitMessage.M_MD, 10L, 0L, "07");
        db.insertStatistics("B", CommitMessage.M_MD, 20L, 0L, "07");
        db.updateStatistics("A", CommitMessage.M_MD, 99L, "07");
        Cursor b = db.queryStatistics("B", CommitMessage.M_MD, "07");
        b.moveToFirst();
        assertEquals(20L, b.getLong(b.getColumnIndex("statistics")));
        b.close();
    }

    @Test
    public void disconnectingAnIdleWifiDisablesNoSavedNetwork() {
        int saved = AppStart.configure("Saved");
        wifiManager().enableNetwork(saved, false);
        // how older Android reports a Wi-Fi joined to nothing
        shadowOf(wifiManager()).setConnectionInfo(new WifiInfo() {
            @Override
            public String getSSID() {
                return "0x";
            }
        });
        // With the connection reported as "0x" there is no joined network, so disconnecting must
        // leave the saved network enabled.
        ServiceLocator.getWifiManagerHelper().disconnectWifi(app);
        assertTrue(shadowOf(wifiManager()).isNetworkEnabled(saved));
    }

    /**
     * Builds a login answer with the given success flag, "session-1" as the message and a profile
     * object or array as the result.
     */
    private String answer(String success, Object retObj) throws Exception {
        return new JSONObject().put(CommitMessage.M_SUCCESS, success).put(CommitMessage.M_MESSAGE, "session-1")
                .put(CommitMessage.M_RETOBJ, retObj).toString();
    }

    /**
     * Every optional text field is JSON null, so tests vary only the mid and nickname; the four
     * counts are always present.
     */
    private JSONObject profile(String mid, Object nickname) throws Exception {
        JSONObject profile = new JSONObject().put("mid", mid).put("secPassword", "pw-" + mid).put("nickname", nickname);
        for (String key : new String[] {"birthday", "gender", "email", "mobile", "level", "shortUrl", "timeBalance",
                "volumeBalance", "publicWifiChannel", "golds", "address", "realName", "city", "idCardPath"}) {
            profile.put(key, JSONObject.NULL);
        }
        return profile.put("giftBigBoxCount", 1).put("giftBoxCount", 2).put("cashOutStatus", 0).put("profileStatus", 3);
    }

    @Test
    public void loginProfileParsing() throws Exception {
        LoginManager login = ServiceLocator.getLoginManager();
        // A success flag of "1" counts as failure, so nothing is stored.
        login.onLoginResponse(answer("1", profile("7", "Ann")), CommitMessage.QUICKLOGIN);
        assertNull(pref(CommitMessage.M_MID));

        login.onLoginResponse(answer("0", profile("7", "Ann")), CommitMessage.QUICKLOGIN);
        assertEquals("7", pref(CommitMessage.M_MID));
        assertEquals("session-1", pref(CommitMessage.M_SESSIONID));
        assertEquals("Ann", pref(CommitMessage.M_NICKNAME));
        // The profile status is kept as an int, not a string, in the "ralletec" preferences.
        assertEquals(3, app.getSharedPreferences("ralletec", Context.MODE_PRIVATE).getInt(CommitMessage.M_PROFILESTATUS, -1));

        // a null field keeps what the same member had
        login.onLoginResponse(answer("0", profile("7", JSONObject.NULL)), CommitMessage.QUICKLOGIN);
        assertEquals("Ann", pref(CommitMessage.M_NICKNAME));

        // another member clears the previous one's profile
        login.parseLoginResponse(answer("0", new JSONArray().put(profile("8", JSONObject.NULL))), CommitMessage.FACEBOOKLOGIN, false);
        assertEquals("8", pref(CommitMessage.M_MID));
        assertNull(pref(CommitMessage.M_NICKNAME));
        // Although this answer also carries "session-1", the session id reads back as null after
        // this call.
        assertNull(pref(CommitMessage.M_SESSIONID));

        // a missing count stops the update after the mid and the password
        JSONObject partial = profile("9", "Bea");
        partial.remove("giftBoxCount");
        login.onLoginResponse(answer("0", partial), CommitMessage.QUICKLOGIN);
        assertEquals("pw-9", pref(CommitMessage.M_SECPASSWORD));
        assertNull(pref(CommitMessage.M_NICKNAME));

        // a Facebook answer with two profiles changes nothing
        login.parseLoginResponse(answer("0", new JSONArray().put(profile("10", "Cy")).put(profile("11", "Di"))),
                CommitMessage.FACEBOOKLOGIN, true);
        // The mid still reads "9" from the partial answer above.
        assertEquals("9", pref(CommitMessage.M_MID));
    }
}
