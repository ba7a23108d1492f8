package com.ralletec.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;

public class LocationHelper
{

	/**
	 * One shared client. Once startLocation succeeds, later calls do nothing.
	 */
	private static com.amap.api.location.a locationClient = null;

	static com.amap.api.location.c locationListener = new com.amap.api.location.c()
	{
		@Override
		public void a(AMapLocation loc)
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
			if (locationClient == null)
			{
				locationClient = new com.amap.api.location.a(context);

				locationClient.a(locationListener);

				com.amap.api.location.b locationOption = new com.amap.api.location.b();

				locationOption.a(30000L);
				locationClient.a(locationOption);
				locationClient.a();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Reset so the next startLocation call builds a new client instead of keeping a
			// half-initialised one.
			locationClient = null;
		}
	}
	
	
	/**
	 * Builds a fresh client on each call. With no location available, both coordinates stay 0.
	 */
	public static LocationInfo getLastLocation(Context context)
	{
		LocationInfo info = new LocationInfo();
		com.amap.api.location.a locationClient = new  com.amap.api.location.a(context);
		AMapLocation location =  locationClient.b();
		if(location!=null)
		{
			info.latitude =location.getLatitude();
			info.longitude = location.getLongitude();
		}
		return  info;
	}
	
	 public static class LocationInfo
	    {
	    	/**
	    	 * 0,0 doubles as the "no fix" value.
	    	 */
	    	public double latitude=0,longitude=0;
	    }

}
