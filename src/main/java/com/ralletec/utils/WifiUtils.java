/*
 * Wraps WifiManager and ConnectivityManager calls to scan, configure, connect and disconnect wifi,
 * switch mobile data and query connectivity. Most public methods first store the system service
 * from the passed Context in the wifiManager or connectivityManager field. findConfiguredNetwork
 * reads that field without setting it, so it relies on its callers having set it. Names in
 * WifiConfiguration are kept in double quotes, so lookups wrap a plain name in quotes while scan
 * SSIDs are compared bare. Hotspot and mobile-data calls go through reflection, and their failures
 * are only printed.
 */
package com.ralletec.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralletec.dialog.WifiPasswordDialog;
import com.ralletec.wifishareV2.lite.R;

import java.lang.reflect.Method;
import java.util.List;

/** Helpers around WifiManager and ConnectivityManager.
 * 
 */
public class WifiUtils {

	/**
	 * These three codes are the security types the configuration builders handle; getSecurityType
	 * can also return 6, 7 or 8, and no builder branch sets security fields for those.
	 */
	public static int TYPE_OPEN = 0;
	public static int TYPE_WEP = 1;
	public static int TYPE_PSK = 2;
	WifiManager wifiManager;
	ConnectivityManager connectivityManager;

	/**
	 * Looks up the given SSID among the networks returned from WifiManager.getConfiguredNetworks().
	 * 
	 * @param SSID SSID of the network to test
	 * @return the already configured network or null if unconfigured
	 */
	private WifiConfiguration findConfiguredNetwork(String SSID) {
		// Only createConfiguration and getOrCreateConfiguration call this, and each assigns
		// wifiManager just before. The first configured entry whose quoted SSID matches wins, and
		// a null list or no match gives null.
		List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();

		if (networkList != null) {
			for (WifiConfiguration config : networkList) {
				if (config.SSID.equals("\"" + SSID + "\"")) {
					return config;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Adds a network for the scanned SSID matching the given one.
	 * @param ssid
	 * @param password
	 * @return the new network id or -1
	 */
	public int addNetworkForSsid(Context context, String ssid, String password){
	   	// Every scan result whose SSID, without quotes, equals ssid is tried in list order,
	   	// because one name can appear for several access points. The first addNetwork call that
	   	// returns an id other than -1 ends the loop; -1 comes back if no add succeeds or nothing
	   	// matches.
	   	List<ScanResult> scanresults = scanNetworks(context);  		
  		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
  		int netId = -1;
  		for(int i=0;i<scanresults.size();i++){	 				
			ScanResult item = scanresults.get(i);
			if(item.SSID.replace("\"", "").equals(ssid)){
            	Log.i("AddWifiConfig", "equals");  					            	
            	int securityType = getSecurityType(item);
            	// getOrCreateConfiguration returns an already saved network unchanged, so the
            	// password only applies to SSIDs that are not configured yet.
            	WifiConfiguration config = getOrCreateConfiguration(context, item.SSID, password, securityType);
        		netId = wifiManager.addNetwork(config);
        		if (netId != -1) {       
        			return netId;
        		}
        	}
  		}
  		return netId;
	}
	
	/**
	 * To find a network id among configured networks.
	 * 
	 * @param ssid
	 * @param configredList
	 * @return
	 */
	public int findNetworkId(String ssid , List<WifiConfiguration> configredList){
		// Example: ssid "Cafe" matches the configured SSID "\"Cafe\"" and returns its networkId;
		// the first match wins, and a null list or no match yields -1.
		int networkId = -1;
		if(configredList != null){
			for(int k=0; k<configredList.size();k++){
				if(configredList.get(k).SSID.equals("\""+ssid+"\"")){
					networkId = configredList.get(k).networkId;
					break;
				}
			}
		}
		return networkId;
	}

	/**
	 * Create a wifi config object.
	 * @param SSID
	 * @param password
	 * @param type
	 * @return
	 */
	public WifiConfiguration createConfiguration(Context context, String SSID, String password, int type ) {
		Logger.log("SSID = "+SSID + "## Type = " + type);
		// Only builds the configuration and leaves adding it to the caller, as connectToSsid does
		// through addAndEnableNetwork. Any saved network with this SSID is still removed right
		// away, even if the new configuration is never added.
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();

		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		config.SSID = "\"" + SSID + "\"";

		WifiConfiguration tempConfig = findConfiguredNetwork(SSID);
		if (tempConfig != null) {
			wifiManager.removeNetwork(tempConfig.networkId);
		}

		if (type == TYPE_OPEN){ // WIFICIPHER_NOPASS

			// An open network uses key management NONE with an empty quoted WEP key at index 0.
			config.wepKeys[0] = "\"\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;

		}else if (type == TYPE_WEP) { //WIFICIPHER_WEP

			// For WEP the password is stored in quotes, as an ASCII key, with shared-key auth and
			// all four group ciphers allowed; hiddenSSID makes the device probe for the name even
			// when it is not broadcast.
			config.hiddenSSID = true;
			config.wepKeys[0] = "\""+ password +"\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;

		} else if(type == TYPE_PSK) { // WIFICIPHER_WPA

			// For WPA-PSK the passphrase is stored in quotes, and both TKIP and CCMP are allowed
			// as group and pairwise ciphers.
			config.preSharedKey = "\""+ password +"\""; 
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);				
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK); // For WPA

			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

			config.status = WifiConfiguration.Status.ENABLED;
		}
		// A type outside the three codes comes back with only the SSID set.
		return config;
	}
	
	/**
	  * Check by reflection whether the wifi hotspot is on.
	  */
	 private static boolean isWifiApOn(WifiManager wifiManager) {
	        // isWifiApEnabled is looked up by reflection at runtime; any failure in the lookup or
	        // the call is printed and read as the hotspot being off.
	        try {
	            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
	            method.setAccessible(true);
	            return (Boolean) method.invoke(wifiManager);
	        } catch (NoSuchMethodException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return false;
	    }

	    private void closeWifiAp(WifiManager wifiManager) {
	        if (isWifiApOn(wifiManager)) {
	            try {
	                // The current hotspot configuration is read back and passed, with false, to
	                // setWifiApEnabled, whose signature takes a configuration; every failure is
	                // only printed and leaves the hotspot as it was.
	                Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
	                method.setAccessible(true);
	                WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
	                Method method2 = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
	                method2.invoke(wifiManager, config, false);
	            } catch (NoSuchMethodException e) {
	                e.printStackTrace();
	            } catch (IllegalArgumentException e) {
	                e.printStackTrace();
	            } catch (IllegalAccessException e) {
	                e.printStackTrace();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	 /**
	  * Invokes a boolean setter of ConnectivityManager by reflection.
	  * @param enabled
	  */
	 public void invokeConnectivitySetter(Context context, String name,boolean enabled) {
		 connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 Class connectivityManagerClass = connectivityManager.getClass();
		 Class[] argClasses = new Class[1];
		 argClasses[0] = boolean.class;
		 try {
			 // name is resolved on the runtime class with one boolean parameter, e.g.
			 // setMobileDataEnabled from switchMobileData; any exception, including a missing
			 // method, is printed and the call then has no effect.
			 Method method = connectivityManagerClass.getMethod(name, argClasses);
			 method.invoke(connectivityManager,enabled);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	 
	 /**
	  * Invokes a boolean getter of ConnectivityManager by reflection.
	  * @param methodName
	  */
	 public boolean invokeConnectivityBoolean(Context context, String methodName) {
		 connectivityManager = 
				 (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 Class connectivityManagerClass = connectivityManager.getClass();	       
		 Boolean mode = false;
		 try {           
			 // A null parameter-type array finds a method with no arguments; if the lookup or the
			 // call fails, false is returned.
			 Method method = connectivityManagerClass.getMethod(methodName, null);
			 mode = (Boolean) method.invoke(connectivityManager, null);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return mode;
	 }
	 
	 /**
	  * Start sharing, and try to commit info as owner.
	  * 如果本地有密码直接连接提交上报，并提醒正在共享，否则弹出密码框
	  * @param mHandler
	  * @param ssid
	  */
	 public void startSharing(Handler mHandler, String ssid) {
			try {
				// The unquoted name is used for the database lookup, the reconnect, setMid and the
				// password dialog alike.
				final String plainSsid = ssid.replace("\"", "");				
				Cursor cursor = ServiceLocator.getDatabase().queryBySsid(WifiDatabaseHelper.sharewifiInfoTable, plainSsid);
				if(cursor != null && cursor.getCount() !=0){
					//有本地密码先断开，稍后重连
					ServiceLocator.getWifiManagerHelper().disconnectWifi(
							ServiceLocator.getContext());
 					// new Handler() binds to the calling thread's Looper, so this needs a thread
 					// that has one. connectToSsid does nothing while the current SSID equals the
 					// target, so the disconnect above has to come first.
 					new Handler().postDelayed(new Runnable() {
 						public void run() {
							ServiceLocator.getWifiManagerHelper().connectToSsid(plainSsid,ServiceLocator.getContext());
 						}
 					}, 1000);
 					Toast.makeText(ServiceLocator.getContext(), R.string.sharing, Toast.LENGTH_LONG).show();
 					ServiceLocator.getAppHelper().setMid(true,plainSsid);
				}else{
					// With no stored row, the password dialog opens in its hidden mode and
					// receives mHandler; any exception anywhere in this method is swallowed.
					WifiPasswordDialog dialog = new WifiPasswordDialog(mHandler);
					dialog.showDialog(ServiceLocator.getContext(),plainSsid, dialog.modeHidden);
				}
				cursor.close();
			} catch (Exception e) {
			}
		}
	 
	 /**
	  * To check network if is available or not.
	  */
	 public boolean isNetworkAvailable(Context context) {
		 // A null context, no active network, or an active network that reports itself unavailable
		 // all give false.
		 if (context != null) {
			 NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.
					 getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			 if (activeNetworkInfo != null) {
				 return activeNetworkInfo.isAvailable();
			 }
		 }
		 return false;
	 }
	 
	 /**
	  * To connect a wifi network by its network ID.
	  */
	 public boolean enableNetworkById(Context context, int networkId) {
		 boolean enable = false;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
		// The id must belong to a configured network. enableNetwork with true also disables every
		// other saved network, and success sends an analytics event. An unknown id returns false
		// without calling enableNetwork.
		for (int i = 0; wifiConfigurationList != null && i < wifiConfigurationList.size() ; i++) {
			if(wifiConfigurationList.get(i).networkId == networkId) {
				enable = wifiManager.enableNetwork(networkId, true);	
				if(enable){
					ServiceLocator.sendAnalyticsEvent("Analytics", "connect_wifi", "Analytics");
				}
				break;
			}
		}
		return enable;
	}
	 
	/**
	  * To add and enable wifi configuration.
	  */
	 public boolean addAndEnableNetwork(Context context, WifiConfiguration config) {
		 wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		 int netId = wifiManager.addNetwork(config);
		 // Unlike enableNetworkById, disableOthers is false here, so other saved networks stay
		 // enabled; the result reflects only enableNetwork, not whether a connection is made.
		 boolean enable = wifiManager.enableNetwork(netId, false);
		 if (enable) {
				ServiceLocator.sendAnalyticsEvent("Analytics", "connect_wifi", "Analytics");
		}
		return enable;
	 }
	 
	 /**
	  * To check if is connected public wifi network.
	  */
	 public boolean isConnectedToOpenNetwork(Context context, WifiInfo wifiInfo) {
		 boolean isOpenWifi = false;
		 List<ScanResult> scanResults = scanNetworks(context);
		 ScanResult matched = null;
		 // The current SSID from getSsid is compared with each normalized scan SSID, and the first
		 // match is kept; if the current network is missing from the scan, the answer is false.
		 if (scanResults!=null && wifiInfo!=null && wifiInfo.getSSID()!=null) {
			 for (int i = 0; i < scanResults.size(); i++) {
				 String currentSsid = ServiceLocator.getAppHelper().getSsid(wifiInfo);
				 String compare = ServiceLocator.getAppHelper().normalizeSsid(scanResults.get(i).SSID);
				 if (currentSsid != null && compare != null &&
						 currentSsid.equals(compare)) {
					 matched = scanResults.get(i);
					 break;
				 }
			 }
			 if(matched != null) {
				 String capabilities = matched.capabilities;
				 // Open means the capabilities are non-empty and contain neither WPA nor WEP in
				 // either case: "[ESS]" is open, "[WPA2-PSK-CCMP][ESS]" is not, and an empty
				 // string is not.
				 if(!TextUtils.isEmpty(capabilities) && 
							!capabilities.contains("WPA") && !capabilities.contains("wpa")
							&& !capabilities.contains("WEP") && !capabilities.contains("wep"))
				{
					isOpenWifi = true;
				}
		 	}
		 }
		 return isOpenWifi;
	 }
	 
	 /**
	  * To remove/clean configured network.
	  */
	 public boolean removeNetworkBySsid(Context context, String ssid){
		 wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		 // If the SSID is not configured, findNetworkId returns -1 and that value is passed to
		 // removeNetwork. saveConfiguration runs only after a successful removal, and its result
		 // becomes the return value.
		 int netid = findNetworkId(ssid, wifiManager.getConfiguredNetworks());
		 boolean isDeleted = wifiManager.removeNetwork(netid);
		 if (isDeleted) {
			 isDeleted = wifiManager.saveConfiguration();
		 }
		 return isDeleted;
	 }
	 
	 
	 /**
		 * To switch mobile data stat
		 * Enable / Disable
		 */
		public boolean switchMobileData(Context context,boolean mode) {
			boolean current = invokeConnectivityBoolean(context,"getMobileDataEnabled");				
			// The setter runs only when the state has to change, and the return value is the state
			// before the call. Example: with data on and mode false, the setter turns data off and
			// true is returned.
			if (current == (!mode)) {
				invokeConnectivitySetter(context,"setMobileDataEnabled", mode);
			}
			return current;

		}
		
		public boolean isOpenNetwork(ScanResult item){
			boolean isOpenWifi = false;
			if(item != null){
				String capabilities = item.capabilities;
				// Same capability test as isConnectedToOpenNetwork; a null item gives false.
				if(!TextUtils.isEmpty(capabilities) && 
							!capabilities.contains("WPA") && !capabilities.contains("wpa")
							&& !capabilities.contains("WEP") && !capabilities.contains("wep"))
				{
					isOpenWifi = true;
				}
			}
			return isOpenWifi;
			
		}
		
		/**
		 * Connect to the SSID, without password.
		 * If the SSID is not configured yet, an open wifi config is created for it.
		 * @param SSID
		 * @return
		 */
		public boolean connectToSsid(String SSID ,Context context){
			// Returns false when the current SSID, without its quotes, is SSID.
			boolean isConnected = false;
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> configredList = wifiManager.getConfiguredNetworks();
			if(getCurrentSsid(context)!=null && getCurrentSsid(context).replace("\"", "").equals(SSID)){
				//if is aleady connected to the target wifi.
				isConnected = false;
			}else{
				// A saved network is enabled with disableOthers true. Otherwise an open
				// configuration is built and added through ServiceLocator's WifiManagerHelper,
				// with ServiceLocator's context rather than the parameter, so an unknown SSID is
				// joined as password-less.
				if(findNetworkId(SSID, configredList) != -1 ){								
					boolean ret = wifiManager.enableNetwork(findNetworkId(SSID, configredList), true);
					Logger.log("ret == " + ret);	
					if (ret) {
						isConnected = true;
						ServiceLocator.sendAnalyticsEvent("Analytics", "connect_wifi", "Analytics");
					}
				}else{
					WifiConfiguration wifiConfig = createConfiguration(
							ServiceLocator.getContext(), SSID, null, WifiUtils.TYPE_OPEN);
					if (ServiceLocator.getWifiManagerHelper().addAndEnableNetwork(
							ServiceLocator.getContext(), wifiConfig)) {
						isConnected = true;
					}else {
						isConnected = false;
					}
				}
			}
			return isConnected;
		}
		
	 /**
	   * Get Security type for the given SSID.
	   * @param ScanResult
	   * @return
	   */
	 public int getSecurityType(ScanResult ScanResult) {
			// The order matters because the substrings overlap: "WAPI-PSK" also contains "PSK", so
			// WAPI is tested first, and WEP is tested before PSK. Example: "[WPA2-PSK-CCMP][ESS]"
			// gives TYPE_PSK (2) and "[ESS]" gives TYPE_OPEN (0).
			return (ScanResult.capabilities.contains("WAPI-PSK") ? 6 :
				   (ScanResult.capabilities.contains("WAPI-CERT") ? 7 :
				   (ScanResult.capabilities.contains("WEP") ? WifiUtils.TYPE_WEP :
				   (ScanResult.capabilities.contains("PSK") ? WifiUtils.TYPE_PSK :
				   (ScanResult.capabilities.contains("EAP") ? 8 : WifiUtils.TYPE_OPEN) ))));
	}
	 
	 /**
		* Create a new {@link WifiConfiguration} based on input parameters. A previously configured network
		* with the same SSID is returned as it is.
		*/
	 public WifiConfiguration getOrCreateConfiguration(Context context, String SSID, String password, int type) {
			Logger.log("SSID = "+SSID + "## Type = " + type);
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration config = new WifiConfiguration();

			config.allowedAuthAlgorithms.clear();
			config.allowedGroupCiphers.clear();
			config.allowedKeyManagement.clear();
			config.allowedPairwiseCiphers.clear();
			config.allowedProtocols.clear();

			config.SSID = "\"" + SSID + "\"";

			// Unlike createConfiguration, nothing is removed here, and for an SSID that is already
			// configured the password and type arguments are ignored.
			WifiConfiguration tempConfig = findConfiguredNetwork(SSID);
			if (tempConfig == null) {

				if (type == TYPE_OPEN){ // WIFICIPHER_NOPASS

					config.wepKeys[0] = "\"\"";
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					config.wepTxKeyIndex = 0;

				}else if (type == TYPE_WEP) { //WIFICIPHER_WEP

					config.hiddenSSID = true;
					config.wepKeys[0] = "\""+ password +"\"";
					config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					config.wepTxKeyIndex = 0;
				}else if(type == TYPE_PSK) { // WIFICIPHER_WPA

					config.preSharedKey = "\""+ password +"\""; 
					config.hiddenSSID = true;
					config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);				
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK); // For WPA

					config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

					config.status = WifiConfiguration.Status.ENABLED;
				}
				
				return config;
			}
			else {
				return tempConfig;
			}
		}
	 
	 /**
	  * Check for any mobile data connectivity.
	  */
	 public boolean isMobileNetwork(Context context) {
		 if (context != null) {
			 ConnectivityManager connectivityManager = 
					 (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
			 // Only an active network of TYPE_MOBILE counts; a null context or no active network
			 // gives false.
			 if ((ni!=null) && (ni.getType() == ConnectivityManager.TYPE_MOBILE))
				 return true;
		 }
		 return false;
	 }
	 
	 /**
	  * To enable wifi service.
	  */
	 public void enableWifi(Context context){
		 wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);		
		 if(!wifiManager.isWifiEnabled()){
			 // turn off the hotspot first
			 closeWifiAp(wifiManager);
			 wifiManager.setWifiEnabled(true);
		 }
	 }
	 
	 /**
	  * To check wifi service is enable or not.
	  */
	 public boolean isWifiEnabled(Context context){
		 boolean stat = false;
		 wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		 stat = wifiManager.isWifiEnabled();		
		 return stat;
	 }
	 
	 /**
	  * To disable wifi service.
	  */
	 public void disableWifi(Context context){
		 wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		 if(wifiManager.isWifiEnabled()){
			 wifiManager.setWifiEnabled(false);
		 }
	 }
	 
	 /**
	  * To get the wifi service state.
	  */
	 public int getWifiState(Context context){
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			return wifiManager.getWifiState();
	 }
	 
	 /**
	  * To get network connecting status.
	  * @param context
	  * @return
	  */
	 public boolean isWifiConnected(Context context){
			 wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			 ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		     boolean isConnect = false;
		 	 NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();
			 // Both an active wifi network and a current connection whose SSID getSsid returns as
			 // non-null are needed; if either is missing the result is false and a failure line is
			 // logged.
			 if(mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI 
					 && ServiceLocator.getAppHelper().getSsid(getCurrentConnection(context)) != null){
				 isConnect = true;
				 Logger.log("getWifiState = ok");
			 }else{
				 isConnect = false;
				 Logger.log("getWifiState = fail");
			 }			 
			 return isConnect;			 		 	
	 }
	 
	 /**
	  * To Scan all networks(WifiId , open wifi, configured wifi etc)
	  * @param context
	  * @return
	  */
	 public List<ScanResult> scanNetworks(Context context){
		 wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		 // startScan only requests a scan, and getScanResults returns the latest completed
		 // results, which can come from before this request.
		 wifiManager.startScan();
		 return wifiManager.getScanResults();
	 }
	 
	 /**
	  * Gets current wifi connection if it has an active one.
	  * context Context of the current activity
	  * @return WifiInfo if connection is active. Otherwise null.
	  */
	 public WifiInfo getCurrentConnection(Context context) {
		 WifiInfo currentWifiInfo = null;
		 try {
			wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			currentWifiInfo = wifiManager.getConnectionInfo();	
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// If reading the connection info throws, or if there is no SSID or the SSID is "0x" or a
		// single space, null is returned; getCurrentNetworkId and getCurrentSsid turn that into -1
		// and null.
		if(currentWifiInfo == null ||
				currentWifiInfo.getSSID() == null || 
				currentWifiInfo.getSSID().equals("0x")||
				currentWifiInfo.getSSID().equals(" ")){
			return null;
		}else{    	
			return currentWifiInfo;
		}  
	}
	 
	 /**
	  * To check if current connection has an active one.
	  * @param context
	  * @return
	  */
	 public boolean isWifiNetworkActive(Context context) {
			ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();
			 // Checks only that the active network is wifi; unlike isWifiConnected, it does not
			 // look at the SSID.
			 if (null != mNetworkInfo && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				 return true;
			 }
			 return false;		 
	}
	 
	 /**
	  * To disconnect Wifi connection.
	  * @param context
	  */
	 public void disconnectWifi(Context context){
			Logger.log("wifi api disconnectWifi");
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// The current network is disabled before the disconnect, so it is not rejoined on its
			// own; with no current connection, only disconnect runs.
			int netID = getCurrentNetworkId(context);
				if (netID != -1) {
					wifiManager.disableNetwork(netID);
				}				
			wifiManager.disconnect();
	}
	 
	/**
	  * The active network, or null when there is none.
	  */
	public NetworkInfo getActiveNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public void startScan(Context context){
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.startScan();
	}
	 
	 /**
	  * To get current connected network id.
	  */
	 public int getCurrentNetworkId(Context context) {
			 WifiInfo info = getCurrentConnection(context);
		    	// Returns -1, as WifiInfo does, when there is no current connection.
		    	return (info == null) ? -1 : info.getNetworkId();
	}
	 
	/**
	  * Gets current wifi connected ssid.
	  */
	 public String getCurrentSsid(Context context) {
			 WifiInfo info = getCurrentConnection(context);
		    	// The SSID comes back as WifiInfo gives it, often in quotes, which is why callers
		    	// such as connectToSsid and getSortedScanResults strip them.
		    	return (info == null) ? null : info.getSSID();			  
	}
	 
	/**
	  * Get latest scan results exclude the SSIDs configured before and open networks.
	  * @return ScanResults filtered to remove networks that have already been configured.
	  */
	 public List<ScanResult> getFilteredScanResults(Context context) {
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);	    
		List<WifiConfiguration> configredList = wifiManager.getConfiguredNetworks();
		List<ScanResult> mscanResults = scanNetworks(context);
		if(mscanResults == null){
			return null;
		}else{
			// Walking backward lets remove(i) run without skipping an element. Configured, open
			// and blank entries are dropped, so a scan of [A saved, B open, C WPA, blank] leaves
			// [C].
			for (int i = mscanResults.size()-1; i >= 0; i--) {
				if (findNetworkId(mscanResults.get(i).SSID, configredList) != -1 ||
						isOpenNetwork(mscanResults.get(i))) {
					mscanResults.remove(i);
				}else if(mscanResults.get(i).SSID.equals("")||
						mscanResults.get(i).SSID.equals(" ")){
					mscanResults.remove(i);
				}
			}    	   
			return mscanResults;
		}
	}
	 
	/**
	  * Get scan results of configured or open networks, without the current one,
	  * sorted by "wifiIDSuffix first"
	  * @return
	  */
	 public List<ScanResult> getSortedScanResults(Context context) {					
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);	    
		List<WifiConfiguration> configredList = wifiManager.getConfiguredNetworks();
		List<ScanResult> mscanResults = scanNetworks(context);
		String currentSsid = getCurrentSsid(context);
		if(currentSsid != null){
			currentSsid = currentSsid.replace("\"", "");
		}
		if(mscanResults == null){
			return null;
		}else{
			// An entry is kept only if it is configured or open, is not the current SSID (compared
			// without quotes) and is not blank; the list is changed in place by the same backward
			// walk.
			for (int i = mscanResults.size()-1; i >= 0; i--) {			
				if ((findNetworkId(mscanResults.get(i).SSID, configredList) == -1 &&
						!isOpenNetwork(mscanResults.get(i))) ||
						mscanResults.get(i).SSID.equals(currentSsid)) {
					mscanResults.remove(i);
				}else if(mscanResults.get(i).SSID.equals("")||
						mscanResults.get(i).SSID.equals(" ")){
					mscanResults.remove(i);
				}
			}
			// Only the first entry equal to Constants.wifiIdSuffix is swapped into index 0, and
			// the old first entry takes its slot: [A, B, W, C] becomes [W, B, A, C], and the other
			// entries keep their places.
			for (int i = 0; i < mscanResults.size(); i++) {
				if (mscanResults.get(i).SSID.equals(Constants.wifiIdSuffix)) {
					if(i != 0){
						ScanResult temp = mscanResults.get(0);
						mscanResults.set(0, mscanResults.get(i));
						mscanResults.set(i, temp);
					}					
					break;
				}
			}
			return mscanResults;
		}
	}
}
