/*
 * Gathers device identifiers and settings: the Android ID, model name, Wi-Fi MAC, locale language
 * and a combined device id. getDeviceId2 takes the telephony device id, falls back to a random
 * UUID stored in an INSTALLATION file under the app's files directory, and then appends the
 * Android ID.
 */
package com.ralletec.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceInfo {

	// 获取Android id
	private String getAndroidId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Logger.log("android_id = "+android_id);
		return android_id;
	}
	
	
	public String getDeviceModel()
	{
	    String  serial="";
		try {
			serial = Build.MODEL;
		} catch (Exception ignored) {
			
		}
		
		// A missing or empty Build.MODEL, or the text "null", is replaced by the current time in
		// milliseconds, so the result is never empty but can differ between calls.
		if(serial==null||serial.equals("")||serial.equals("null"))
		{
		    Long curTime = System.currentTimeMillis();
		    serial = String.valueOf(curTime);
		}
		return serial;
	}
	
	public String getDeviceId2(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String device_id = tm.getDeviceId();

		String androidId = getAndroidId(context);
		
			// "0" and "*" count as a missing id. A new Installation is built on each call, so its
			// cachedId helps only within that call; the file is what keeps the id stable.
			if (device_id == null || ("0".equals(device_id)
					|| "*".equals(device_id))) {
				// 用于生成一个伪deviceID
				Installation in = new Installation();
				device_id = in.getInstallationId(context);
			}
		
		// Example: device id "A1" and Android ID "B2" give "A1B2"; a null Android ID leaves the
		// device id as it is.
		if (androidId != null)
			device_id = device_id + androidId;
		return device_id;
	}
	

	/**
	 * The Wi-Fi MAC address, or null when the Wi-Fi service gives no connection info.
	 */
	public String getMac(Context context)
	{
		WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public String getLanguage(Context context)
	{
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public class Installation {

		private String cachedId = null;

		public Installation() {

		}

		private final String fileName = "INSTALLATION";

		private String readIdFile(File idFile) throws IOException {
			RandomAccessFile f = new RandomAccessFile(idFile, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			return new String(bytes);
		}

		private void writeIdFile(File idFile) throws IOException {
			FileOutputStream out = new FileOutputStream(idFile);
			String id = UUID.randomUUID().toString();
			out.write(id.getBytes());
			out.close();
		}

		/**
		 * Synchronized on the instance so concurrent calls do not both create the file. The first
		 * call writes a fresh UUID and later calls reread it; any IO failure surfaces as a
		 * RuntimeException.
		 */
		public synchronized String getInstallationId(Context context) {
			if (cachedId == null) {
				File installation = new File(context.getFilesDir(), fileName);
				try {
					if (!installation.exists())
						writeIdFile(installation);
					cachedId = readIdFile(installation);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return cachedId;
		}
	}

}
