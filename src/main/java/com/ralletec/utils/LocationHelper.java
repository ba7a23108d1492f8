/*
 * Wraps the AMap location SDK. startLocation starts one shared client that reports every 30000 ms
 * to a listener that only logs the fix. getLastLocation reads the last cached fix through a
 * separate client and returns zeros when there is none.
 */
package com.ralletec.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper
{

	private static AMapLocationClient locationClient = null;

	static AMapLocationListener locationListener = new AMapLocationListener()
	{
		@Override
		public void onLocationChanged(AMapLocation loc)
		{
			if (loc != null)
			{
				Logger.log("AMapLocation  loc =" + loc);
			}
		}
	};

	public static void startLocation(Context context)
	{
		try
		{
			// Later calls do nothing while the client exists; a failure resets it to null so the
			// next call tries again.
			if (locationClient == null)
			{
				locationClient = new AMapLocationClient(context);

				locationClient.setLocationListener(locationListener);

				AMapLocationClientOption locationOption = new AMapLocationClientOption();

				locationOption.setInterval(30000L);
				locationClient.setLocationOption(locationOption);
				locationClient.startLocation();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			locationClient = null;
		}
	}
	
	
	public static LocationInfo getLastLocation(Context context)
	{
		LocationInfo info = new LocationInfo();
		// A new client is built on every call instead of using the shared one.
		AMapLocationClient locationClient = new  AMapLocationClient(context);
		AMapLocation location =  locationClient.getLastKnownLocation();
		if(location!=null)
		{
			info.latitude =location.getLatitude();
			info.longitude = location.getLongitude();
		}
		return  info;
	}
	
	 public static class LocationInfo
	    {
	    	public double latitude=0,longitude=0;
	    }

}
