/*
 * Drives the password dialog for a list entry from tap to join. An empty password is refused with
 * a toast while the dialog stays open, and a padded password is trimmed and shown as plain text
 * when asked. On connect the dialog closes, the network is joined after a delay, and the password
 * is stored with the network marked as the member's share.
 */
package com.ralletec;

import static com.ralletec.start.AppStart.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.utils.WifiDatabaseHelper;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.lite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PasswordDialogTest extends AppTestBase {

    @Test
    public void passwordDialogJoinsKeepsThePasswordAndMarksItShared() {
        homeNetworks();
        // A member id is set before launch, and with it the test expects the share row in the
        // dialog to be visible.
        putPref(CommitMessage.M_MID, "10001");
        MainActivity activity = launch();

        // List position 4 is the entry the shared home-network setup expects to be "Office".
        list(activity).performItemClick(null, 4, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Office", text(dialog.getWindow().getDecorView(), R.id.inputpstitle));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_capdl_share).getVisibility());

        dialog.findViewById(R.id.bt_capdl_connect).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.passwordEmpty), ShadowToast.getTextOfLatestToast());

        EditText password = (EditText) dialog.findViewById(R.id.password);
        // The padding shows that both the joined key and the stored row get "office-pw" without
        // spaces.
        password.setText("  office-pw ");
        ((CheckBox) dialog.findViewById(R.id.show_password)).setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        ((CheckBox) dialog.findViewById(R.id.cb_share)).setChecked(true);
        dialog.findViewById(R.id.bt_capdl_connect).performClick();
        assertFalse(dialog.isShowing());
        // The join runs on the main looper after a delay, so 1500 ms of simulated time is run
        // before reading the enabled network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        WifiConfiguration joined = lastEnabled();
        // The configuration wraps SSID and key in double quotes, while the database row keeps the
        // bare password.
        assertEquals("\"Office\"", joined.SSID);
        assertEquals("\"office-pw\"", joined.preSharedKey);
        Cursor kept = ServiceLocator.getDatabase().queryBySsid(WifiDatabaseHelper.sharewifiInfoTable, "Office");
        assertTrue(kept.moveToFirst());
        assertEquals("office-pw", kept.getString(kept.getColumnIndex("password")));
        kept.close();
        assertTrue(ServiceLocator.getAppHelper().isMidMatch("Office"));
    }
}
