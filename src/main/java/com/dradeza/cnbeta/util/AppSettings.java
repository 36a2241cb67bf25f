/*
 * Builds this app's storage paths inside a cnBetaReader folder at the root of external storage,
 * with each subfolder path formed from getAppPath.
 */
package com.dradeza.cnbeta.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppSettings {
	/**
	 * With external storage at /sdcard this returns /sdcard/cnBetaReader with no trailing slash,
	 * while the subfolder getters add one, e.g. /sdcard/cnBetaReader/cache/.
	 */
	public static String getAppPath(Context context) {
		File file = Environment.getExternalStorageDirectory();
		return file.getAbsolutePath() + "/cnBetaReader";
	}

	public static String getResponsePath(Context context) {
		return AppSettings.getAppPath(context) + "/response/";
	}

	public static String getImagePath(Context context) {
		return AppSettings.getAppPath(context) + "/thumb/";
	}
	
	public static String getApkPath(Context context) {
		return AppSettings.getAppPath(context) + "/apk/";
	}
	
	public static String getCachePath(Context context) {
		StringBuffer sb = new StringBuffer();
		sb.append(AppSettings.getAppPath(context)).append("/");
		sb.append("cache").append("/");
		return sb.toString();
	}
	
	public static String getFilePath(Context context) {
		StringBuffer sb = new StringBuffer();
		sb.append(AppSettings.getAppPath(context)).append("/");
		sb.append("file").append("/");
		return sb.toString();
	}
}
