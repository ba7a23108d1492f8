/*
 * Registers itself and two handlers in ServiceLocator, one for the main thread and one for a
 * worker thread, then inflates the main screen. It then starts location, the notification service,
 * push registration, the card check, a quick login and, if enabled, auto-connect. Those parts
 * report back as Message codes. uiHandler's codes go to onUiMessage on the main thread, which
 * refreshes the header and the list; workerHandler's codes go to onWorkerMessage on the worker
 * thread, which launches sharing. Both handlers must be registered before the views and threads
 * that look them up are created.
 */
package com.ralletec.wifishareV2;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ralletec.dialog.WifiPasswordDialog;
import com.ralletec.service.CardCheckThread;
import com.ralletec.service.GcmRegistrationThread;
import com.ralletec.service.NotificationService;
import com.ralletec.share.ShareSender;
import com.ralletec.utils.AppHelper;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Constants;
import com.ralletec.utils.LocationHelper;
import com.ralletec.utils.ServerUrls;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.widget.FreeApListViewHeader;
import com.ralletec.widget.FreeWiFiList;
import com.ralletec.wifishareV2.lite.R;

import org.json.JSONObject;

/**
 * The launcher: builds the header and the list, starts the background parts and routes the
 * message codes they send.
 */
public class MainActivity extends Activity {
    /**
     * The most recently created MainActivity; null until the first onCreate runs.
     */
    private static MainActivity instance;
    FreeApListViewHeader header;
    FreeWiFiList list;
    Handler uiHandler;
    Handler workerHandler;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any ServiceLocator lookup below, so those lookups see this activity.
        instance = this;
        ServiceLocator.setContext(this);
        ServiceLocator.setActivity(this);
        // Bound to the main looper, so messages sent from background threads, such as
        // CommitMessage's answer threads, are handled on the UI thread, where views may be
        // touched.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onUiMessage(msg);
            }
        };
        ServiceLocator.setUiHandler(uiHandler);
        // start must come before getLooper, which waits for the new thread's looper to exist.
        HandlerThread worker = new HandlerThread("worker");
        worker.start();
        workerHandler = new Handler(worker.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onWorkerMessage(msg);
            }
        };
        ServiceLocator.setWorkerHandler(workerHandler);

        AppHelper appHelper = ServiceLocator.getAppHelper();
        // Applied before setContentView, so the layout is inflated after the language is set.
        appHelper.setLocale(this, appHelper.getLanguage());
        setContentView(R.layout.activity_main);
        appHelper.setStatusBarColor(this);
        header = (FreeApListViewHeader) findViewById(R.id.header);
        list = (FreeWiFiList) findViewById(R.id.wifi_list);
        // The list gets uiHandler before the header's first refresh and before the background
        // threads below are started.
        list.bindAdapter(uiHandler);
        header.refreshState();

        LocationHelper.startLocation(this);
        startService(new Intent(this, NotificationService.class));
        new GcmRegistrationThread(uiHandler).start();
        new CardCheckThread(uiHandler).start();
        // The login answer returns on uiHandler with code QUICKLOGIN and is handled by that case
        // in onUiMessage; code 229 repeats this same call.
        ServiceLocator.getLoginManager().quickLogin2(uiHandler, CommitMessage.QUICKLOGIN);
        if (ServiceLocator.getAutoConnectChecker().isAutoConnectEnabled()) {
            appHelper.autoConnectWifi(uiHandler);
        }
    }

    void onUiMessage(Message msg) {
        switch (msg.what) {
            case 7:
                // Starts a scan as well as redrawing the list.
                ServiceLocator.getWifiManagerHelper().startScan(this);
                list.refreshWifiLists();
                break;
            case 4:
            case 13:
                list.refreshWifiLists();
                break;
            case 6: {
                // msg.obj must be a WifiInfo; its SSID opens the password dialog in connect mode.
                String ssid = ServiceLocator.getAppHelper().getSsid((WifiInfo) msg.obj);
                WifiPasswordDialog dialog = ServiceLocator.getPasswordDialog(uiHandler);
                dialog.showDialog(this, ssid, dialog.modeConnect);
                break;
            }
            case 8:
                // msg.obj is the answer string of CommitMessage.getServerPW.
                onServerPassword((String) msg.obj);
                break;
            case 12:
            case 1002: {
                // msg.obj is an SSID string. Both views refresh and traffic tracking starts; the
                // header offers sharing only when isMidMatch accepts the normalized SSID.
                header.refreshState();
                list.refreshWifiLists();
                ServiceLocator.getTrafficStatistics().startTracking();
                String ssid = ServiceLocator.getAppHelper().normalizeSsid((String) msg.obj);
                if (ServiceLocator.getAppHelper().isMidMatch(ssid)) {
                    header.shareWifi(uiHandler, ssid);
                }
                break;
            }
            case 14:
            case 60:
            case 1003:
                // Header refresh plus a reset of the traffic counters that the connected cases
                // start.
                header.refreshState();
                ServiceLocator.getTrafficStatistics().resetStatistics();
                break;
            case 15:
            case 1001:
                // Only the header refreshes; msg.obj is not read.
                header.refreshState();
                break;
            case 16:
            case 17:
                header.refreshState();
                list.refreshWifiLists();
                break;
            case 226:
                // msg.obj must be a String and is shown as is.
                header.setSpeed((String) msg.obj);
                break;
            case 229:
                ServiceLocator.getLoginManager().quickLogin2(uiHandler, CommitMessage.QUICKLOGIN);
                break;
            case CommitMessage.QUICKLOGIN:
                // Hands the login answer and its code to the login manager.
                ServiceLocator.getLoginManager().onLoginResponse(msg.obj, msg.what);
                break;
            default:
                break;
        }
    }

    /**
     * getServerPW's answer: the kept password is saved as a server entry and joined through the
     * password dialog's connect path.
     */
    void onServerPassword(String answer) {
        // A parse error, a missing key or a success value other than M_SUCCESSCODE all fall
        // through to the error toast.
        try {
            JSONObject json = new JSONObject(answer);
            if (json.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {
                JSONObject wifi = json.getJSONObject(CommitMessage.M_RETOBJ);
                String ssid = wifi.getString("ssid");
                ServiceLocator.getDatabase().saveServer(ssid, wifi.getString("password"), wifi.getString("bssid"), 0);
                WifiPasswordDialog dialog = ServiceLocator.getPasswordDialog(uiHandler);
                dialog.showDialog(this, ssid, dialog.modeConnect);
                // Returning here is the only way to skip the toast.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(this, R.string.get_server_wifi_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the worker HandlerThread, not the main thread.
     */
    void onWorkerMessage(Message msg) {
        switch (msg.what) {
            case 202:
                try {
                    // msg.obj must be a JSONObject holding titleKey and urlKey; a wrong type or a
                    // missing key is printed and no chooser opens.
                    JSONObject json = (JSONObject) msg.obj;
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_SUBJECT, json.getString(Constants.titleKey));
                    send.putExtra(Intent.EXTRA_TEXT, json.getString(Constants.urlKey));
                    Intent chooser = Intent.createChooser(send, json.getString(Constants.titleKey));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(chooser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                // Shares the download page link with the SSID of the current connection, read when
                // the message is handled.
                ShareSender.sendShare(ServerUrls.downloadPageUrl,
                        ServiceLocator.getAppHelper().getSsid(
                                ServiceLocator.getWifiManagerHelper().getCurrentConnection(this)));
                break;
            default:
                break;
        }
    }
}
