/*
 * Works out a skin package's install state from two sources: the installed version, read through
 * ApkHelper, and the download list in DataCenter. getDownloadedApk reports a download only when
 * its APK is complete and present as a file. The result is one of SkinEntity's INSTALL_STATUS
 * values.
 */
package com.dradeza.cnbeta.theme;

import android.content.Context;

import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.model.DownloadInfoList;
import com.dradeza.cnbeta.model.SkinEntity;
import com.quararex.lib.util.ApkHelper;
import com.quararex.lib.util.FileHelper;

import java.io.File;

public class SkinManager {
	/**
	 * Combines what is installed with what has been downloaded. A null context falls back to
	 * DataCenter's; without any context the package counts as not installed.
	 */
	public static int getAppInstallStatus(Context ctx, String strPkgName, int nVersionCode) {
		if (ctx == null)
			ctx = DataCenter.getInstance().getApplicationContext();

		boolean bInstalled = ctx != null && ApkHelper.isInstalled(ctx, strPkgName);
		DownloadInfo dInfo = getDownloadedApk(strPkgName);

		if (!bInstalled)
			return dInfo != null ? SkinEntity.INSTALL_STATUS_DOWNLOADED : SkinEntity.INSTALL_STATUS_UNINSTALL;

		int nInstalledVersion = ApkHelper.getAppVersionCode(ctx, strPkgName);
		// With nVersionCode 3, an installed version of 3 or 4 counts as current.
		if (nInstalledVersion >= nVersionCode)
			return SkinEntity.INSTALL_STATUS_INSTALLED;

		// Only an APK newer than the installed package counts as a downloaded update. An unknown
		// version (0) is taken on trust.
		if (dInfo != null && (dInfo.nPkgVersionCode <= 0 || dInfo.nPkgVersionCode > nInstalledVersion))
			return SkinEntity.INSTALL_STATUS_UPDATEDOWNLOADED;
		// Installed but older, with no usable download: for example installed 2, wanted 3, and a
		// downloaded APK of version 2.
		return SkinEntity.INSTALL_STATUS_UNUPDATE;
	}

	/**
	 * The package's download entry when its whole APK is on disk, else null.
	 */
	private static DownloadInfo getDownloadedApk(String strPkgName) {
		DownloadInfoList listDownload = DataCenter.getInstance().mListDownload;
		if (listDownload == null || strPkgName == null || strPkgName.length() == 0)
			return null;

		DownloadInfo dInfo = listDownload.getDownloadInfoByPkgName(strPkgName);
		if (dInfo == null)
			return null;

		// Complete means the status is finished, or a known positive size has been reached; a size
		// of 0 never counts by bytes.
		boolean bComplete = dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED
				|| (dInfo.nFileSize > 0 && dInfo.nFileDownloadedSize >= dInfo.nFileSize);
		// The path must also exist and be a file, not a directory.
		if (!bComplete || !FileHelper.isExistFile(dInfo.strLocalPath) || new File(dInfo.strLocalPath).isDirectory())
			return null;
		return dInfo;
	}
}
