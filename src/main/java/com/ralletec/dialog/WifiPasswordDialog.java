/*
 * Shows a reused Wi-Fi password dialog for one SSID and wires its buttons to the shared Wi-Fi
 * helpers. Both entry points show the dialog only if it is not already showing. bindDialog then
 * resets the field and replaces every listener so they capture the new SSID, and the mode picks
 * which buttons appear. Typed passwords and stored server passwords both end the same way: any
 * saved network for the SSID is removed, then re-added 1.5 s later and enabled. fragmentMap, when
 * set, marks attempts that now use a server password.
 */
package com.ralletec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.fragment.ConnectFragment;
import com.ralletec.utils.Constants;
import com.ralletec.utils.Logger;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.utils.WifiDatabaseHelper;
import com.ralletec.wifishareV2.lite.R;

import java.util.HashMap;
import java.util.List;

/**
 * One PasswordDialog serves every request from the activity it was built for; a request from any
 * other Context builds a new one.
 */
public class WifiPasswordDialog {
    PasswordDialog dialog;
    /**
     * Keyed by SSID; when set, the stored-password path flags that SSID's attempt.
     */
    HashMap<String, ConnectFragment.WifiAttempt> fragmentMap;
    /**
     * Values passed as mode to bindDialog. Share shows the share checkbox and hidden shows only
     * the password entry. Connect adds the server-password button, plus the next button when a
     * scan finds two or more networks.
     */
    public int modeShare=0,modeHidden=1,modeConnect=2;

    public void setFragmentMap(HashMap<String, ConnectFragment.WifiAttempt> fragmentMap) {
        this.fragmentMap=fragmentMap;
    }

    /**
     * Records a creating Activity as owner so the show methods can compare it with the caller's
     * context. A non-Activity context leaves no owner, so the next request builds a new dialog.
     */
    public class PasswordDialog extends Dialog {
        public PasswordDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.connect_access_point_dialog_layout);
            if (context instanceof Activity)
                setOwnerActivity((Activity) context);
        }
    }

    public WifiPasswordDialog(Handler handler) {
        this.handler=handler;
    }
    /**
     * Used for share prompts: any SSID containing "unknown" is skipped and no dialog appears.
     */
    public void showDialogForSsid(Context context, final String ssid) {
    try {
        if(!ssid.contains("unknown"))
        {
            if(dialog == null || dialog.getOwnerActivity() != context) {
                dialog = new PasswordDialog(context, R.style.ActionSheetDialogStyle);
            }
            Logger.log("BroadcastReceive showdialog +"+dialog.isShowing());
            // A request while the dialog is open is dropped, so the SSID already bound stays.
            if(!dialog.isShowing()) {
                dialog.show();
                bindDialog(dialog, ssid, this.modeShare);
            }
        }
    } catch (Exception e) {

    }

    }

    /**
     * Same reuse and show rules as showDialogForSsid, with the caller choosing the mode and no
     * SSID filter.
     */
    public void showDialog(Context context, final String ssid,int mode) {
        try {

            if(dialog == null || dialog.getOwnerActivity() != context) {
                dialog=new PasswordDialog(context,R.style.ActionSheetDialogStyle);
            }
            if(!dialog.isShowing()) {
                dialog.show();
                bindDialog(dialog, ssid, mode);
            }
        } catch (Exception e) {

        }

    }


    Handler handler;

    /**
     * Called after show each time, so the views exist. It clears the password, sets the title to
     * ssid and installs fresh listeners that replace those bound to the previous SSID.
     */
    public void bindDialog(final PasswordDialog dialog,final String ssid,int mode) {
        TextView inputpstitle = (TextView) dialog.findViewById(R.id.inputpstitle);
        inputpstitle.setText(ssid);

        final EditText password = (EditText) dialog.findViewById(R.id.password);
        CheckBox cbShowKey = (CheckBox) dialog.findViewById(R.id.show_password);
        final CheckBox cbShare = (CheckBox) dialog.findViewById(R.id.cb_share);
        Button btConnect = (Button) dialog.findViewById(R.id.nopassword);
        Button btNext = (Button) dialog.findViewById(R.id.bt_next_connect);
        LinearLayout llShare = (LinearLayout) dialog.findViewById(R.id.ll_capdl_share);
        password.setText("");
        if (mode ==modeHidden)
        {
            llShare.setVisibility(View.GONE);
            btNext.setVisibility(View.GONE);
            btConnect.setVisibility(View.GONE);
        }
        else if(mode ==modeShare) {
            llShare.setVisibility(View.VISIBLE);
            btNext.setVisibility(View.GONE);
            btConnect.setVisibility(View.GONE);
        }
        else if(mode ==modeConnect) {
            llShare.setVisibility(View.GONE);

            // The next button appears only if a fresh scan finds at least two networks, so there
            // is another one to move to.
            if(ServiceLocator.getWifiManagerHelper().scanNetworks(ServiceLocator.getContext()).size() < 2) {
                btNext.setVisibility(View.GONE);
            }else {
                btNext.setVisibility(View.VISIBLE);
            }

            btConnect.setVisibility(View.VISIBLE);

        }
        // Constants.paramMap holds SSIDs already tried; this records the current one, closes the
        // dialog and connects to the first scanned network not yet tried. With scan [A, B, C] and
        // A tried, it picks B. Once all three are tried it clears the map, keeps only the current
        // SSID and restarts at A, and an empty scan connects to nothing.
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.paramMap.put(ssid, ssid);
                dialog.dismiss();
                List<ScanResult> result = ServiceLocator.getWifiManagerHelper().scanNetworks(ServiceLocator.getContext());
                for (int i = 0; i < result.size(); i++) {
                    ScanResult sr = result.get(i);
                    String nextSsid = ServiceLocator.getAppHelper().normalizeSsid(sr.SSID);
                    Logger.log("try_next_wifi = " + nextSsid);
                    if (Constants.paramMap.get(nextSsid) == null) {
                        ServiceLocator.getWifiManagerHelper().connectToSsid(nextSsid, ServiceLocator.getContext());
                        return;
                    } else {
                        // every network was tried: start over from the first one
                        if (i == result.size() - 1) {
                            Constants.paramMap.clear();
                            Constants.paramMap.put(ssid, ssid);
                            ServiceLocator.getWifiManagerHelper().connectToSsid(ServiceLocator.getAppHelper().normalizeSsid(result.get(0).SSID), ServiceLocator.getContext());
                            return;
                        }
                    }
                }
            }
        });
        btConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Looks up a server-supplied password for ssid. With no row, it either reports no
                // network access or asks the server through getServerPW, with code 8 to the UI
                // handler, for the matching scan result, then closes.
                Cursor cursor = ServiceLocator.getDatabase().queryBySsid(WifiDatabaseHelper.serverListTable,ssid);
                if(cursor==null||cursor.getCount() ==0) {
                    if (cursor != null)
                        cursor.close();
                    boolean result = ServiceLocator.getWifiManagerHelper().isNetworkAvailable(ServiceLocator.getContext());
                    if(!result) {
                        Toast.makeText(ServiceLocator.getContext(), R.string.get_server_wifi_error, Toast.LENGTH_LONG).show();
                        return;
                    } else { //主动去请求连接中心版
                        Toast.makeText(ServiceLocator.getContext(), R.string.connect_get_server_wifi, Toast.LENGTH_LONG).show();
                        List<ScanResult> wifiList = ServiceLocator.getWifiManagerHelper().scanNetworks(ServiceLocator.getContext());
                        if (wifiList != null) {
                            for (int j = 0; j < wifiList.size(); j++) {
                                ScanResult sr = wifiList.get(j);
                                if(ssid.equals(ServiceLocator.getAppHelper().normalizeSsid(sr.SSID))) {
                                    ServiceLocator.getCommitMessage().getServerPW(ServiceLocator.getUiHandler(),sr, 8);
                                    break;
                                }
                            }
                        }
                        dialog.dismiss();
                        return;
                    }
                }
                String localPassword = null;
                String name = null;
                // If several rows match, the last row's name and password win.
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex("ssid"));
                    localPassword = cursor.getString(cursor.getColumnIndex("password"));
                }
                cursor.close();
                // A row with a null password returns here and leaves the dialog open.
                if(localPassword==null)
                    return;
                // Clears any shared entry for this SSID before retrying with the server password.
                ServiceLocator.getDatabase().deleteBySsid(WifiDatabaseHelper.sharewifiInfoTable,ssid);
                final String localPasswordF=localPassword;
                Logger.log("errorinfo onclick ssid= " +ssid);
                if(fragmentMap !=null)
                {
                    // Sets needServerPw on the existing attempt; an SSID with no attempt is left
                    // out of the map.
                    ConnectFragment.WifiAttempt attempt =fragmentMap.get(ssid);
                    if(attempt!=null) {
                        attempt.needServerPw = true;
                        fragmentMap.put(ssid, attempt);
                    }
                }
                // Removes the saved network now, by the name read from the row. The delayed step
                // removes by ssid again, re-adds it with the password and enables it only if the
                // add returned an id other than -1.
                ServiceLocator.getWifiManagerHelper().removeNetworkBySsid(ServiceLocator.getContext(), name);
                // new Handler() posts to the looper of the clicking thread, so the re-add runs 1.5
                // s later on that thread even though the dialog is already dismissed.
                Handler hdlr = new Handler();
                hdlr.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceLocator.getWifiManagerHelper().removeNetworkBySsid(ServiceLocator.getContext(), ssid);
                        int wcgID = ServiceLocator.getWifiManagerHelper().addNetworkForSsid(ServiceLocator.getContext(), ssid, localPasswordF);
                        if (wcgID != -1) {
                            ServiceLocator.getWifiManagerHelper().disconnectWifi(ServiceLocator.getContext());
                            ServiceLocator.getWifiManagerHelper().enableNetworkById(ServiceLocator.getContext(), wcgID);
                        }

                    }
                }, 1500);


                dialog.dismiss();


            }
        });
        Button btCapdlConnect = (Button) dialog.findViewById(R.id.bt_capdl_connect);
        btCapdlConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A blank or whitespace-only entry shows a toast and keeps the dialog open.
                final String wifiPassword = password.getText().toString().trim();
                if (wifiPassword == null || "".equals(wifiPassword)) {
                    Toast.makeText(ServiceLocator.getContext(), R.string.passwordEmpty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disconnect and removal happen now; the delayed task removes the network again,
                // re-adds the SSID with the typed password and enables it.
                ServiceLocator.getWifiManagerHelper().disconnectWifi(ServiceLocator.getContext());
                ServiceLocator.getWifiManagerHelper().removeNetworkBySsid(ServiceLocator.getContext(), ssid);

                Handler hdlr = new Handler();
                hdlr.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        boolean ret = ServiceLocator.getWifiManagerHelper().removeNetworkBySsid(ServiceLocator.getContext(), ssid);
                        int wcgID = ServiceLocator.getWifiManagerHelper().addNetworkForSsid(ServiceLocator.getContext(), ssid, wifiPassword);
                        Logger.log("WifiPswDialog" + wcgID + ",ret = " + ret);
                        if (wcgID != -1) {
                            boolean flag = ServiceLocator.getWifiManagerHelper().enableNetworkById(ServiceLocator.getContext(), wcgID);
                            if (flag) {
                                Logger.log("connectwif =" + wcgID);
                            }
                            // The share flag and local save happen only after a successful add; a
                            // -1 id shows the password error instead.
                            if (cbShare.isChecked()) {
                                ServiceLocator.getAppHelper().setMid(true, ssid);
                            }
                            ServiceLocator.getDatabase().saveShareWifi(ssid, wifiPassword, "0000");
                        } else {
                            Toast.makeText(ServiceLocator.getContext(), R.string.passwordError, Toast.LENGTH_SHORT).show();

                        }
                    }
                }, 1500);

                dialog.dismiss();
            }
        });

        // Switches between plain text and password input, then puts the cursor back at the end of
        // what was typed.
        cbShowKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked == true) {
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                    Editable etext = password.getText();
                    Selection.setSelection(etext, etext.length());
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etext = password.getText();
                    Selection.setSelection(etext, etext.length());
                }
            }
        });

        // The close icon only dismisses; nothing is saved or connected.
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.inputpsclose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }
}
