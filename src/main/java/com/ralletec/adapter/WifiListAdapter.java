/*
 * Feeds a ListView of Wi-Fi networks from one row layout that holds four row kinds and shows only
 * one per position: a header with a refresh control, the scan results, a request row, then the
 * cached networks. getCount and getView share one position scheme that changes when the scan list
 * is empty, so the two must change together. A refresh click switches the header to a progress
 * bar. A background thread then posts to the adapter's handler two seconds later, which restores
 * the button and redraws. Both lists are held by reference and replaced through the setters.
 */
package com.ralletec.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralletec.dialog.NormalDialog;
import com.ralletec.utils.Constants;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.wifishareV2.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the header and request-row buttons; onClick tells them apart
 * by view id.
 */
public class WifiListAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * Scan results, bound to the rows right after the header; getCount and getView replace null
     * with an empty list.
     */
    private List<ScanResult> wifiList = new ArrayList<ScanResult>();
    /**
     * Networks shown after the request row; each maps to a row by its offset from the end of the
     * scan block.
     */
    private List<ScanResult> cachedWifiList=new ArrayList<>();
    /**
     * state decides whether bindHeader shows the refresh button or the progress bar; onClick sets
     * STATE_REFRESHING and the handler restores STATE_NORMAL.
     */
    private int STATE_NORMAL=0,STATE_REFRESHING =1,state =STATE_NORMAL;
    final int itemTypeCount=1;
    Context context;
    /**
     * Keeps both lists as given rather than copying them, so the caller's later changes appear on
     * the next redraw.
     */
    public WifiListAdapter(Context context, List<ScanResult> wifiList,List<ScanResult> cachedList) {
        this.inflater = LayoutInflater.from(context);
        this.wifiList = wifiList;
        this.cachedWifiList =cachedList;
        this.context=context;
    }

    public void resetState() {
        state =STATE_NORMAL;
    }
    /**
     * Swaps the list without notifying observers, so the ListView keeps its old rows until
     * notifyDataSetChanged runs.
     */
    public void setWifiList(List<ScanResult> wifiList) {
        this.wifiList = wifiList;
    }

    //绑定头部
    public void bindHeader(ViewHolder holder) {
        String freeWifiText = ServiceLocator.getContext().getResources().getString(R.string.free_wifi);
        // A missing "seasonStatus" pref counts as true.
        boolean seasonStatus = ServiceLocator.getPrefs().getBoolean("seasonStatus", true);

        if (seasonStatus) {
            holder.honorIcon.setVisibility(View.VISIBLE);
            holder.honorIcon.setOnClickListener(this);
        } else {
            holder.honorIcon.setVisibility(View.GONE);
        }
        // The refresh listener is attached only while the button is visible; during a refresh the
        // progress bar takes its place.
        if(this.state ==STATE_NORMAL) {
            holder.refreshButton.setVisibility(View.VISIBLE);
            holder.refreshProgress.setVisibility(View.GONE);
            holder.refreshButton.setOnClickListener(this);
        } else if(this.state ==STATE_REFRESHING) {
            holder.refreshButton.setVisibility(View.GONE);
            holder.refreshProgress.setVisibility(View.VISIBLE);
        }
        holder.headerTitle.setText(freeWifiText);
    }

    /**
     * position is already a list index, since getView passes the row position minus one for the
     * header.
     */
    public void bindScanItem(ViewHolder holder, final int position) {
        holder.ssidText.setText(wifiList.get(position).SSID);
        Logger.log("ssid =" +wifiList.get(position).SSID +", free level = "+wifiList.get(position).level);
        int level = wifiList.get(position).level;
        // Only the network whose SSID equals Constants.wifiIdSuffix gets the logo, the login
        // manager's volume text and the more button. Other rows hide all three and clear the
        // signal text, which a recycled view may still carry.
        if (wifiList.get(position).SSID.equals(Constants.wifiIdSuffix)) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.icon_wifiidlogo_tb);
            String volumeText = ServiceLocator.getLoginManager().getVolumeText();
            holder.ssidSubText.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.ssidSubText.setText(volumeText);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            setSignalIcon(holder, level);
        } else {
            holder.iconView.setVisibility(View.GONE);
            holder.signalText.setText("");
            holder.ssidSubText.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
            setSignalIcon(holder, level);
        }

    }

    /**
     * Sleeps two seconds off the main thread, then sends code 1 to handler so the state reset and
     * redraw happen on the handler's thread. An interrupt skips the message and leaves the header
     * in the refreshing state.
     */
    public void startRefresh() {
        new Thread () {
            @Override
            public void run() {
                try {
                    Thread.sleep(2 * 1000);
                    MessageSender.send(handler,1,"");
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }
        }.start();
    }

    /**
     * Bound to the looper of the thread that builds the adapter; code 1 resets state and redraws,
     * and other codes are ignored.
     */
    public Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.log("handlemessage "+msg.what);
            switch (msg.what) {
                case 1:
                    resetState();
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sets the request row's subtitle and routes its button to onClick, which opens the password
     * question dialog.
     */
    public void bindRequestRow(ViewHolder holder) {

        holder.headerSubtitle.setText(R.string.password_wifi);
        holder.requestButton.setOnClickListener(this);

    }

    /**
     * Maps the signal level in dBm to one of three backgrounds: -50 and above, -51 to -80, or
     * below -80. For example, -65 takes id_default2.
     */
    public void setSignalIcon(ViewHolder holder, int level) {
        if (level >=-50) {
            holder.signalText.setBackgroundResource(R.drawable.id_default0);
        } else if (level < -50 && level >= -80) {
            holder.signalText.setBackgroundResource(R.drawable.id_default2);
        } else {
            holder.signalText.setBackgroundResource(R.drawable.id_default1);
        }
    }

    public void setCachedWifiList(List<ScanResult> cachedList) {
        this.cachedWifiList =cachedList;
    }
    /**
     * Clears the logo, more button and texts that a recycled scan row may have left, and picks the
     * lock icon by the same -50/-80 thresholds as setSignalIcon.
     */
    public void bindCachedItem(ViewHolder holder, int position) {
        holder.ssidText.setText(cachedWifiList.get(position).SSID);
        holder.iconView.setVisibility(View.GONE);
        holder.signalText.setText("");
        holder.moreButton.setVisibility(View.GONE);
        holder.ssidSubText.setText("");
        int level = cachedWifiList.get(position).level;
        if (level >= -50) {
            holder.signalText.setBackgroundResource(R.drawable.lock_wifi_signal_icon3);
        } else if (level < -50 && level >= -80) {
            holder.signalText.setBackgroundResource(R.drawable.lock_wifi_signal_icon2);
        } else {
            holder.signalText.setBackgroundResource(R.drawable.lock_wifi_signal_icon1);
        }
    }

    /**
     * Counts header, n scans, request row and m cached rows, plus the placeholder when n is 0. For
     * example, n=3 and m=2 give 7, while n=0 and m=2 give 5.
     */
    @Override
    public int getCount() {
        if(wifiList==null)
            wifiList =new ArrayList<>();
        if(cachedWifiList==null)
        {
            cachedWifiList =new ArrayList<>();
        }

        int headercount = 1;
        int requestrowcount = 1;
        int scanRowCount=wifiList.size()+headercount;
        int cacheRowCount= cachedWifiList.size()+requestrowcount;
        int count=scanRowCount+cacheRowCount;
        // one extra row for the empty-scan placeholder
        if(wifiList.size()==0)
            count+=1;
        return count;
    }

    /**
     * Rows are not backed by objects, since getView reads the lists directly, so this method and
     * getItemId return constants.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every row uses the same layout, so any recycled view fits any position; the holder stored in
     * the view's tag caches the lookups.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(wifiList ==null)
            wifiList =new ArrayList<>();
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.layout_wifi_list,null);
            holder.headerTitle= (TextView)convertView.findViewById(R.id.tv_lhf_header);
            holder.headerSubtitle=(TextView)convertView.findViewById(R.id.tv_lhf_header2);
            holder.ssidText = (TextView)convertView.findViewById(R.id.listap_name);
            holder.ssidSubText=(TextView)convertView.findViewById(R.id.wifi_strong3);
            holder.moreButton=(TextView)convertView.findViewById(R.id.getmore);
            holder.signalText=(TextView)convertView.findViewById(R.id.wifi_strong);
            holder.iconView= (ImageView)convertView.findViewById(R.id.listap_icon);
            holder.requestButton=(ImageView)convertView.findViewById(R.id.wifi_list_request);
            holder.refreshButton =(ImageView)convertView.findViewById(R.id.refreshWifi);
            holder.refreshProgress=(ProgressBar)convertView.findViewById(R.id.refreshWifiProgress);
            holder.honorIcon=(ImageView)convertView.findViewById(R.id.honor_icon);
            holder.headerRow=(RelativeLayout)convertView.findViewById(R.id.wifiList01);
            holder.requestRow=(RelativeLayout)convertView.findViewById(R.id.wifiList03);
            holder.scanRow=(LinearLayout)convertView.findViewById(R.id.wifiList02);
            holder.moreRow=(LinearLayout)convertView.findViewById(R.id.wifiList04);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // All four row kinds are hidden first, so a recycled view shows only the kind chosen
        // below.
        holder.headerRow.setVisibility(View.GONE);
        holder.requestRow.setVisibility(View.GONE);
        holder.scanRow.setVisibility(View.GONE);
        holder.moreRow.setVisibility(View.GONE);
        if(position==0)
        {
            holder.headerRow.setVisibility(View.VISIBLE);
            bindHeader(holder);
        }
        else if(wifiList.size()==0&&position==1)
        {
            // The empty-scan placeholder row is shown with nothing bound to it.
            holder.scanRow.setVisibility(View.VISIBLE);
        }
        else if (position==wifiList.size()+1||(wifiList.size()==0&&position==2))
        {
            // With n scans the request row sits right after them at position n+1, or at position 2
            // when there are no scans.
            holder.requestRow.setVisibility(View.VISIBLE);
            bindRequestRow(holder);
        }
        else {
            // With no scans the cached block starts at position 3 (header, placeholder, request),
            // so position 3 maps to cached index 0.
            if(position > wifiList.size()+1&&wifiList.size()==0) {
                holder.moreRow.setVisibility(View.VISIBLE);
                bindCachedItem(holder, position - 3);
            }
            else if(position> wifiList.size()+1)
            {
                holder.moreRow.setVisibility(View.VISIBLE);
                // The cached block starts at n+2; with n=3, position 5 maps to cached index 0.
                bindCachedItem(holder, position-2- wifiList.size());
            }
            else
            {
                holder.moreRow.setVisibility(View.VISIBLE);
                // Positions 1 to n are scan rows, shifted by one for the header.
                bindScanItem(holder, position - 1);

            }

        }

        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout headerRow;
        RelativeLayout requestRow;
        LinearLayout scanRow;
        LinearLayout moreRow;
        TextView headerTitle;
        TextView headerSubtitle;
        TextView ssidText;
        TextView ssidSubText;
        TextView moreButton;
        TextView signalText;
        ImageView iconView;
        ImageView requestButton;
        ImageView refreshButton;
        ProgressBar refreshProgress;
        ImageView honorIcon;
    }

    /**
     * Refresh redraws the header into its progress state, sends code 7 to the UI handler and
     * schedules the reset. The request button opens a message dialog, and other ids do nothing
     * here.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.refreshWifi:
                state = STATE_REFRESHING;
                notifyDataSetChanged();
                MessageSender.send(ServiceLocator.getUiHandler(), 7, "");
                startRefresh();
                break;
            case R.id.wifi_list_request:

                NormalDialog normalDialog=new NormalDialog(context);
                normalDialog.setMessage(R.string.password_question);
                normalDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * A null observer is skipped, since DataSetObservable throws when asked to unregister null.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
