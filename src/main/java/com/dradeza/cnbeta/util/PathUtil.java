/*
 * Maps URLs to files in an on-disk response cache. Each URL gets a directory named by an MD5 and a
 * file named by the MD5 of the full URL plus .txt. For paged URLs the directory hash is taken with
 * the pageid parameter removed, so every page of one list shares a directory. Save, read and
 * remove all compute paths through getSavePath, which keeps them in agreement.
 */
package com.dradeza.cnbeta.util;

import android.content.Context;
import android.util.Log;

import com.quararex.lib.util.FileHelper;
import com.quararex.lib.util.MD5Helper;
import com.quararex.lib.util.StreamHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PathUtil {
	
	/**
	 * The paged URL is lowercased before the pageid parameter is cut out. "List?pageID=2&t=a"
	 * becomes "list?&t=a", and "x?pageid=3" becomes "x?". The MD5 of that result names the
	 * directory, and the path ends with a slash.
	 */
	private static String getSavePath(Context ctx, String strUrl) {
		String strSavePath = AppSettings.getResponsePath(ctx);
		if (isPagedUrl(strUrl)) {
			// 分页地址去掉pageid参数，使各页共用同一目录
			String strResultUrl = "";
			String strLowerUrl = strUrl.toLowerCase();
			int nBeginIndex = strLowerUrl.indexOf("pageid=");
			if ( nBeginIndex != -1) {
				String strEnd = strLowerUrl.substring(nBeginIndex);
				int nEndIndex = strEnd.indexOf("&");
				if (nEndIndex == -1) {
					strResultUrl =  strLowerUrl.substring(0, nBeginIndex);
				} else {
					String strBefore = strLowerUrl.substring(0, nBeginIndex);
					String strAfter = strEnd.substring(nEndIndex);
					strResultUrl = strBefore + strAfter;
				}
			} else {
				Log.d("cnBetaReader", "no page find in Url");
			}
			String strDirPath = MD5Helper.getStringMD5(strResultUrl);
			strSavePath += strDirPath;
		} else {
			strSavePath += MD5Helper.getStringMD5(strUrl);
		}
		strSavePath += "/";
		return strSavePath;
	}

	public static boolean isPagedUrl(String strUrl) {
		return strUrl.toLowerCase().indexOf("pageid=") != -1;
	}

	/**
	 * Writes the string into the image directory, named by its own MD5 with a .bmp suffix and
	 * replacing any earlier file. Returns the full path, or null if the write fails.
	 */
	public static String saveImageToCache(Context ctx, String strResponse) {
		String strSavePath = AppSettings.getImagePath(ctx);
		File path = new File(strSavePath);
		if (!path.exists()) {
			path.getParentFile().mkdirs();
		}
		path.mkdir();
		String strMd5 = MD5Helper.getStringMD5(strResponse);
		strSavePath += strMd5;
		strSavePath += ".bmp";
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(strSavePath, false));
			try {
				out.write(strResponse);
			} finally {
				out.close();
			}
		} catch (IOException ie) {
			strSavePath = null;
		}
		return strSavePath;
	}

	/**
	 * Overwrites any earlier copy, in UTF-8, the encoding getFromCache reads. Returns false on a
	 * write failure rather than throwing.
	 */
	public static boolean saveToCache(Context ctx, String strUrl, String strResponse) {
		boolean bSaved = false;
		String strSavePath = getSavePath(ctx, strUrl);
		File path = new File(strSavePath);
		// Parents are created first, then the directory itself.
		if (!path.exists()) {
			path.getParentFile().mkdirs();
		}
		path.mkdir();
		String strMD5Url = MD5Helper.getStringMD5(strUrl);
		strSavePath += strMD5Url;
		strSavePath += ".txt";
		try {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(strSavePath, false), "UTF-8"));
			try {
				out.write(strResponse);
			} finally {
				out.close();
			}
			bSaved = true;
		} catch (IOException ie) {
		}
		return bSaved;
	}

	public static String getFromCache(Context ctx, String strUrl) {
		String strContent = null;
		String strSavePath = getSavePath(ctx, strUrl);
		String strMD5Url = MD5Helper.getStringMD5(strUrl);
		strSavePath += strMD5Url;
		strSavePath += ".txt";
		File file = new File(strSavePath);
		// A missing file yields null, the same as a failed read, so callers cannot tell the two
		// apart.
		if (!file.exists()) {
		} else {
			try {
				FileInputStream fis = new FileInputStream(strSavePath);
				strContent = StreamHelper.stream2String(fis);
				fis.close();
			} catch (IOException  ie) {
				strContent = null;
			}
		}

		return strContent;
	}

	/**
	 * Deletes the whole URL directory. For a paged URL that removes every cached page, since they
	 * all share it.
	 */
	public static void removeCache(Context ctx, String strUrl) {
		String strSavePath = getSavePath(ctx, strUrl);
		FileHelper.delFolder(strSavePath);
	}
}
