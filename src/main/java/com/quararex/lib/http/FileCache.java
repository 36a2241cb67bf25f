/*
 * Stores HTTP response text in one file per URL and reads it back. Both methods build the same
 * path: the response directory from LibSettings, then the MD5 of the URL, then ".txt". A save and
 * a later read for an identical URL string therefore meet at the same file. saveToCache reports
 * success as a boolean; getFromCache returns null when the file is absent or cannot be read.
 */
package com.quararex.lib.http;

import android.content.Context;

import com.quararex.lib.util.LibSettings;
import com.quararex.lib.util.MD5Helper;
import com.quararex.lib.util.StreamHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileCache {
	public static boolean saveToCache(Context ctx, String strUrl, String strResponse) {
		boolean bSaved = false;
		String strSavePath = LibSettings.getResponsePath(ctx);
		File path = new File(strSavePath);
		// The parent is created first only when the directory is missing; mkdir then creates the
		// directory itself, and it simply returns false when the directory already exists.
		if (path.exists() == false) {
			path.getParentFile().mkdirs();
		}
		path.mkdir();
		String strMD5Url = MD5Helper.getStringMD5(strUrl);
		strSavePath += strMD5Url + ".txt";
		try {
			// An existing entry is overwritten, in UTF-8, the encoding its readers ask for. Any
			// IOException leaves the result false.
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(strSavePath, false), "UTF-8"));
			try {
				out.write(strResponse);
			} finally {
				out.close();
			}
			bSaved = true;
		} catch (IOException e) {
		}
		return bSaved;
	}
	
	public static String getFromCache(Context ctx, String strUrl, String strEncoding) {
		String strSavePath = LibSettings.getResponsePath(ctx);
		String strMD5Url = MD5Helper.getStringMD5(strUrl);
		strSavePath += strMD5Url + ".txt";
		String strResponse = null;
		
		File file = new File(strSavePath);
		if (file.exists() == false) {
			return strResponse;
		}
		try {
			FileInputStream fis = new FileInputStream(strSavePath);
			// The caller's encoding decides how the bytes are decoded; an IOException here leaves
			// null as the result.
			strResponse = StreamHelper.stream2String(fis, strEncoding);
			fis.close();
		} catch (IOException e) {
		}
		return strResponse;
	}
}
