/*
 * Answers package questions through PackageManager. It checks whether a path opens as a zip
 * archive, reads an installed package's version code, and checks whether the calling app's own
 * manifest declares an activity, permission or meta-data entry. It also checks whether another
 * package is installed, and installApk hands an archive to the system installer. Lookups catch
 * NameNotFoundException and return 0, false or null instead of throwing.
 */
package com.quararex.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;

import com.dradeza.cnbeta.theme.ForeignPackage;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkHelper {
	/**
	 * Only checks that the file opens as a zip archive. zFile stays null when the ZipFile
	 * constructor throws an IOException, which yields false.
	 */
	public static boolean isValidApk(String strApkPath) {
		ZipFile zFile = null;
		try {
			zFile = new ZipFile(strApkPath);
			zFile.close();
		} catch (IOException e) {
		}
		return zFile != null;
	}

	/**
	 * Returns 0 when pkgName is not installed, after printing the stack trace.
	 */
	public static int getAppVersionCode(Context context, String pkgName) {
		int versionCode = 0;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo pkgInfo;
		try {
			pkgInfo = packageManager.getPackageInfo(pkgName, 0);
			if (pkgInfo != null) {
				versionCode = pkgInfo.versionCode;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static boolean existActivity(Context ctx, String strActivityName) {
		PackageManager packageManager = ctx.getPackageManager();
		PackageInfo pInfo;
		try {
			// Only the calling app's own package is searched. Names are compared
			// case-insensitively with the activity class names recorded in its manifest.
			pInfo = packageManager.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);

			if (pInfo != null) {
				for (int i = 0; i < pInfo.activities.length; i++) {
					String strName = pInfo.activities[i].name;
					if (strName.equalsIgnoreCase(strActivityName)) {
						return true;
					}
				}
			}
		} catch (NameNotFoundException e) {
		}

		return false;
	}

	public static boolean existMetaData(Context ctx, String strMetaDataName) {
		String strMetaValue = getMetaData(ctx, strMetaDataName);
		// A value that is empty or only whitespace counts as absent.
		return strMetaValue != null && !strMetaValue.trim().equals("");
	}

	public static String getMetaData(Context ctx, String strMetaDataName) {
		String result = null;
		if (ctx != null) {
			PackageManager packageManager = ctx.getPackageManager();

			try {
				ApplicationInfo ai = packageManager.getApplicationInfo(ctx
						.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null) {
					Bundle bundle = ai.metaData;
					if (bundle != null) {
						// Bundle.getString yields null when the key is missing or holds a
						// non-string value.
						result = bundle.getString(strMetaDataName);
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean existPermission(Context ctx, String strPermissionName) {
		PackageManager packageManager = ctx.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = packageManager.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);

			// requestedPermissions is null when the manifest requests none, and this guard turns
			// that into false.
			if (pInfo != null && pInfo.requestedPermissions != null) {
				for (int i = 0; i < pInfo.requestedPermissions.length; i++) {
					String strName = pInfo.requestedPermissions[i];
					if (strName.equalsIgnoreCase(strPermissionName)) {
						return true;
					}
				}
			}
		} catch (NameNotFoundException e) {
		}

		return false;
	}

	// Install the current downloaded program
	public static void installApk(Activity ac, String strApkPath) {
		File downloadFile = new File(strApkPath);
		Uri uri = Uri.fromFile(downloadFile);
		// ACTION_VIEW with the package-archive MIME type lets the system installer open the file
		// at its file Uri. The call returns before any install happens.
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		ac.startActivity(installIntent); // Install the program
	}

	public static boolean isInstalled(Context ctx, String strPackageName) {
		boolean isInstalled;

		try {
			// Only the exception matters. If constructing ForeignPackage throws
			// NameNotFoundException, the package counts as missing; otherwise it counts as
			// installed, and the object is discarded.
			new ForeignPackage(ctx, strPackageName);
			isInstalled = true;
		} catch (NameNotFoundException e) {
			isInstalled = false;
		}

		return isInstalled;
	}
}
