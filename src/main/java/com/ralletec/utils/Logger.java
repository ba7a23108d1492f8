/*
 * Sends Logcat output at info level only while one of two static flags is set.
 * enableDebugIfPresent sets those flags from whether a debug directory exists on external storage,
 * so it has to run before log output can appear.
 */
package com.ralletec.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Logger
{
	private static String logTag = "wifikey";
	private static boolean debugEnabled = false;
	private static boolean fileDebugEnabled = false;
	private static final String externalStoragePath = Environment
			.getExternalStorageDirectory().getPath();
	private static final String debugDirPath = externalStoragePath
			+ "/ralletec/debug";
	private static final String logFilePath = externalStoragePath
			+ "/ralletec/logfile.txt";

	public static long logCounter = 0;

	public static void log(String message)
	{
		if (debugEnabled || fileDebugEnabled)
		{
			Log.i(logTag, message);
		}
	}

	public static boolean isDebugEnabled()
	{
		return debugEnabled;
	}

	/**
	 * When the directory is missing, only fileDebugEnabled is cleared and debugEnabled keeps an
	 * earlier true, so logging stays on once it has been enabled.
	 */
	public static void enableDebugIfPresent()
	{
		if (debugFileExists())
		{
			fileDebugEnabled = true;
			debugEnabled = true;
		} else
		{
			fileDebugEnabled = false;
		}
	}

	/**
	 * Tests the debug directory path, not a file; any exception is printed and reported as false.
	 */
	public static boolean debugFileExists()
	{
		boolean result = false;

		try
		{
			result = new File(debugDirPath).exists();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return result;
	}

}
