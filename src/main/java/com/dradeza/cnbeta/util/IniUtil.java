/*
 * Keeps string settings under one section of a fixed INI file. Every call loads the whole file
 * through IniEditor, so each read sees the last saved write.
 */
package com.dradeza.cnbeta.util;

import com.nikhaldimann.inieditor.IniEditor;
import com.quararex.lib.util.FileHelper;

import java.io.IOException;

public final class IniUtil {
	
	public final static String IniPath = "/sdcard/cnbetaReader/ini/";

	public final static String IniFile = IniPath + "pref.ini";

	public final static String SectionName = "PrefSection";

	public static String getProfileString(String strKeyName, String defaultValue)
			throws IOException {
		IniEditor iniEditor = new IniEditor();
		iniEditor.load(IniFile);

		String strValue = iniEditor.get(SectionName, strKeyName);
		// A missing key and an empty value are treated alike, and both give defaultValue.
		if (strValue == null || strValue.length() == 0) {
			strValue = defaultValue;
		}
		return strValue;
	}

	public static boolean setProfileString(String strKeyName, String strValue)
			throws IOException {
		FileHelper.newFile(IniFile); // 创建文件
		IniEditor iniEditor = new IniEditor();
		iniEditor.load(IniFile); // 载入配置文件
		// Run on every write, because set needs the section to exist in a freshly created file.
		iniEditor.addSection(SectionName);
		iniEditor.set(SectionName, strKeyName, strValue);
		iniEditor.save(IniFile); // 保存修改
		// The result is always true, and any failure surfaces as an IOException instead.
		return true;
	}
}
