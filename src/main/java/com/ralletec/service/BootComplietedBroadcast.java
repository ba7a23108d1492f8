/*
 * Receives system broadcasts and acts only on the install-referrer action. For that action it
 * reads the referrer extra, records it through the commit-message helper, then URL-decodes it and
 * parses it into query parameters. A utm_source value is saved in preferences under
 * referrer_source. A utm_campaign value made only of digits is sent on as a spread message,
 * together with an install analytics event.
 */
package com.ralletec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralletec.utils.Logger;
import com.ralletec.utils.ServiceLocator;

import java.net.URLDecoder;

import org.json.JSONObject;

public class BootComplietedBroadcast extends BroadcastReceiver {
	String campaignParam = "utm_campaign";
	String sourceParam = "utm_source";
	final private String bootAction = "android.intent.action.BOOT_COMPLETED";
	final private String installReferrerAction = "com.android.vending.INSTALL_REFERRER";

	public void handleReferrer(Context context, Intent intent) {
		try {
			// Any failure here, such as a missing extras bundle, falls into the empty catch, so
			// the referrer is neither recorded nor parsed.
			String referrer = intent.getExtras().getString("referrer");
			ServiceLocator.getCommitMessage().commitLog(null, referrer, -1);
			Logger.log("action_boot INSTALL =" + referrer);
			parseReferrer(referrer);
		} catch (Exception e) {
		}
	}

	public void parseReferrer(String referrer) {
		try {
			// The referrer arrives URL-encoded, so it is decoded before parsing; for example
			// utm_campaign%3D12 becomes utm_campaign=12.
			referrer = URLDecoder.decode(referrer);
			JSONObject referrerObj = ServiceLocator.getAppHelper().parseQuery(referrer);
			if (referrerObj.has(sourceParam)) {
				String source = referrerObj.getString(sourceParam);
				ServiceLocator.getPrefs().putString("referrer_source", source);
			}
			if (referrerObj.has(campaignParam)) {
				String campaign = referrerObj.getString(campaignParam);
				// For example 12345 passes, while 12a or an empty value fails, so neither the
				// spread message nor the analytics event is sent.
				if (campaign.matches("\\d+")) { // numeric campaign ids only
					ServiceLocator.getCommitMessage().addSpreadMessage(null, campaign, -1);
					ServiceLocator.sendAnalyticsEvent("Analytics", "install", "Analytics");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("action_boot BootComplietedBroadcast INSTALL ");
		if (installReferrerAction.equals(intent.getAction())) {
			handleReferrer(context, intent);
		}

	}

}
