/*
 * Displays the current Wi-Fi connection in a header view containing the network name, a state
 * icon, a progress bar, share and disconnect buttons, a speed line and an ad banner. Most updates
 * go through refreshState, which reads the current connection from ServiceLocator and switches
 * between connected, connecting and disconnected displays. Along the way it starts or stops the
 * speed monitor and times how long a connection attempt lasts. The measured speed is cached in
 * Constants, so a later refresh can show it without running a new test. Button clicks either share
 * the network, send a worker message, or open a disconnect confirmation.
 */
package com.ralletec.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralletec.dialog.ConnectRetryDialog;
import com.ralletec.dialog.WifiPasswordDialog;
import com.ralletec.utils.Constants;
import com.ralletec.utils.DisconnectDialog;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.utils.WifiDatabaseHelper;
import com.ralletec.wifishareV2.lite.R;

/**
 * WIFI连接信息标题栏定制
 * 
 */
public class FreeApListViewHeader
		extends LinearLayout
		implements View.OnClickListener, ViewSwitcher.ViewFactory {

	ViewGroup contentView;
	private TextView apNameView;
	private ImageView connectStateView;
	private ProgressBar connectingProgress;
	private TextView shareButton;
	private TextView disconnectButton;
	private TextView speedView;

	private LinearLayout haswifiLayout;

	private Context appContext;

	private Handler handler = null;
	static int shareMode = 1;
	private String activityTag = "activity";
	/**
	 * Static, so all header instances share it; a value of zero means no connection attempt is
	 * currently being timed.
	 */
	private static Long connectStartTime = 0l;

	/**
	 * Created the first time a connection attempt has been running for more than 30 seconds. A new
	 * dialog is only made while this field is null.
	 */
	ConnectRetryDialog connectTimeoutChecker;

	/**
	 * This constructor inflates the header and keeps the context used for string resources in
	 * refreshState and setSpeed.
	 */
	public FreeApListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.appContext = context;
		addView(createHeaderView());

	}

	public FreeApListViewHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始取控件
	 */
	private ViewGroup createHeaderView() {
		// The layout is inflated without attaching it to this view, because the constructor adds
		// the returned view itself with addView.
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.ap_listview_header, this, false);

		haswifiLayout = (LinearLayout) contentView.findViewById(R.id.haswifi);
		shareButton = (TextView) contentView.findViewById(R.id.share);
		connectStateView = (ImageView) contentView
				.findViewById(R.id.connect_state);
		connectingProgress = (ProgressBar) contentView
				.findViewById(R.id.connecting_state);
		apNameView = (TextView) contentView.findViewById(R.id.ap_name);
		shareButton.setOnClickListener(this);
		speedView = (TextView) contentView.findViewById(R.id.speed);
		disconnectButton = (TextView) contentView.findViewById(R.id.disconnect);
		disconnectButton.setOnClickListener(this);
		AdView wifiListFooterAdview = (AdView) contentView.findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		wifiListFooterAdview.loadAd(adRequest);

		// Only onAdLoaded changes anything visible, showing the banner once an ad arrives; the
		// other callbacks only log.
		wifiListFooterAdview.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Logger.log("ad load online onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Logger.log("ad load online onAdFailedToLoad =" + errorCode);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				Logger.log("ad load online onAdLeftApplication");
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				wifiListFooterAdview.setVisibility(View.VISIBLE);
				Logger.log("ad load online onAdLoaded");
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Logger.log("ad load online onAdOpened");
			}
		});

		return contentView;

	}

	/**
	 * Once the start time is back to zero, the next trackConnectingTime call begins a fresh
	 * timing.
	 */
	public void resetConnectTime() {
		connectStartTime = 0l;
	}

	public void onWifiConnectionInfo(WifiInfo conn, String wifiName, String state) {
		if (Logger.isDebugEnabled()) {
			if (wifiName.contains(Constants.wifiIdSuffix)) {

			}
		}
	}

	/**
	 * The handler argument is ignored; this simply redraws from the current connection.
	 */
	public void refreshFromHandler(Handler handler) {
		refreshState();
	}

	/**
	 * 分享指定SSID的WIFI
	 * 
	 * @param ssid
	 */
	public void shareWifi(Handler handler, String ssid) {
		// Quotes are stripped and the SSID is looked up in both the share table and the server
		// list table. If neither table has a row, or each has exactly one row, a hidden-mode
		// password dialog is shown. Otherwise the network is shared, but only when it is the
		// current connection. Any exception is caught and printed, so callers never see it.
		try {
			String ssidChecked = ssid.replace("\"", "");
			Cursor wifiInfoCursor = ServiceLocator.getDatabase().queryBySsid(
					WifiDatabaseHelper.sharewifiInfoTable, ssidChecked);
			Cursor hiddenwifiInfoCursor = ServiceLocator.getDatabase().queryTableBySsid(
					WifiDatabaseHelper.serverListTable, ssidChecked);
			if ((wifiInfoCursor != null && wifiInfoCursor.getCount() != 0)
					|| (hiddenwifiInfoCursor != null && hiddenwifiInfoCursor.getCount() != 0)) {
				// For example, two share rows and one server row fail this test and fall through
				// to sharing, while one row in each table opens the dialog.
				if (wifiInfoCursor != null && wifiInfoCursor.getCount() == 1
						&& (hiddenwifiInfoCursor != null && hiddenwifiInfoCursor.getCount() == 1)) {
					WifiPasswordDialog gd = new WifiPasswordDialog(
							ServiceLocator.getUiHandler());
					gd.showDialog(ServiceLocator.getContext(), ssidChecked,
							gd.modeHidden);
				} else {
					// When the share table has no row, the server list cursor is used for the
					// commit instead, so the commit always gets a cursor with rows.
					if (wifiInfoCursor == null || wifiInfoCursor.getCount() == 0) {
						if (wifiInfoCursor != null)
							wifiInfoCursor.close();
						wifiInfoCursor = hiddenwifiInfoCursor;
					}
					Toast.makeText(ServiceLocator.getContext(),
							R.string.sharing, Toast.LENGTH_LONG).show();
					WifiInfo conn = ServiceLocator.getWifiManagerHelper().getCurrentConnection(
							ServiceLocator.getContext());
					// Both sides are normalized, because the SSID reported by WifiInfo may still
					// carry quotes.
					if (ServiceLocator.getAppHelper().normalizeSsid(ssid)
							.equals(ServiceLocator.getAppHelper().normalizeSsid(conn.getSSID()))) {
						ServiceLocator.getCommitMessage().shareWifiCommit(
								ServiceLocator.getUiHandler(), wifiInfoCursor, conn);
					} else {
						Toast.makeText(ServiceLocator.getContext(),
								R.string.share_error, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				WifiPasswordDialog gd = new WifiPasswordDialog(
						ServiceLocator.getUiHandler());
				gd.showDialog(ServiceLocator.getContext(), ssidChecked,
						gd.modeHidden);
			}
			// After the fallback above, both may be the server list cursor.
			wifiInfoCursor.close();
			hiddenwifiInfoCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only names containing the suffix are timed. Example: the first call records the start time.
	 * A call 35 seconds later, with no dialog made yet, shows the retry dialog and restarts the
	 * timing. A call more than 60 seconds in restarts the timing without a dialog. Any other name
	 * clears the start time.
	 */
	public void trackConnectingTime(String wifiName) {
		if (wifiName.contains(Constants.wifiIdSuffix)) {
			if (connectStartTime == 0l) {
				connectStartTime = System.currentTimeMillis();
			}
			Logger.log("connecting time = "
					+ (System.currentTimeMillis() - connectStartTime));
			Long currentSpendTime = System.currentTimeMillis()
					- connectStartTime;
			if (currentSpendTime > 60000) {
				resetConnectTime();
			} else if (currentSpendTime > 30000 && connectTimeoutChecker == null) {
				connectTimeoutChecker = new ConnectRetryDialog(
						ServiceLocator.getContext(), Constants.wifiIdSuffix);
				connectTimeoutChecker.show();
				resetConnectTime();
			}
		} else {
			connectStartTime = 0l;
		}
	}

	public void onDisplayChanged(boolean isVisible) {
		refreshState();
	}

	/**
	 * Turns mobile data off only when the close_gprs preference is set; it defaults to false.
	 */
	public void closeGprsIfNeeded() {
		if (ServiceLocator.getPrefs().getBoolean("close_gprs", false)) {
			ServiceLocator.getWifiManagerHelper().switchMobileData(
					ServiceLocator.getContext(), false);
		}
	}

	/**
	 * A null SSID leads to the disconnected display. A known SSID shows either the connected
	 * display, when Wi-Fi reports connected, or the connecting display with progress and timing.
	 * Exceptions are printed rather than thrown.
	 */
	public void refreshState() {
		try {
			if (appContext == null) {
				appContext = ServiceLocator.getContext();
			}
			WifiInfo conn = ServiceLocator.getWifiManagerHelper().getCurrentConnection(
					ServiceLocator.getContext());

			String wifiName = ServiceLocator.getAppHelper().getSsid(
					conn);
			if (wifiName != null) {
				setdisplay(true);
				if (ServiceLocator.getWifiManagerHelper().isWifiConnected(
						ServiceLocator.getContext())) {
					onWifiConnectionInfo(conn, wifiName, "connected");
					shareButton.setVisibility(View.VISIBLE);
					disconnectButton.setVisibility(View.VISIBLE);

					String connectedDesc = appContext.getResources()
							.getString(R.string.connect_pre)
							+ " "
							+ wifiName;

					apNameView.setText(connectedDesc);
					Logger.log("wifi state connected");

					connectStateView.setVisibility(View.GONE);
					connectingProgress.setVisibility(View.GONE);
					updateShareButton();

					// 清理状态
					resetConnectTime();
					closeGprsIfNeeded();
					// resetSpeed clears the cached value on every connecting or disconnected pass.
					// The first connected refresh after either of those therefore starts a new
					// test, and later refreshes reuse the cached result.
					if (Constants.getCachedValue() == null) {
						ServiceLocator.getSpeedMonitor(ServiceLocator.getContext())
								.startSpeedTest();
					} else {
						ServiceLocator.getSpeedMonitor(ServiceLocator.getContext())
								.stop();
						setSpeed(Constants.getCachedValue());
					}
				} else {

					shareButton.setVisibility(View.GONE);
					disconnectButton.setVisibility(View.GONE);

					connectStateView.setVisibility(View.GONE);
					connectingProgress.setVisibility(View.VISIBLE);

					String connectingDesc = appContext.getResources()
							.getString(R.string.connecting_pre) + " " + wifiName;
					apNameView.setText(connectingDesc);
					Logger.log("wifi state connecting =" + wifiName);
					onWifiConnectionInfo(conn, wifiName, "connecting");
					speedView.setText("");

					// While connecting, the speed cache is cleared and downloading is stopped, so
					// no old speed survives into the next connection.
					trackConnectingTime(wifiName);
					resetSpeed();
					ServiceLocator.getSpeedMonitor(ServiceLocator.getContext())
							.stopDownloading();
				}
			} else {
				setdisplay(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the cache here is what makes the next connected refresh start a new speed test.
	 */
	public void resetSpeed() {
		Constants.setCachedValue(null);
		if (speedView != null) {
			speedView.setText("");
		}
		ServiceLocator.getSpeedMonitor(ServiceLocator.getContext()).stop();
	}

	public void showDisconnected() {
		shareButton.setVisibility(View.GONE);
		disconnectButton.setVisibility(View.GONE);
		connectingProgress.setVisibility(View.GONE);
		connectStateView.setVisibility(View.VISIBLE);
		apNameView.setText(R.string.disconnect_context);
		resetSpeed();
	}

	/**
	 * The button text depends on isMidMatch for the current SSID, matching the two branches that
	 * onClick takes for this same button.
	 */
	public void updateShareButton() {
		if (ServiceLocator.getAppHelper().isMidMatch(ServiceLocator.getAppHelper().getSsid(
				ServiceLocator.getWifiManagerHelper().getCurrentConnection(ServiceLocator.getContext())))) {
			shareButton.setText(R.string.labby);
		} else {
			shareButton.setText(R.string.share);
		}
	}

	/**
	 * Supplies the views for a ViewSwitcher: a white 16sp TextView, centered vertically inside a
	 * FrameLayout.
	 */
	@Override
	public View makeView() {
		TextView t = new TextView(ServiceLocator.getContext());
		t.setTextSize(16);
		t.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		t.setLayoutParams(lp);
		return t;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.winer_message: {
			MessageSender.send(ServiceLocator.getWorkerHandler(),
					5, null);
			break;
		}
		case R.id.share: {
			WifiInfo conn = ServiceLocator.getWifiManagerHelper().getCurrentConnection(
					ServiceLocator.getContext());
			// For networks that match isMidMatch, message 5 goes to the worker handler instead of
			// the network being shared, the same message the winer_message case sends.
			if (ServiceLocator.getAppHelper().isMidMatch(
					ServiceLocator.getAppHelper().getSsid(conn))) {
				MessageSender.send(ServiceLocator.getWorkerHandler(),
						5, null);
			} else {
				conn = ServiceLocator.getWifiManagerHelper().getCurrentConnection(
						ServiceLocator.getContext());
				if (conn != null && conn.getSSID() != null) {
					// Quotes are removed before shareWifi is called; the SSID is compared there
					// against the normalized current connection.
					shareWifi(handler, conn.getSSID().replace("\"", ""));
				} else {
					Toast.makeText(ServiceLocator.getContext(),
							R.string.share_error, Toast.LENGTH_SHORT).show();
				}
			}
			// The analytics event is sent on every share click, whichever branch ran.
			ServiceLocator.sendAnalyticsEvent("Analytics",
					"onclicksharewifi", "Analytics");
			break;
		}
		case R.id.disconnect: {
			ServiceLocator.sendAnalyticsEvent("Analytics",
					"onclickdisablewifi", "Analytics");
			DisconnectDialog dialog = new DisconnectDialog(
					ServiceLocator.getContext());
			dialog.setListener(disconnectListener);
			dialog.show();
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * The speed is cached and shown, prefixed by the speed string resource, only while Wi-Fi is
	 * connected; otherwise the line is cleared and the cache is left unchanged.
	 */
	public void setSpeed(String speed) {
		if (ServiceLocator.getWifiManagerHelper().isWifiConnected(
				appContext)) {
			if (speedView != null) {
				Constants.setCachedValue(speed);
				String speedTitle = appContext.getResources().getString(
						R.string.speed);
				speedView.setText(speedTitle + speed);
			}
		} else {
			if (speedView != null) {
				speedView.setText("");
			}
		}
	}

	/**
	 * Passing false also switches the content to the disconnected display through
	 * showDisconnected.
	 */
	public void setdisplay(boolean display) {
		if (haswifiLayout != null) {
			if (display) {
				haswifiLayout.setVisibility(View.VISIBLE);
			} else {
				haswifiLayout.setVisibility(View.VISIBLE);
				Logger.log("wifi state disconnect");
				showDisconnected();
			}
		}
	}

	/**
	 * After the user confirms, Wi-Fi is disconnected, message 60 is sent to the UI handler, and
	 * the header switches to the disconnected display.
	 */
	DisconnectDialog.OnConfirmListener disconnectListener = new DisconnectDialog.OnConfirmListener() {
		@Override
		public void onConfirm() {
			ServiceLocator.getWifiManagerHelper().disconnectWifi(ServiceLocator.getContext());
			MessageSender.send(ServiceLocator.getUiHandler(),
					60, null);
			setdisplay(false);
		}
	};
}
