/*
 * Holds app-wide constants and shared mutable state: storage paths under external storage, key
 * strings for intents, prefs and JSON, fixed durations, and a few static fields that other classes
 * read and write at runtime. Every path derives from externalDir, so all of them resolve once,
 * when the class is first loaded.
 */
package com.ralletec.utils;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	public final static String externalDir =  Environment.getExternalStorageDirectory().getPath();
	
	public final static String rootDir = externalDir+"/ralletec";

	/**
	 * Unlike the other directory paths here, this one ends with a slash and is not final, so code
	 * that appends a file name to it needs no extra separator.
	 */
	public static String adCacheDir = rootDir+"/.ad/";
	
	public final static String debugDir = rootDir+"/debug";
	
	public final static String picDir =  rootDir+"/.pic";
	
	public static String urlKey = "url";
	
	public static String titleKey = "title";
	
	public static String backKey = "back";
	
	public static String showMenuKey = "showMenu";
	
	public static String srcKey = "src";
	
	public static String macKey = "mac";
	
	public static String ssidKey = "ssid";
	
	public static String adsKey = "ADS";

	public static String authKey = "YOUR_AUTH_KEY";
	
	public static String wifiIdSuffix = "@wifi.id";
	
	public static int port = 40004;
	
	public static String eventMessageKey = "event_message";
	
	public static String wifiConnectFlagKey = "connect_wifiid_flag";
	public static String activityKey = "activity";
	public static String allEventKey = "all_event";
	public static String showGiftBagKey = "show_geft_bag";
	public static String showGiftBagMessageKey = "show_geft_bag_message";
	
	
	
	public static String amountKey = "amount";
	
	
	public static String shopAdImgPathKey = "shopAdImgPath";
	public static String shopLogoKey = "shopLogo";
	
	public static String shopAdTitleKey = "ShopAdTitle";
	
  
    public static String isDefaultKey = "isDefault";
    
    public static String shopAdUrlKey = "ShopAdUrl"; 
    public static String shopAdIdKey = "ShopAdId"; 
    
    public static  String[] amountOptions = new String[] {"5000" ,"10000","20000","50000","100000","500000"};

    public static String shopAdUrlPref="shop_ad_u";
    
	public static String updateApkTimeKey = "updateapk_time";
	
	public static String describeKey = "describe";
	
	public static String mainMaskKey = "main_mask";
	
	public static String shopMenuKey = "shop_menu";
	
	public static String parentKey = "parent";
	
	public static String menuUrlKey = "menuUrl";
	public static String menuIdKey = "menuId";
	public static String menuNameKey = "menuName";
	
	public static String adStatusKey = "adStatus";
	public static String expireTimeKey = "expireTime";
	
	public static String adLanguageKey = "adLanguage";
	
	public static String appRunningKey = "appRunning";
	
	public static String eventMessageText="eventMessage";
	
	/**
	 * Modes and levels each run from 1 to 3 as plain ints; they are not final, so any caller can
	 * reassign them.
	 */
	public static int modeFirst = 1,modeSecond=2,modeThird = 3;

	public static int levelFirst = 1,levelSecond=2,levelThird=3;
	
	/**
	 * Both maps are plain static HashMaps shared by the whole process and are not synchronized, so
	 * concurrent writers need their own locking.
	 */
	public static Map<String,String> paramMap  = new HashMap<String,String>();
	
	public static HashMap<String, String> dataMap = new HashMap<String, String>();
	public static Boolean loggedFlag = false;
	
	/**
	 * 1800000 ms = 30 min × 60 s × 1000 ms.
	 */
	final public static Long halfHourMillis =1800000L;
	
	
	/**
	 * 72000000 ms = 20 h × 3600 s × 1000 ms.
	 */
	final public static Long twentyHoursMillis =72000000L;
	
	/**
	 * 86400000 ms = 24 h × 3600 s × 1000 ms.
	 */
	final public static Long dayMillis = 86400000L;
	public static int retryCount=0;
	
	public static String pendingValue;
	
	/**
	 * cachedValue starts null and changes only through this setter.
	 */
	public static void setCachedValue(String val) {
		cachedValue = val;
	}

	public static String getCachedValue() {
		return cachedValue;
	}
	
	private static String cachedValue = null;
	
	public static boolean enabled=true;
	
}
