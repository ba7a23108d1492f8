/*
 * Builds fixed file and directory paths from the root and picture directories in Constants;
 * deleteUserIcon removes the stored user icon only when that path exists and is a regular file.
 */
package com.ralletec.utils;

import java.io.File;

public class CachePaths {
	public static final String userIconPath = Constants.picDir + "/user_icon.jpg";

	public static final String adCacheDir = Constants.rootDir + "/.ad";

	public static final String eventCacheDir = Constants.rootDir + "/.event";

	public static final String adImagePath = adCacheDir + "/20160310_093936_972.png";
	

	public static final String shopAdCacheDir = Constants.rootDir + "/.shopad";
	
	public static void deleteUserIcon() {
		File file = new File(userIconPath);
		if (file.exists() && file.isFile()) file.delete();
	}
}
