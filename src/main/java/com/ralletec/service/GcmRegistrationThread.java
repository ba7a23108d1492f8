/*
 * Runs one background pass in a fixed order. It starts a WiFi scan, schedules message 229 through
 * the login manager, registers the device with GCM, then requests a conversion URL and logs the
 * reply. registerGcm sends the registration id through sendGCMIDS only when the device is already
 * flagged as registered on the server and the id is longer than five characters. A pass that finds
 * that flag unset only sets it, so the id is sent on a later pass.
 */
package com.ralletec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.android.gcm.GCMRegistrar;
import com.ralletec.utils.FileUtils;
import com.ralletec.utils.Logger;
import com.ralletec.utils.ServerUrls;
import com.ralletec.utils.ServiceLocator;

public class GcmRegistrationThread extends Thread {
	Handler handler;

    /**
     * Receives the display-message broadcast registered in registerGcm; it reads the data, score
     * and time extras but keeps none of them.
     */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getSerializableExtra("data");
            intent.getSerializableExtra("score");
            intent.getSerializableExtra("time");
        }
    };

	public GcmRegistrationThread(Handler handler) {
		this.handler = handler;
	}

	public void fetchServerResponse() {
		String ret = "";
		String url = "";
		try {
			url = ServerUrls.buildConversionUrl(ServiceLocator.getContext());
			Logger.log("http url = " + url);
			ret = FileUtils.httpGet(url);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A single retry of the same request; if both attempts fail, ret stays an empty string
			// and that is what gets logged.
			try {
				ret = FileUtils.httpGet(url);
			} catch (Exception exc) {
				ex.printStackTrace();
			}

		}
		Logger.log("http ss ret = " + ret);
	}

	public void registerGcm() {
		try {

			final Context context = ServiceLocator.getContext();

			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			context.registerReceiver(dataReceiver, new IntentFilter(
					"com.test.gcmtest.DISPLAY_MESSAGE"));

			String regId = GCMRegistrar.getRegistrationId(context);
			Logger.log("regId =" + regId);


			// An empty id means the device is not yet registered. The GCM library registers
			// asynchronously, so the id read right after register may still be empty.
			if (regId.equals("")) {
				GCMRegistrar.register(context, new String[]{"YOUR_GCM_SENDER_ID"});
				regId = GCMRegistrar.getRegistrationId(context);
				Logger.log("regId is null register to project first then now regid=");
				
			}

			if (!GCMRegistrar.isRegisteredOnServer(context)) {
				
				// Only the local flag is set here; no id is sent on this branch.
				GCMRegistrar.setRegisteredOnServer(context, true);

				Logger.log("reg to server regId succ??" + GCMRegistrar.isRegisteredOnServer(context));
			} else {
				Logger.log("registering device (regId = "
						+ regId + ")");
				// The length check keeps a null, empty or very short id from being sent.
				if (regId != null && regId.length() > 5){
					ServiceLocator.getCommitMessage().sendGCMIDS(
							null, regId, -1);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		ServiceLocator.getWifiManagerHelper().startScan(ServiceLocator.getContext());
		ServiceLocator.getLoginManager().scheduleMessage(handler, 229, 45);
		registerGcm();
		fetchServerResponse();
	}

}
