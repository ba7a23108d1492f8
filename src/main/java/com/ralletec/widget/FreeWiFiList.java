/*
 * Shows scanned Wi-Fi networks as a pull-to-refresh list in two sections: networks from
 * getSortedScanResults, which are joined without a password, and networks from
 * getFilteredScanResults, which open a password dialog. bindAdapter must run first: on the first
 * call it builds the hidden header, then it stores the message handler, loads both lists and
 * installs the click and long-press handlers. Touch events drive a state machine through DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING, and each state sets the header's padding,
 * arrow and text. Outcomes go back to the caller as numbered messages on the stored handler.
 */
package com.ralletec.widget;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.adapter.WifiListAdapter;
import com.ralletec.dialog.WifiPasswordDialog;
import com.ralletec.utils.Constants;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.Logger;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.utils.WifiDatabaseHelper;
import com.ralletec.view.RefreshListView;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.lite.R;

import java.util.ArrayList;
import java.util.List;

/*

* 

* 免费WIFI列表

* 

* @文件名：FreeWiFiList.java

* 

*/

public class FreeWiFiList extends RefreshListView implements AbsListView.OnScrollListener {

	/**
	 * Created in bindAdapter on its first call; refreshWifiLists and the refresh task need
	 * bindAdapter to have run first.
	 */
	WifiListAdapter adapter;

	/**
	 * Holds the most recent password dialog, replaced each time a password network is clicked or
	 * chosen from the long-press menu.
	 */
	WifiPasswordDialog connector;

	private LayoutInflater inflater;

	private LinearLayout header;// 列表头部

	private int headerHeight;// 头部高度

	/**
	 * One of the five constants below, starting as DONE in initView; onTouchEvent moves it and
	 * updateHeaderState redraws the header to match.
	 */
	private int state;// 用来保存当前状态
	private final static int RELEASE_To_REFRESH = 0;// 松开刷新状态
	private final static int PULL_To_REFRESH = 1;// 下拉刷新状态
	private final static int REFRESHING = 2;// 正在刷新状态
	private final static int DONE = 3;// 刷新结束
	/**
	 * Touch handling ignores moves and releases in this state, the same as REFRESHING.
	 */
	private final static int LOADING = 4; // 状态

	private ImageView headerArrow;// 箭头
	private ProgressBar headerProgress;// 进度圈
	private TextView headerTips;// 文字
	private RotateAnimation rotateUpAnimation;// 旋转动画，向上转

	private RotateAnimation rotateDownAnimation;// 旋转动画，向下转

	// 鼠标按下时的点,刚下拉时的点
	private int touchStartY;

	/**
	 * Set on entering RELEASE_To_REFRESH, so that dropping back to PULL_To_REFRESH plays the
	 * arrow's downward turn once and then clears it.
	 */
	private boolean readyFlag;// 当前刷新状态，准备刷新/下拉刷新

	private boolean touchActive;// 并且处于touch状态

	/**
	 * Pull gestures are handled only while this is true; onScroll sets it when the header row is
	 * the first visible item.
	 */
	private boolean atTop;// 滚动条是否处于顶部

	/*
	 * 刷新接口
	 */
	private interface RefreshListener {
		public void onRefresh();
	}

	private RefreshListener refreshListener;// 刷新接口

	/**
	 * Read by the click handlers to map a row position to a network, so it must match what the
	 * adapter was given.
	 */
	private List<ScanResult> freeWifis = new ArrayList<ScanResult>();

	private List<ScanResult> pwWifis = new ArrayList<ScanResult>();

	/**
	 * Receives message 15 after a free-network connect, 4 after a blacklist add or a forgotten
	 * network, and 7 from the refresh task.
	 */
	private Handler handler;// 点击消息处理器

	/* 点击了某免费WIFI快捷联网 */
	private class ItemClickHandler implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
			// Row 0 of the ListView is the pull header, so p counts from the first adapter row.
			// With 3 free networks, p 0 and 4 are section titles, p 1 to 3 map to free index 0 to
			// 2, and p 5 maps to password index 0.
			int p = position - 1;// 减去第一行的提示框
			// When the free list is empty, p 0, 1 and 2 are all non-network rows, so password
			// networks start at p 3.
			if (p == 0 || p == freeWifis.size() + 1 || freeWifis.size() == 0 && p == 2)// 这些是标题
				return;
			try {
				if (p < freeWifis.size() + 1) {// 点击连接了免费wifi，不要密码直接连接
					if (null != freeWifis) {
						ScanResult scanResult = freeWifis.get(p - 1);
						// A network whose SSID equals Constants.wifiIdSuffix shows a
						// not-enough-points toast instead of connecting.
						if (scanResult.SSID.equals(Constants.wifiIdSuffix)) {
							// 不足
							Toast.makeText(ServiceLocator.getActivity(), R.string.point_not_enough, Toast.LENGTH_SHORT)
									.show();
						} else {
							ServiceLocator.getWifiManagerHelper().enableWifi(ServiceLocator.getContext());
							if (ServiceLocator.getWifiManagerHelper().connectToSsid(scanResult.SSID,
									ServiceLocator.getContext())) {
								MessageSender.send(handler, 15, "");
							}
						}
					}
				} else if (p > freeWifis.size() + 1) {// 点击了下面需要密码的wifi
					if (freeWifis.size() == 0) {
						if (null != pwWifis) {
							ScanResult result = pwWifis.get(p - freeWifis.size() - 3);
							connector = ServiceLocator.getPasswordDialog(handler);
							connector.showDialogForSsid(ServiceLocator.getContext(), result.SSID);
						}
					} else {
						if (null != pwWifis) {
							ScanResult result = pwWifis.get(p - freeWifis.size() - 2);
							connector = ServiceLocator.getPasswordDialog(handler);
							connector.showDialogForSsid(ServiceLocator.getContext(), result.SSID);
						}
					}
				}
			} catch (Exception e) {
				Logger.log("connect errror e" + e.getMessage());
			}
		}
	}

	// 长按
	private class LongClickHandler implements OnItemLongClickListener {
		public class LongClickDialog extends Dialog {

			public LongClickDialog(Context context, View view, int theme) {
				super(context, theme);
				// 设置显示
				setContentView(R.layout.list_onlong_click);
			}
		}

		/**
		 * Widens the dialog to the screen width before showing it, then fills in its rows.
		 * showManageOptions is true for free networks and false for password networks.
		 */
		private void showLongClickMenu(final View view, final ScanResult result, final boolean showManageOptions) {
			final LongClickDialog dialog = new LongClickDialog(MainActivity.getInstance(), view,
					R.style.inputpasswordCustomDialog);
			Display defaultDisplay = MainActivity.getInstance().getWindowManager().getDefaultDisplay();

			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes(); // 获取对话框当前的参值
			layoutParams.width = defaultDisplay.getWidth(); // 宽度为屏幕宽度
			dialog.getWindow().setAttributes(layoutParams);
			dialog.show();
			populateMenu(dialog, result, showManageOptions);
		}

		/**
		 * Wires each menu row to one action on result.SSID, and each action dismisses the dialog.
		 */
		public void populateMenu(final LongClickDialog diag, final ScanResult result, final boolean showManageOptions) {
			TextView longclicktitle = (TextView) diag.findViewById(R.id.longclicktitle);
			TextView wificonnect = (TextView) diag.findViewById(R.id.connect);
			TextView deletewifipw = (TextView) diag.findViewById(R.id.deletewifipw);
			TextView sharewifi = (TextView) diag.findViewById(R.id.sharewifi);
			if (showManageOptions) {
				deletewifipw.setVisibility(View.VISIBLE);
				sharewifi.setVisibility(View.VISIBLE);
				
			} else {
				deletewifipw.setVisibility(View.GONE);
				sharewifi.setVisibility(View.GONE);
			}

			// This check runs after the showManageOptions branch and overrides it for the share
			// row. The row is hidden when the normalized SSID passes isMidMatch, and shown
			// otherwise, even for password networks.
			if (ServiceLocator.getAppHelper().isMidMatch(ServiceLocator.getAppHelper().normalizeSsid(result.SSID))) {
				sharewifi.setVisibility(View.GONE);
			} else {
				sharewifi.setVisibility(View.VISIBLE);
			}
			TextView addblacklist = (TextView) diag.findViewById(R.id.addblacklist);
			ImageView close = (ImageView) diag.findViewById(R.id.close);
			addblacklist.setOnClickListener(new OnClickListener() {// 加入黑名单

						@Override
						public void onClick(View v) {
							diag.dismiss();
							ServiceLocator.getDatabase().insertBlacklist(result.SSID);
							Toast.makeText(ServiceLocator.getContext(), R.string.addblacklistsuccess, Toast.LENGTH_SHORT).show();
							MessageSender.send(handler, 4, "");
						}
					});
			sharewifi.setOnClickListener(new OnClickListener() {// 分享WIFI密码

						@Override
						public void onClick(View v) {
							diag.dismiss();
							ServiceLocator.getWifiManagerHelper().startSharing(handler, result.SSID);
						}
					});
			close.setOnClickListener(new OnClickListener() {// 取消按钮

						@Override
						public void onClick(View v) {
							diag.dismiss();
						}
					});
			deletewifipw.setOnClickListener(new OnClickListener() {// 删除WIFI密码

						@Override
						public void onClick(View v) {
							// Removing a saved network is only tried from the free-network menu.
							// On success, message 4 lets the caller reload the list; on failure a
							// toast is shown.
							if (showManageOptions) {
								if (ServiceLocator.getWifiManagerHelper().removeNetworkBySsid(
										ServiceLocator.getContext(), result.SSID)) {
									MessageSender.send(handler, 4, "");
								} else {
									Toast.makeText(ServiceLocator.getContext(), R.string.forget_system_network_fail,
											Toast.LENGTH_LONG).show();
								}
							}
							diag.dismiss();
						}
					});
			wificonnect.setOnClickListener(new OnClickListener() {// 连接

						@Override
						public void onClick(View v) {
							// Free networks connect directly, while password networks open the
							// password dialog.
							if (showManageOptions) {
								ServiceLocator.getWifiManagerHelper().connectToSsid(result.SSID,
										ServiceLocator.getContext());
							} else {
								connector = ServiceLocator.getPasswordDialog(handler);
								connector.showDialogForSsid(ServiceLocator.getContext(), result.SSID);
							}
							diag.dismiss();
						}
					});
			longclicktitle.setText(result.SSID);
		}

		/* 长按了某个WIFI请求弹出窗 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
			try {
				// Uses the same position mapping as ItemClickHandler. Title rows return false, so
				// the press is not consumed.
				int p = position - 1;// 减去第一行的提示框
				if (p == 0 || p == freeWifis.size() + 1) {// 这些是标题
					return false;
				} else if (p < freeWifis.size() + 1) {
					final ScanResult result = freeWifis.get(p - 1);
					showLongClickMenu(view, result, true);
					return true;
				} else if (p > freeWifis.size() + 1) {
					if (freeWifis.size() == 0) {
						if (null != pwWifis) {
							ScanResult result = pwWifis.get(p - freeWifis.size() - 3);
							showLongClickMenu(view, result, false);
						}
					} else {
						if (null != pwWifis) {
							ScanResult result = pwWifis.get(p - freeWifis.size() - 2);
							showLongClickMenu(view, result, false);
						}
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}
	}

	/**
	 * Base rectangle for laying out topView; overScrollBy shifts its top and bottom down by the
	 * overscroll offset.
	 */
	private Rect topBounds = new Rect(); // Top View 新位置记录
	private View topView;

	// 主逻辑
	private void initView(Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		header = (LinearLayout) inflater.inflate(R.layout.lv_header, null);
		headerTips = (TextView) header.findViewById(R.id.lvHeaderTipsTv);
		headerArrow = (ImageView) header.findViewById(R.id.lvHeaderArrowIv);
		headerArrow.setMinimumWidth(70);
		headerArrow.setMinimumHeight(50);
		headerProgress = (ProgressBar) header.findViewById(R.id.lvHeaderProgressBar);
		measureHeader(header);
		headerHeight = header.getMeasuredHeight();
		// A negative top padding equal to the measured height hides the header fully; dragging
		// shrinks this padding to reveal it.
		header.setPadding(0, -1 * headerHeight, 0, 0);
		header.invalidate();
		// Added as a non-selectable header, so it takes ListView position 0, which is why the
		// click handlers subtract 1.
		addHeaderView(header, null, false);
		setOnScrollListener(this);

		// Turns the arrow from 0 to -180 degrees about its center over 250 ms. setFillAfter keeps
		// the final angle, so the arrow stays flipped until the reverse animation or
		// clearAnimation runs.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);
		state = DONE;
		atTop = false;
		setonRefreshListener(new RefreshListener() {
			@Override
			public void onRefresh() {
				// The task waits one second off the UI thread and then sends message 7 to the
				// handler. On the UI thread, onPostExecute then redraws the adapter and hides the
				// header.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) { // 会在后台线程中，处理较重的工作
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						MessageSender.send(handler, 7, "");
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {// 运行在UI线程中，在doInBackground()完成后执行
						adapter.notifyDataSetChanged();
						collapseHeader();
					}
				}.execute(null, null, null);
			}

		});
	}

	// 用于测量headview
	private void measureHeader(View childView) {
		ViewGroup.LayoutParams p = childView.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		childView.measure(childWidthSpec, childHeightSpec);
	}

	// 提示内容
	private void updateHeaderState() {
		switch (state) {
		case DONE:
			header.setPadding(0, -1 * headerHeight, 0, 0);
			headerProgress.setVisibility(View.GONE);
			headerArrow.clearAnimation();
			headerArrow.setImageResource(R.drawable.arrow);
			headerTips.setText(R.string.header_hint_normal);
			break;
		case RELEASE_To_REFRESH:
			headerArrow.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.GONE);
			headerTips.setVisibility(View.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.startAnimation(rotateUpAnimation);
			headerTips.setText(R.string.Release_hand_Refresh);
			break;
		case PULL_To_REFRESH:
			headerProgress.setVisibility(View.GONE);
			headerTips.setVisibility(View.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.setVisibility(View.VISIBLE);
			// The downward animation plays only when the pull comes back from RELEASE_To_REFRESH;
			// a fresh pull from DONE keeps the arrow still.
			if (readyFlag) {
				readyFlag = false;
				headerArrow.clearAnimation();
				headerArrow.startAnimation(rotateDownAnimation);
				headerTips.setText(R.string.header_hint_normal);
			} else {
				headerTips.setText(R.string.header_hint_normal);
			}
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			headerProgress.setVisibility(View.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.setVisibility(View.GONE);
			headerTips.setText(R.string.header_Refreshing);
			break;
		}
	}

	// 收起头部
	private void collapseHeader() {
		state = DONE;
		updateHeaderState();
	}

	// 发起刷新
	private void fireRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	// 设置刷新监听器
	private void setonRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Refresh gestures are allowed from the start, before any scroll callback has reported the
		// position.
		atTop = true;
	}

	/**
	 * 去除重复的WIFI
	 * 
	 * @param mWifis
	 * @return
	 */
	public List<ScanResult> removeDuplicates(List<ScanResult> mWifis) {
		if (null != mWifis) {
			for (int i = mWifis.size() - 1; i >= 0; i--) {
				for (int j = 0; j < mWifis.size(); j++) {
					if (mWifis.get(i).SSID.equals(mWifis.get(j).SSID)) {
						if (i == j) { // 比较本身
							continue;
						}
						mWifis.remove(i);
						break;
					}
				}
			}
		}
		return mWifis;
	}

	/**
	 * 更新列表
	 */
	public void refreshWifiLists() {
		// Reloads both lists from a new scan and hands them to the adapter, so the click mapping
		// and the rows stay in step.
		this.freeWifis = getfreeWifiList();
		this.pwWifis = getpwWifiList();
		adapter.setWifiList(freeWifis);
		adapter.setCachedWifiList(pwWifis);
		adapter.notifyDataSetChanged();
	}

	/*
	 * 构造器
	 */
	public FreeWiFiList(Context context) {
		super(context);
	}

	public FreeWiFiList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FreeWiFiList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 绑定适配器
	public void bindAdapter(Handler msgListener) {
		if (null == adapter) {
			initView(ServiceLocator.getContext());
		}
		handler = msgListener;
		freeWifis = getfreeWifiList();
		pwWifis = getpwWifiList();
		// The handler is stored before loading the lists, so the click listeners installed below
		// report to the newest handler.
		if (getAdapter() == null) {
			adapter = new WifiListAdapter(ServiceLocator.getContext(), freeWifis, pwWifis);
			this.setAdapter(adapter);
		} else {
			adapter.setWifiList(freeWifis);
			adapter.setCachedWifiList(pwWifis);
			adapter.notifyDataSetChanged();
		}
		setOnItemClickListener(new ItemClickHandler());
		setOnItemLongClickListener(new LongClickHandler());
	}

	/**
	 * 删除黑名单中的wifi
	 * 
	 * @param mWifis
	 * @return
	 */
	public List<ScanResult> removeBlacklisted(List<ScanResult> mWifis) {
		try {
			Cursor cursor = ServiceLocator.getDatabase().queryTable(WifiDatabaseHelper.blacklistTable);
			while (cursor != null && cursor.moveToNext()) {
				String blackssid = cursor.getString(cursor.getColumnIndex("ssid"));
				for (int i = mWifis.size() - 1; i >= 0; i--) {
					if (mWifis.get(i).SSID.equals(blackssid)) {
						mWifis.remove(i);
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return mWifis;
	}

	/**
	 * Lets the caller show the spinner header without a drag; finishRefreshing hides it again.
	 */
	public void startRefreshing() {
		state = REFRESHING;
		updateHeaderState();
	}

	public void finishRefreshing() {
		state = DONE;
		updateHeaderState();
	}

	// 获取免费列表
	public List<ScanResult> getfreeWifiList() {
		// The scan list is deduplicated and blacklist-filtered in place, and that same list is
		// returned.
		List<ScanResult> result = ServiceLocator.getWifiManagerHelper().getSortedScanResults(ServiceLocator.getContext());
		removeDuplicates(result);
		removeBlacklisted(result);
		return result;
	}

	// 获取需要密码的wifi列表
	public List<ScanResult> getpwWifiList() {
		List<ScanResult> result = ServiceLocator.getWifiManagerHelper().getFilteredScanResults(ServiceLocator.getContext());
		removeDuplicates(result);
		removeBlacklisted(result);
		return result;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position 0 is the pull header, so atTop is true only while the header row is at least
		// partly visible.
		if (firstVisibleItem == 0) {
			atTop = true;
		} else {
			atTop = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull tracking runs only at the top, and super.onTouchEvent is always called so normal
		// scrolling and clicks still work.
		if (atTop) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps the first start point if a move event has already begun tracking.
				if (!touchActive) {
					touchActive = true;
					touchStartY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (state != REFRESHING && state != LOADING) {
					// Letting go before the threshold snaps the header back; letting go past it
					// shows the spinner and fires the refresh.
					if (state == PULL_To_REFRESH) {
						state = DONE;
						updateHeaderState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						updateHeaderState();
						fireRefresh();
					}
				}
				touchActive = false;
				readyFlag = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				// Starts tracking on a move when no down event was recorded at the top, for
				// example when the list scrolled up to the header during the drag.
				if (!touchActive) {
					touchActive = true;
					touchStartY = y;
				}
				// The state checks below form an if chain, not else-if, so a change made in one
				// block is handled by the next block in the same event. For example, a move from
				// DONE becomes PULL_To_REFRESH and gets its padding at once.
				if (state != REFRESHING && touchActive && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {
						// setSelection(0) keeps the list pinned at the header while it is being
						// pulled.
						setSelection(0);
						// Pull distance is divided by 3 (integer division). With headerHeight 60,
						// a 180 px drag reaches 60 and switches to RELEASE_To_REFRESH, and a 90 px
						// drag sets padding to -60 + 30 = -30.
						if (((y - touchStartY) / 3 < headerHeight) && (y - touchStartY) > 0) {
							state = PULL_To_REFRESH;
							updateHeaderState();
						} else if (y - touchStartY <= 0) {
							state = DONE;
							updateHeaderState();
						}
					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						if ((y - touchStartY) / 3 >= headerHeight) {
							state = RELEASE_To_REFRESH;
							readyFlag = true;
							updateHeaderState();
						} else if (y - touchStartY <= 0) {
							state = DONE;
							updateHeaderState();
						}
					}
					if (state == DONE) {
						if (y - touchStartY > 0) {
							state = PULL_To_REFRESH;
							updateHeaderState();
						}
					}
					if (state == PULL_To_REFRESH) {
						header.setPadding(0, -1 * headerHeight + (y - touchStartY) / 3, 0, 0);
					}
					if (state == RELEASE_To_REFRESH) {
						header.setPadding(0, (y - touchStartY) / 3 - headerHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Overscroll allowance in pixels, used when a scroll would pass the bottom edge.
	 */
	int overScrollLimit = 150;

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Picks the vertical overscroll allowance passed to super: overScrollLimit past the bottom
		// limit, 0 past the top limit, and the given maxOverScrollY otherwise.
		int regY = scrollY + deltaY > scrollRangeY + maxOverScrollY ? overScrollLimit
				: scrollY + deltaY < -maxOverScrollY ? 0 : maxOverScrollY;
		// topView moves down by a quarter of the target scroll position, as an absolute value. For
		// example, scrollY -40 and deltaY -20 give an offset of 15.
		float offsetY1 = 0.25f * scrollY + 0.25f * deltaY;
		offsetY1 = Math.abs(offsetY1);
		if (topView != null) {
			topView.layout(topBounds.left, topBounds.top + (int) offsetY1, topBounds.right,
					(int) offsetY1 + topBounds.bottom);
		}

		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, regY,
				isTouchEvent);
	}

	/**
	 * Registers the view that overScrollBy shifts during overscroll; with null, that shifting is
	 * skipped.
	 */
	public void setTopView(View mTopView) {

		topView = mTopView;

	}

}
