/*
 * Manages the user's login state, which is kept in prefs reached through ServiceLocator. The
 * quick-login methods gather the MAC, app version and referrer and pass them, with a Handler, to
 * CommitMessage. The server reply comes back through onLoginResponse into parseLoginResponse,
 * which writes the user id, session id and profile fields to prefs. The remaining methods read
 * those keys back for callers, and clearUserData removes most of them when a different user logs
 * in.
 */
package com.ralletec.utils;

import android.os.Handler;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    /**
     * The app helper's channel is returned unless it is "google" or "default" (in any case) and a
     * referrer_source pref exists. For example, channel "Default" with saved "abc" returns "abc",
     * while channel "shopA" is returned as it is. When a saved source exists, the channel must not
     * be null, since equalsIgnoreCase is called on it.
     */
    public String getReferrerSource(){
    	String referrer = ServiceLocator.getAppHelper().getChannel();
        String savedSource = ServiceLocator.getPrefs().getString("referrer_source");
        if (savedSource != null  && (referrer.equalsIgnoreCase("google") || referrer.equalsIgnoreCase("default")))
        {
        	referrer = savedSource;
        }
    	return referrer;
    }
	
    /**
     * Sends nothing when isOfflineMode reports no network or Wi-Fi is not connected; otherwise
     * state is passed unchanged to quickLogin.
     */
    public void quickLogin2(Handler handler,int state)
    {
    	boolean offlineMode = ServiceLocator.getLoginManager().isOfflineMode();
    	
        if (!offlineMode && ServiceLocator.getWifiManagerHelper().isWifiConnected(ServiceLocator.getContext()))
        {
            String mac = ServiceLocator.getDeviceInfo().getMac(ServiceLocator.getContext());
            String version = ServiceLocator.getAppHelper().getVersionName(ServiceLocator.getContext());
            String referrer = getReferrerSource();
            ServiceLocator.getCommitMessage().quickLogin(handler, mac, referrer, version, state);
        }
    }
	
    /**
     * Sends the same request as quickLogin2 but without the offline check, using loginWifi as the
     * state.
     */
    public void quickLoginAll(Handler mHandler, int loginWifi, int resumeOrResetShare){
        if (ServiceLocator.getWifiManagerHelper().isWifiConnected(ServiceLocator.getContext()))
        {
            String myMac = ServiceLocator.getDeviceInfo().getMac(ServiceLocator.getContext());
            String version = ServiceLocator.getAppHelper().getVersionName(ServiceLocator.getContext());
            String referrer = getReferrerSource();
            ServiceLocator.getCommitMessage().quickLogin(mHandler, myMac, referrer, version, loginWifi);
        }

    }
    
    /**
     * Always passes resumeShare as true, so each reply handled here also stores the session id.
     */
    public void onLoginResponse(Object result, int state)
    {
        parseLoginResponse(result, state, true);
    }

    /**
     * Only a success code updates prefs; otherwise the result is just logged. For QUICKLOGIN the
     * profile is retObj parsed as an object. For FACEBOOKLOGIN it is taken from the retObj array
     * only when the array holds exactly one entry; with no profile nothing is updated. A
     * JSONException stops the update partway, and keys already written stay written.
     */
    public void parseLoginResponse(Object result, int state, boolean resumeShare)
    {
        try {
            // result must be the response text; any other type throws a ClassCastException, which
            // the JSONException handler below does not catch.
            JSONObject jsonResult = new JSONObject((String) result);
            if (jsonResult.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {
                
                JSONObject profile = null;
                if( state == CommitMessage.QUICKLOGIN)
                    profile = new JSONObject(jsonResult.getString(CommitMessage.M_RETOBJ));
                else if(state == CommitMessage.FACEBOOKLOGIN)
                {
                    JSONArray jProfiles = jsonResult.getJSONArray(CommitMessage.M_RETOBJ);
                    if(jProfiles.length() == 1 )
                        profile = jProfiles.getJSONObject(0);
                }
                if (profile == null)
                    return;
                // This check runs before any pref is written. When a stored user id differs from
                // the incoming one, the old user's keys and icon are removed first, so the new
                // values written below are not erased. With no stored id, nothing is cleared.
                String oldUserMid = getUserMid();
                /**
                 * 检查用户id,如果更换,则清除用户数据和头像
                 */
                if(oldUserMid !=null)
                {
                    if(!oldUserMid.equals(profile.getString(CommitMessage.M_MID)))
                    {
                        this.clearUserData();
                        CachePaths.deleteUserIcon();
                    }

                }

                ServiceLocator.getPrefs().putString(CommitMessage.M_MID, profile.getString(CommitMessage.M_MID));
                // The session id comes from the top-level message field, not from the profile.
                if (resumeShare)
                    ServiceLocator.getPrefs().putString(CommitMessage.M_SESSIONID, jsonResult.getString(CommitMessage.M_MESSAGE));
                ServiceLocator.getPrefs().putString(CommitMessage.M_SECPASSWORD, profile.getString(CommitMessage.M_SECPASSWORD));

                final String birhday = profile.getString(CommitMessage.M_BIRTHDAY);
                final String nickname = profile.getString(CommitMessage.M_NICKNAME);
                final String gender = profile.getString(CommitMessage.M_GENDER);
                final String email = profile.getString(CommitMessage.M_EMAIL);
                final String mobile = profile.getString(CommitMessage.M_MOBILE);
                final String level = profile.getString(CommitMessage.M_LEVEL);

                final String shortUrl = profile.getString(CommitMessage.M_SHORTURL);

                final String timeBalance = profile.getString(CommitMessage.M_TIMEBALANCE);
                final String volumeBalance = profile.getString(CommitMessage.M_VOLUMEBALANCE);
                final String publicWifiChannel = profile.getString(CommitMessage.M_PUBLIC_WIFI_CHANNEL);

                // The gift counts and the two status ints are stored without the "null" filter; a
                // missing or non-numeric field throws a JSONException here.
                final int giftBigBoxCount = profile.getInt("giftBigBoxCount");
                final int giftBoxCount = profile.getInt("giftBoxCount");


                ServiceLocator.getPrefs().putInt("giftBigBoxCount", giftBigBoxCount);
                ServiceLocator.getPrefs().putInt("giftBoxCount", giftBoxCount);

                // Strings equal to the text "null" are skipped, so the previously stored value
                // stays. For example, nickname "null" keeps the old nickname, while "" is stored.
                if (!"null".equals(level) && level != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_LEVEL, level);
                }
                if (!"null".equals(birhday) && birhday != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_BIRTHDAY, birhday);
                }

                if (!"null".equals(nickname) && nickname != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_NICKNAME, nickname);
                }

                if (!"null".equals(gender) && gender != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_GENDER, gender);
                }

                if (!"null".equals(email) && email != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_EMAIL, email);
                }

                if (!"null".equals(mobile) && mobile != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_MOBILE, mobile);
                }
                
                // golds is read only here, so a missing golds field throws after the fields above
                // have already been saved.
                final String golds = profile.getString(CommitMessage.M_GOLDS);
                if (!"null".equals(golds) && golds != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_GOLDS, golds);
                }

                if (!"null".equals(shortUrl) && shortUrl != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_SHORTURL, shortUrl);
                }

                if (!"null".equals(timeBalance) && timeBalance != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_TIMEBALANCE, timeBalance);
                }

                if (!"null".equals(volumeBalance) && volumeBalance != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_VOLUMEBALANCE, volumeBalance);
                }

                if (!"null".equals(publicWifiChannel) && publicWifiChannel != null)
                {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_PUBLIC_WIFI_CHANNEL, publicWifiChannel);
                }
                
                final String address = profile.getString(CommitMessage.M_ADDRESS);
                final String realName = profile.getString(CommitMessage.M_REALNAME);
                final String city = profile.getString(CommitMessage.M_CITY);
                final String idCardPath = profile.getString(CommitMessage.M_IDCARDPATH);
                int cashOutStatus =  profile.getInt(CommitMessage.M_CASHOUTSTATUS);
                int profileStatus =  profile.getInt(CommitMessage.M_PROFILESTATUS);
                
                ServiceLocator.getPrefs().putInt(CommitMessage.M_PROFILESTATUS,profileStatus);
                ServiceLocator.getPrefs().putInt(CommitMessage.M_CASHOUTSTATUS,cashOutStatus);
                
                if (!"null".equals(address) && address != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_ADDRESS, address);
                }
                if (!"null".equals(realName) && realName != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_REALNAME, realName);
                }
                if (!"null".equals(city) && city != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_CITY, city);
                }
                if (!"null".equals(idCardPath) && idCardPath != null) {
                    ServiceLocator.getPrefs().putString(CommitMessage.M_IDCARDPATH, idCardPath);
                }
            }
            // Logged for every reply that parses, whether it succeeded or not, except when no
            // profile is found or a field lookup throws first.
            Logger.log("update =" + result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取流量余额显示文本
     */
    public String getVolumeText()
    {
    	// The balance pref is treated as megabytes. Values longer than three characters are
    	// divided by 1000 and shown with two decimals as GB: "2500" gives "2.50GB", and "100.5",
    	// being five characters, gives "0.10GB", while "512" gives "512MB". A value for which
    	// parseNumber returns null, or any exception, leaves "0MB".
    	String volumeText = "0MB";
    	try
    	{
    		String volume = ServiceLocator.getPrefs().getString(CommitMessage.M_VOLUMEBALANCE);
        	
            if(ServiceLocator.getAppHelper().parseNumber(volume)!=null)
            {
                if (volume.length() > 3)
                {
                    double dblBal = Double.valueOf(volume);
                    DecimalFormat format = new DecimalFormat("######0.00");
                    String sval = format.format(dblBal / 1000.0);
                    volumeText = sval + "GB";
                }
                else
                	volumeText = volume + "MB";
            }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return volumeText;
    }

    /**
     * Removes the identity, session and contact keys, the promote keys and the balances. Level,
     * gift counts, address, realName, city, idCardPath and the two status ints stay until
     * parseLoginResponse overwrites them.
     */
    public void clearUserData()
    {
        ServiceLocator.getPrefs().remove(CommitMessage.M_MID);
        ServiceLocator.getPrefs().remove(CommitMessage.M_SESSIONID);
        ServiceLocator.getPrefs().remove(CommitMessage.M_SECPASSWORD);
        ServiceLocator.getPrefs().remove(CommitMessage.M_BIRTHDAY);
        ServiceLocator.getPrefs().remove(CommitMessage.M_NICKNAME);
        ServiceLocator.getPrefs().remove(CommitMessage.M_GENDER);
        ServiceLocator.getPrefs().remove(CommitMessage.M_EMAIL);
        ServiceLocator.getPrefs().remove(CommitMessage.M_MOBILE);
        ServiceLocator.getPrefs().remove(CommitMessage.M_PROMOTE_ID);
        ServiceLocator.getPrefs().remove(CommitMessage.M_PROMOTE_PARENT);
        ServiceLocator.getPrefs().remove(CommitMessage.M_GOLDS);
        ServiceLocator.getPrefs().remove(CommitMessage.M_SHORTURL);
        ServiceLocator.getPrefs().remove(CommitMessage.M_TIMEBALANCE);
        ServiceLocator.getPrefs().remove(CommitMessage.M_VOLUMEBALANCE);
        ServiceLocator.getPrefs().remove(CommitMessage.M_PUBLIC_WIFI_CHANNEL);
    }

    public String getUserMid()
    {
        return ServiceLocator.getPrefs().getString(CommitMessage.M_MID);
    }

    /**
     * Does the same lookup as getUserMid but logs a line when no id is stored; null is still
     * returned to the caller.
     */
    public String getUserMidChecked()
    {
        String mid = ServiceLocator.getPrefs().getString(CommitMessage.M_MID);
        if (mid == null)
        {
        	Logger.log("mid null,logining...");
        }
        return mid;
    }

    /**
     * An empty stored id counts as logged out, just as a missing one does.
     */
    public boolean isLoggedIn(){
    	String mid = ServiceLocator.getPrefs().getString(CommitMessage.M_MID);
    	Logger.log("user mid ="+mid);
        return (mid != null && !mid.equals(""));
    }

    /**
     * Sends what to the handler after that many seconds.
     */
    public void scheduleMessage(Handler handler, int what, int seconds)
    {
        if (handler != null)
        {
            // Multiplying by 1000L keeps the product a long, so a large delay such as 3,000,000
            // seconds does not overflow an int.
            handler.sendEmptyMessageDelayed(what, seconds * 1000L);
        }
    }

    /**
     * True when the device has no usable network.
     */
    public boolean isOfflineMode()
    {
        return !ServiceLocator.getWifiManagerHelper().isNetworkAvailable(ServiceLocator.getContext());
    }

    /**
     * Returns the message field that parseLoginResponse saved when resumeShare was true;
     * clearUserData removes it.
     */
    public String getSessionId(){
        return ServiceLocator.getPrefs().getString(CommitMessage.M_SESSIONID);
    }
}
