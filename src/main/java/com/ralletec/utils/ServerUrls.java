/*
 * Holds the app's server endpoints, storage paths and ad-conversion settings as mutable public
 * static strings. buildConversionUrl joins the conversion fields with app, OS and SDK strings
 * taken from AppHelper into a single GET URL.
 */
package com.ralletec.utils;

import android.content.Context;
import android.os.Environment;

public class ServerUrls {
    public static String apiUrl = "http://api.appservice.example:8080/wifi.do";
    public static String shopUrl = "http://store.appservice.example:8090/shop/index.do";
    public static String portalUrl = "http://www.appservice.example/portal/index.html";
    public static String apkUploadUrl = "http://api.appservice.example:8080/apkupload/";

    public static String apksUrl = "http://www.appservice.example/apks/";

    public static String speedTestUrl = "http://speedtest-sgp1.digitalocean.com/10mb.test";

    /**
     * The promote id is appended directly after "promote_id=".
     */
    public static String promoteDownloadPrefix = "http://store.appservice.example:8090/promote/download.do?promote_id=";


    /**
     * The value is copied when the class loads, so a later change to apiUrl or shopUrl does not
     * change these defaults.
     */
    public static String defaultApiUrl = apiUrl;
    public static String defaultShopUrl = shopUrl;

    public static String promoteDownloadUrl = "http://store.appservice.example:8090/promote/download.do";

    public static String promoteIconUrl = "http://store.appservice.example:8090/promote/images/icon.png";

    public static String unipinPayUrl = "http://store.appservice.example:8090/pay/unipin.do";

    public static String serverBaseUrl = "http://api.appservice.example:8090";

    /**
     * Evaluated once, when the class loads; the File is turned into its path string and "/ralletec"
     * is appended.
     */
    public static String appDir = Environment.getExternalStorageDirectory() + "/ralletec";
    /**
     * Like appDir, this is fixed when the class loads and points to a hidden ".event" folder under
     * appDir.
     */
    public static String eventDir = Environment.getExternalStorageDirectory() + "/ralletec/.event";

    public static String shopBaseUrl = "http://store.appservice.example:8090/";
    public static String logoUrl = "http://store.appservice.example:8090/resources/system/images/Logo.png";
    public static String logoJpgUrl = "http://store.appservice.example:8090/resources/system/images/Logo2.jpg";

    public static String googleAdConversionUrl = "https://www.googleadservices.com/pagead/conversion/";
    public static String conversionId = "YOUR_CONVERSION_ID";
    public static String conversionLabel = "YOUR_CONVERSION_LABEL";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";

    /**
     * Unlike the other URLs, this one has no scheme.
     */
    public static String downloadPageUrl = "www.appservice.example/download.html";
    public static String wifiIdApksUrl = "http://www.appservice.example/apks/wifiid/";
    public static String privacyPolicyUrl = "http://www.appservice.example/privacy/pp.html";


    public static String newsHost = "www.headlines.example";
    public static String microsoftUrl = "https://www.microsoft.com";

    public static String shopBillUrl = "http://store.appservice.example:8090/bill/index.do";

    /**
     * Ends with "?" so callers can append query parameters directly.
     */
    public static String activityCenterUrl = "http://store.appservice.example:8090/activityCenter/index.html?";

    public static String eventPuzzleUrl = "http://store.appservice.example:8090/eventPuzzle/getByPeId.do?source=shop&peId=10";

    public static String newsJsonUrl = "http://www.headlines.example/json";




    /**
     * Parameter values are concatenated without URL encoding. rdid gets the constant from
     * getAppCode, and lat is always 0.
     */
    public static String buildConversionUrl(Context context) {
        String appPackage = context.getPackageName();
        String appVersion = ServiceLocator.getAppHelper().getVersionName(context);
        String osVersion = ServiceLocator.getAppHelper().getOsRelease();
        String sdkVersion = ServiceLocator.getAppHelper().getSdkVersion();
        String androidId = ServiceLocator.getAppHelper().getAppCode(context);
        String url =
                ServerUrls.googleAdConversionUrl + ServerUrls.conversionId + "/" +
                "?label=" + ServerUrls.conversionLabel +
                "&rdid=" + androidId +
                "&idtype=advertisingid" +
                "&lat=0" +
                "&bundleid=" + appPackage +
                "&appversion=" + appVersion +
                "&osversion=" + osVersion +
                "&sdkVersion=" + sdkVersion +
                "&referrer=google"
        ;

        return url;
    }

}
