/*
 * Turns system WiFi and connectivity broadcasts into numbered messages on the UI handler. Most
 * updates go through updateWifiView, which sends nothing while another app's activity is at the
 * top of the task stack. Connectivity broadcasts are compared with a static last state, so a wifi
 * connect or disconnect is reported only when the state changes. Supplicant changes are checked
 * against the current connection in handleSupplicantState.
 */
package com.ralletec.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServiceLocator;

import java.util.List;

public class SystemWifiStateListener extends BroadcastReceiver {
	/**
	 * Static, so the last state persists across receiver instances in the process. Because it
	 * starts at UNKNOWN, the first broadcast carrying a known state counts as a change.
	 */
	private static NetworkInfo.State lastNetworkState = NetworkInfo.State.UNKNOWN;
	int scanCount=1;

	private void prepareMessage(int state) {
		try {
			Message msg = new Message();
			msg.arg1 = state;
			msg.what = 80;
		} catch (Exception e) {

		}

	}

	/**
	 * Null info sends the code with no payload. Non-null info sends the SSID, but only when
	 * getSsid returns non-null.
	 */
	public void updateWifiView(Context context, int what, WifiInfo netWorkInfo) {
		if (!isInOtherApp(context)) {
			if (netWorkInfo == null) {
				MessageSender.send(ServiceLocator.getUiHandler(), what, null);
			} else {
				String ssid = ServiceLocator.getAppHelper().getSsid(
						netWorkInfo);
				Logger.log("BroadcastReceiver ==============sendMessageUpdateview + ssid:"
						+ netWorkInfo.getSSID());
				if (ssid != null) {
					// The raw getSSID value is sent; the getSsid result only decides whether
					// anything is sent.
					MessageSender.send(ServiceLocator.getUiHandler(), what,
							netWorkInfo.getSSID());
				}
			}
		}
	}

	/**
	 * Returns early when getSsid gives null, so no supplicant state is reported for that
	 * network, not even a disconnect.
	 */
	public void handleSupplicantState(Context context, Intent intent) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo netWorkInfo = wifiManager.getConnectionInfo();
		SupplicantState state = netWorkInfo.getSupplicantState();
		String ssid = ServiceLocator.getAppHelper().getSsid(netWorkInfo);

		if (ssid == null) {
			Logger.log("BroadcastReceiver  is inactive wifi");
			return;
		}
		if (state == SupplicantState.DISCONNECTED) {
			// Defaults to 0 when the extra is absent. Only the value 1,
			// WifiManager.ERROR_AUTHENTICATING, leads to message 6 below.
			int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
			prepareMessage(1);
			if (!isInOtherApp(context)) {
				ServiceLocator.getWifiManagerHelper().startScan(ServiceLocator.getContext());
				// A disconnect sends 1003 and then 14 with the same connection info.
				updateWifiView(context, 1003, netWorkInfo);
				updateWifiView(context, 14, netWorkInfo);

				Logger.log("BroadcastReceiver DISCONNECTED i" + supplicantError);
			}
			if (!isInOtherApp(context) && supplicantError == 1 && netWorkInfo != null) {
				MessageSender.send(ServiceLocator.getUiHandler(), 6,
						netWorkInfo);
			}

		} else if (state == SupplicantState.DORMANT ||
				state == SupplicantState.COMPLETED
				|| state == SupplicantState.INVALID
				|| state == SupplicantState.UNINITIALIZED) {

		} else {
			// Every other supplicant state, such as scanning, associating or the handshakes, is
			// reported as 1001.
			updateWifiView(context, 1001, netWorkInfo);
		}

		Logger.log("BroadcastReceiver ==============str = " + state
				+ ",ssid = " + netWorkInfo.getSSID());

	}

	public boolean isInOtherApp(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; an empty list is treated as this app being in front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ActivityManager.RunningTaskInfo topTask = tasks.get(0);
			String packageName = topTask.topActivity.getPackageName();

			Logger.log("BroadcastReceiver ==============packageName = "
					+ packageName + ", curcontext = " + context.getPackageName());

			if (!packageName.equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("BroadcastReceiver =" + intent.getAction());
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					-1);
			Logger.log("BroadcastReceiver wifi state = " + state
					+ ",WifiManager.WIFI_STATE_ENABLED="
					+ WifiManager.WIFI_STATE_ENABLED);

			switch (state) {
			case WifiManager.WIFI_STATE_DISABLED:
				prepareMessage(1);
				updateWifiView(context, 16, null);
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				updateWifiView(context, 17, null);
				break;
			}

		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent
				.getAction())) {
		      // scanCount starts at 1 and is incremented after the test. The first update
		      // therefore comes on the fifth scan broadcast, and every fourth after that, because
		      // the reset to 1 is followed by the increment to 2.
		      if(scanCount%5==0){
			    updateWifiView(context, 13, null);
			    scanCount=1;
				}
		      scanCount++;
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
				.getAction())
				|| WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(intent
						.getAction())) {

		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
				.getAction())) {
			NetworkInfo netWorkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Only a change from the stored state is acted on, and the state is saved before the
			// type check, so a change on another network type also updates it. For example, a
			// repeated wifi CONNECTED broadcast is ignored.
			if (netWorkInfo.getState() != lastNetworkState) {
				lastNetworkState = netWorkInfo.getState();
				if (netWorkInfo.getState() == NetworkInfo.State.CONNECTED
						&& netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

					prepareMessage(0);
					Logger.log("BroadcastReceiver = wifi connected");
					updateWifiView(context, 1002, wifiInfo);

					updateWifiView(context, 12, wifiInfo);
					// Analytics is sent only when the connection happens while another app is in
					// front; the two view updates above are skipped in that case.
					if (isInOtherApp(context)) {
						Logger.log("connected system");
						ServiceLocator.sendAnalyticsEvent("Analytics",
								"WifiShareLauncherAndBackgroundRun", "Analytics");
					}
				} else if (netWorkInfo.getState() == NetworkInfo.State.DISCONNECTED
						&& netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

					prepareMessage(1);
					// Message 60 goes straight to the UI handler, so unlike updateWifiView it is
					// sent even while another app is on top.
					MessageSender.send(
							ServiceLocator.getUiHandler(),
							60,
							null);

					Logger.log("BroadcastReceiver = wifi disconnected");
				}
			}
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent
				.getAction())) {
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent
				.getAction())) {
			// The error code is read here only for the log; handleSupplicantState reads it again
			// for its own check.
			int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);

			Logger.log("BroadcastReceiver ss = " + supplicantError);
			handleSupplicantState(context, intent);
		}

	}
}
