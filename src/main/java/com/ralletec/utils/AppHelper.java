/*
 * Static and instance helpers for an Android Wi-Fi app, covering language and locale, version and
 * OS strings, status-bar styling, SSID cleanup, a background auto-connect to the strongest
 * network, a flag pair, GMT+08:00 date strings, query and number parsing, MD5 hex, and a channel
 * read from an asset config. Most lookups go through ServiceLocator for prefs, context, activity
 * and the Wi-Fi helper. getSsid relies on normalizeSsid, which relies on trimQuotes, and
 * autoConnectWifi uses getSsid to decide whether a network is already connected. getChannel caches
 * what readConfig parses, and readConfig uses removeWhitespace before building the JSON.
 */
package com.ralletec.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.ralletec.wifishareV2.lite.R;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppHelper {
    public static String firstStartKey = "friststart";
    /**
     * Written by setMid and returned by isMidMatch when the parameter matches savedMid.
     */
    public boolean midEnabled = false;
    public String savedMid;


    /**
     * Lookup order is prefs, then the device's language, then "en", so the result is never null.
     */
    public String getLanguage() {
        String languageFromSp = ServiceLocator.getPrefs().getString("language");
        if (languageFromSp == null) {
            languageFromSp = ServiceLocator.getDeviceInfo().getLanguage(ServiceLocator.getContext());
        }

        if (languageFromSp == null) {
            // default use english
            languageFromSp = "en";
        }

        return languageFromSp;
    }


    /**
     * 获取包信息
     */
    public int getVersionCode(Context context) {

        // Returns 0 if anything fails. The PackageManager comes from context, but the package name
        // comes from ServiceLocator.getActivity().
        int versioncode = 0;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(ServiceLocator.getActivity().getPackageName(), 0);
            versioncode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versioncode;
    }



    public String firstStartInviteKey = "frist_start_invite";



    /**
     * A null input gives "", and every whitespace character is removed, so " a\tb\n" becomes "ab".
     */
    public static String removeWhitespace(String s) {
        String result = "";
        if (s != null) {
            String regEx = "\\s*|\t|\r|\n";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(s);
            result = m.replaceAll("");
        }
        return result;
    }


    /**
     * The flag is set or cleared on a copy of the window attributes, and it only takes effect once
     * setAttributes writes them back.
     */
    @TargetApi(19) private void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public String getSsid(WifiInfo info) {
        String ssid = null;
        if (info != null) {
            ssid = info.getSSID();
        }

        // Both a null WifiInfo and an SSID that normalizes to a placeholder give null, which is
        // how callers detect "not connected".
        return normalizeSsid(ssid);
    }


    public void setStatusBarColor(Activity activity) {
        // On API 19 and above the status bar is made translucent before the tint is applied.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(activity, true);
        }
        StatusBarTint tintManager = new StatusBarTint(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_main_bar);
    }

    public void setLocale(Context context, String value) {
        if (value != null) {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            // Values other than the four codes leave the current locale unchanged, but the
            // configuration is still pushed to the resources.
            if (value.equals("en")) {
                config.locale = Locale.ENGLISH;
            } else if (value.equals("in")) {
                config.locale = new Locale("in");
            } else if (value.equals("th")) {
                config.locale = new Locale("th");
            } else if (value.equals("zh")) {
                config.locale = Locale.CHINA;
            }

            res.updateConfiguration(config, dm);
        }
    }


    public void autoConnectWifi(Handler handler) {
        // 快速连接信号最强的wifi
        Thread thread = new Thread() {
            public void run() {
                // Reads the pref with a default of true. The current connection is read before the
                // 2-second sleep, so a network joined during the sleep is not seen.
                boolean autoConnectRet = ServiceLocator.getPrefs().getBooleanOrTrue("auto_conntect");
                // 查看当前是否已经连接上wifi
                WifiInfo wifiConnect = ServiceLocator.getWifiManagerHelper().getCurrentConnection(ServiceLocator.getContext());
                Logger.log(" =========auto_ret = " + autoConnectRet + ",wifi_connect = " + wifiConnect);

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Only scans when auto-connect is on and no real SSID is connected.
                if (autoConnectRet == true){
                    if (getSsid(wifiConnect) == null) {
                        // 没有wifi已经连接上，开始自动连接操作
                        // 找出信号最强的一个
                        int maxRssi = -100;
                        ScanResult maxRssiWifi = null;
                        List<ScanResult> results = ServiceLocator.getWifiManagerHelper().getSortedScanResults(ServiceLocator.getContext());
                        if (results != null) {
                            for (int i = 0; i < results.size(); i++) {
                                ScanResult r = results.get(i);

                                if (r == null) {
                                    continue;
                                } else if (r.level > maxRssi) {
                                    maxRssi = r.level;
                                    maxRssiWifi = r;
                                }
                            }

                            if (maxRssiWifi != null) {
                                // 开始执行自动连接该wifi
                                ServiceLocator.getWifiManagerHelper().connectToSsid(maxRssiWifi.SSID, ServiceLocator.getContext());
                            }
                        }
                    }
                }

            };
        };
        thread.start();
    }


    public void setMid(boolean enabled, String midParam) {
        // midEnabled is only updated when prefs hold an M_MID string, but savedMid is always
        // replaced, including with null.
        if (ServiceLocator.getPrefs().getString(CommitMessage.M_MID) != null) {
            this.midEnabled = enabled;
        }
        this.savedMid = midParam;
    }



    /**
     * Returns false when midParam differs from savedMid. Otherwise it returns the current
     * midEnabled flag.
     */
    public boolean isMidMatch(String midParam) {
        try {
            if (!midParam.equals(this.savedMid)) {
                return false;
            }
        } catch (Exception e){
            // midParam 为 null 时按已保存的标志返回
        }
        return this.midEnabled;
    }


    /**
     * 获取当前日期
     *
     * @return
     */
    public String getDate() {
        long timesamp = System.currentTimeMillis();
        SimpleDateFormat myfmt = new SimpleDateFormat("yyyy-MM-dd");
        // Uses a fixed GMT+08:00 offset rather than the device zone, so at 20:00 UTC the date is
        // already the next calendar day.
        myfmt.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String realDate = myfmt.format(new Date(timesamp));
        Logger.log("data =" + realDate);
        return realDate;
    }

    /**
     * 获取当前月份
     *
     * @return
     */
    public String getMonth() {
        Long timesamp = System.currentTimeMillis();
        SimpleDateFormat myfmt = new SimpleDateFormat("MM");
        myfmt.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // The Long is formatted as epoch milliseconds and gives a two-digit month from "01" to
        // "12" in GMT+08:00.
        String month = myfmt.format(timesamp);
        return month;
    }

    public String getVersionName(Context context) {
        // Returned if the package lookup fails; a null context falls back to ServiceLocator.getContext().
        String versionName = "9.9.9";
        PackageManager pm;
        if (context == null) {
            context = ServiceLocator.getContext();
        }
        try {
            pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 解析一个字符串中的query，查看其中的各种key
     *
     * @param query
     * @return
     */
    public JSONObject parseQuery(String query) {
        JSONObject result = new JSONObject();
        try {
            String[] segments;
            // A segment without "=" or a value gets "", so "a=1&b&c=3" gives
            // {"a":"1","b":"","c":"3"}, and "a=1=2" keeps "1". Later duplicate keys overwrite
            // earlier ones, values are not URL-decoded, and a null query yields {}.
            segments = query.split("&");
            for (String seg : segments) {
                String[] pair = seg.split("=");
                String key = pair[0];
                String value = pair.length > 1 ? pair[1] : "";

                result.put(key, value);
            }
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    public String trimQuotes(String ssidString) {
        String result = "";

        // Any run of leading and trailing double quotes is stripped, so "\"Home\"" becomes Home.
        // Inner quotes stay, and "0x" in any case gives "".
        if (ssidString != null && !"0x".equalsIgnoreCase(ssidString)) {
            result = ssidString.replaceAll("^\"*", "");
            result = result.replaceAll("\"*$", "");
        } else {
            result = "";
        }

        return result;
    }

    public String normalizeSsid(String ssidString) {
        String temp = trimQuotes(ssidString);
        // Empty strings, a single space and both unknown-SSID spellings all map to null, so
        // callers only need a null check.
        if (temp.equals("")
                || temp.equals("unknown ssid")
                || temp.equals("<unknown ssid>")
                || temp.equals(" ")) {
            temp = null;
        }
        return temp;
    }

    /**
     * The number s holds, or null when s is null or does not parse.
     */
    public Double parseNumber(String s) {
        try {
            return Double.valueOf(s);
        } catch (Exception e) {
            return null;
        }
    }

    public String nullIfEmpty(String value) {
        String result = value;
        // The literal text "null" counts as empty as well as null and "".
        if (result == null || result.equals("null") || result.equals("")) {
            result = null;
        }
        return result;
    }

    public String md5(String plainText) {
        String result = null;
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            // A null plainText throws here, and that exception is not caught.
            byte[] buffer = md.digest(plainText.getBytes("UTF-8"));

            StringBuilder buf = new StringBuilder(buffer.length * 2);

            for (byte b : buffer) {
                // Pads bytes below 0x10 with a leading zero, so 0x0A gives "0A" and the result is
                // always 32 uppercase hex characters.
                if ((b & 0xff) < 0x10)
                    buf.append("0");

                buf.append(Integer.toHexString(b & 0xff));
            }

            result = buf.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getSdkVersion() {
        // Build.VERSION.SDK is the API level as a string, for example "19".
        String versionNumber = Build.VERSION.SDK;
        return versionNumber;
    }

    public String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public String getAppCode(Context context) {
        // Returns the same constant whatever the context.
        return "110";
    }

    /**
     * 解析 assets/ralletec_config，得到推广渠道
     * @return
     */

    public String channel = null;

    public String getChannel() {
        try {
            // The parsed value is cached. If reading fails or the key is missing, channel stays
            // null and the next call reads the asset again.
            if (this.channel == null) {
                JSONObject object = readConfig();
                if (object != null) {
                    this.channel = object.getString("channel");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("getChannel = " + this.channel);
        return channel;
    }

    /**
     * 读取asset中的ralletec_config
     * @return
     */
    public JSONObject readConfig() {
        // 拷贝到文件系统，再读取为json
        JSONObject result = null;
        try {
            InputStream is;
            // The previous copy is deleted first, so every call rewrites the file from the
            // "ralletec_config" asset before reading it.
            File file = new File(ServiceLocator.getContext().getFilesDir() + "/ralletec/config");
            file.delete();
            is = ServiceLocator.getContext().getAssets().open("ralletec_config");
            FileUtils.copyStreamToFile(file, is);
            is.close();
            System.out.println("read config+++++++++++++++++++++++++");

            String text = FileUtils.readFileText(file);
            // Whitespace inside JSON string values is removed too, not only between tokens. Any
            // failure along the way returns null.
            text = removeWhitespace(text);
            result = new JSONObject(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
