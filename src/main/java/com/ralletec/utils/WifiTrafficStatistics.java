/*
 * Measures data used while the device is on the network whose SSID equals Constants.wifiIdSuffix,
 * and adds it to per-month database totals. startTracking takes a byte baseline and, for the M_MD
 * or M_HYPER channel read from preferences, starts a Timer that calls recordTraffic every period.
 * The growth of each sample over preTraffic goes through addTimedTraffic and addStatistics, and
 * dealStatistics then acts on the new total. The timer thread and other callers share preTraffic,
 * curTraffic and statisticsType.
 */
package com.ralletec.utils;

import android.database.Cursor;
import android.net.wifi.WifiInfo;

import java.util.Timer;
import java.util.TimerTask;

/** Tracks traffic used on the wifiIdSuffix network and stores it per SSID and type.
 * 
 */
public class WifiTrafficStatistics {
	
	final public String statisticsKey = "statistics";
	final public String logTag = "WifiIDStatistics";
	public TimerTask trafficTimerTask;
	Long preTraffic;
	Long curTraffic;
	Long usedTraffic;
	String statisticsType = null;
	String targetSsid = Constants.wifiIdSuffix;
	/**
	 * An M_MD total is reported only above mdThreshold plus mdMargin, which is 300,000,000 bytes,
	 * and an M_HYPER total above hyperThreshold disconnects wifi.
	 */
	Long hyperThreshold = 500000000L;//500M
	Long mdThreshold =200000000L;//200M
	Long mdMargin = 100000000L;//100M
	public Timer timer = null;
	/**
	 * initialDelay and period are in milliseconds for Timer.schedule, so the first sample comes 30
	 * seconds after startTimer and later samples follow every 30 seconds.
	 */
	public long initialDelay = 30000;
	public long period = 30000;
	
	/**
	 * Overwrites this month's M_MD total for targetSsid with mdThreshold, so the amount
	 * dealStatistics reports (the total minus mdThreshold) starts again from zero.
	 */
	public void uploadMdStatistics(){
		Logger.log(logTag+"updateMDStatistics = ");
		String month = ServiceLocator.getAppHelper().getMonth();
		ServiceLocator.getDatabase().updateStatistics( targetSsid,
				CommitMessage.M_MD, mdThreshold,month);
	}
	
	
	public void dealStatistics(String type, Long traffic){
		Logger.log(logTag+"dealStatistics operators = "+type +",traffic="+traffic);
		if(type.equals(CommitMessage.M_MD)){
			// Example: a total of 350,000,000 bytes is above 300,000,000 and is sent as
			// (350,000,000 − 200,000,000) / 1000 = 150000, but only when a user mid exists and the
			// current SSID is still targetSsid.
			if(traffic >(mdThreshold + mdMargin)){
				String user = ServiceLocator.getLoginManager().getUserMid();
				WifiInfo info = ServiceLocator.getWifiManagerHelper().getCurrentConnection(ServiceLocator.getContext());
				String ssid = ServiceLocator.getAppHelper().getSsid(info);
				if(user != null && ssid != null && ssid.equals(targetSsid)){
					ServiceLocator.getCommitMessage().commitUsedWiFiWInfo(
							ServiceLocator.getUiHandler(), type, user, targetSsid,
							info.getBSSID(), String.valueOf((traffic - mdThreshold) / 1000),
							227);
				}
			}
		}else if(type.equals(CommitMessage.M_HYPER)){
			if(traffic >(hyperThreshold)){
				// The disconnect is repeated on every update that leaves the total above
				// hyperThreshold.
				ServiceLocator.getWifiManagerHelper().disconnectWifi(ServiceLocator.getContext());
			}
		}			
	}
	
	/**
	 * Totals are keyed by SSID, type and the current month. The first sample only inserts a row,
	 * so thresholds are checked only on later updates.
	 */
	public void addStatistics(String ssid,String type, Long traffic){
		String month = ServiceLocator.getAppHelper().getMonth();
		Cursor _cursor = ServiceLocator.getDatabase().queryStatistics(ssid, type,month);
		Long current = System.currentTimeMillis();		
		if(_cursor.getCount() == 0){
            ServiceLocator.getDatabase().insertStatistics(
            		ssid, type, traffic,current,month);
		}else{  
		    _cursor.moveToFirst();	
	   		Long ssiditem = _cursor.getLong(
	   				_cursor.getColumnIndex(statisticsKey));
	   		Logger.log(logTag+" addWifiIDStatistics ssiditem = "+ssiditem +
	   				",traffic ="+traffic);
	        Long statistics = ssiditem + traffic;
	        ServiceLocator.getDatabase().updateStatistics(ssid, type, statistics,month);	
	        dealStatistics(type, statistics);
		}
		_cursor.close();			
	}
	
	public void addTimedTraffic(String ssid,String type, Long preTraffic,Long curTraffic){
			// A zero baseline, as left by resetStatistics, skips the sample, so the bytes counted
			// before tracking began are never added to a total.
			if(preTraffic != 0){
				usedTraffic = curTraffic - preTraffic;
				Logger.log(logTag+" addWifiIDStatistics type = "+usedTraffic);
				addStatistics(ssid, type, usedTraffic);
			}	
	}
	public void startTracking(){
		WifiInfo info = ServiceLocator.getWifiManagerHelper().getCurrentConnection(ServiceLocator.getContext());
		String ssid = ServiceLocator.getAppHelper().normalizeSsid(info.getSSID());
		if(ssid != null && ssid.equals(targetSsid)){
			preTraffic = new TrafficUsage().getTrafficBytes();
			statisticsType = ServiceLocator.getPrefs().getString(CommitMessage.M_PUBLIC_WIFI_CHANNEL);
			Logger.log(logTag+" start type = "+statisticsType +",preTraffic="+preTraffic);
			if(statisticsType != null && (statisticsType.equals(CommitMessage.M_MD) || 
					statisticsType.equals(CommitMessage.M_HYPER))){				
				startTimer();
			}			
		}		
	}
	
	public void recordTraffic(){
		WifiInfo info = ServiceLocator.getWifiManagerHelper().getCurrentConnection(ServiceLocator.getContext());
		String ssid = ServiceLocator.getAppHelper().getSsid(info);
		if(ssid != null && ssid.equals(targetSsid)){
			curTraffic = new TrafficUsage().getTrafficBytes();
			if(statisticsType == null){
				statisticsType = ServiceLocator.getPrefs().getString(CommitMessage.M_PUBLIC_WIFI_CHANNEL);
			}
			if (statisticsType != null){
				Logger.log(logTag+" ssid = "+ssid + ",pertraffic = "+preTraffic+
						",curTraffic = "+curTraffic+"usedTraffic ="+(curTraffic - preTraffic));
				// Only growth is recorded, and it moves the baseline. With preTraffic 0 and
				// curTraffic 1000, nothing is added but preTraffic becomes 1000; a later reading
				// of 1500 then adds 500.
				if(curTraffic - preTraffic >0){
					addTimedTraffic(ssid, statisticsType, preTraffic, curTraffic);
					preTraffic = curTraffic;
				}
			}			
		}else{
			// Leaving targetSsid stops sampling, and sampling resumes only through another
			// startTimer call.
			stopTimer();
		}
	}
	
	/**
	 * Zeroing preTraffic makes the next sample only set a baseline, and clearing statisticsType
	 * makes recordTraffic read the channel from preferences again.
	 */
	public void resetStatistics(){
		preTraffic = 0L;
		curTraffic = 0L;
		statisticsType = null;
		stopTimer();
	}
	
	/**
	 * The Timer is created lazily and a task is scheduled only when none exists, so repeated calls
	 * never add a second sampler; recordTraffic then runs on the Timer's background thread.
	 */
	public synchronized void startTimer(){
		if(timer == null){
			timer = new Timer();
		}
		if(trafficTimerTask == null) {
			Logger.log(logTag+" startADTimer");
			trafficTimerTask = new TimerTask() {		
				@Override
				public void run() {
					Logger.log(logTag+" count");
					recordTraffic();  				
				}
			};								
			timer.schedule(trafficTimerTask, initialDelay,period);
		}	
	}
	
	/**
	 * Both references are cleared because a cancelled java.util.Timer cannot schedule again;
	 * startTimer then builds a new Timer.
	 */
	public synchronized void stopTimer(){
		Logger.log(logTag+" stopTimer");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (trafficTimerTask != null) {
			trafficTimerTask.cancel();
			trafficTimerTask = null;
		}
	}

}
