/*
 * Thin wrappers that read and write typed values in the preferences file PrefsFile through
 * PrefHelper, using the application context held by DataCenter. With no context held, setters
 * return false and getters return an empty string, 0 or false without touching storage. String,
 * int and long getters also turn a null from PrefHelper into "" or 0. The Boolean getter passes
 * the helper's result through unchanged, so callers handle null themselves.
 */
package com.dradeza.cnbeta.util;

import android.content.Context;

import com.quararex.lib.util.PrefHelper;
import com.dradeza.cnbeta.db.DataCenter;

public class PrefUtil {
	
	public static boolean setPreferString(String strKeyName, String strKeyValue) {
		Context context = DataCenter.getInstance().getApplicationContext();
		if(context == null)
			return false;
		return PrefHelper.setPreferString(context, "PrefsFile", strKeyName, strKeyValue);
	}

	public static String getPreferString(String strKeyName) {
		String strValue;
		Context context = DataCenter.getInstance().getApplicationContext();
		if(context == null)
			return "";
		strValue = PrefHelper.getPreferString(context, "PrefsFile", strKeyName);
		if(strValue == null)
			strValue = "";
		return strValue;
	}
	
	public static boolean setPreferInt(String strKeyName, int nKeyValue) {
		Context context = DataCenter.getInstance().getApplicationContext();
		if(context == null)
			return false;
		return PrefHelper.setPreferInt(context, "PrefsFile", strKeyName, nKeyValue);
	}

	public static int getPreferInt(String strKeyName) {
		int nValue;
		Context context = DataCenter.getInstance().getApplicationContext();
		if(context == null)
			return 0;
		Integer i = PrefHelper.getPreferInt(context, "PrefsFile", strKeyName);
		// A missing key therefore reads as 0, the same as a stored 0.
		if(i == null)
			nValue = 0;
		else
			nValue = i.intValue();
		return nValue;
	}
	
	public static boolean setPreferLong(String strKeyName, long nKeyValue) {
		Context context = DataCenter.getInstance().getApplicationContext();
		if(context == null)
			return false;
		return PrefHelper.setPreferLong(context, "PrefsFile", strKeyName, nKeyValue);
	}

	public static long getPreferLong(String strKeyName) {
		long nValue;
		Context context = DataCenter.getInstance().getApplicationContext();
		if(context == null)
			return 0;
		Long i = PrefHelper.getPreferLong(context, "PrefsFile", strKeyName);
		if(i == null)
			nValue = 0;
		else
			nValue = i.longValue();
		return nValue;
	}
	
	public static Boolean setPreferBoolean(String strKeyName, Boolean bKeyValue) {
		Context context = DataCenter.getInstance().getApplicationContext();
		// Autoboxed to Boolean.FALSE, since the method returns a boxed Boolean.
		if(context == null)
			return false;
		return PrefHelper.setPreferBoolean(context, "PrefsFile", strKeyName, bKeyValue);
	}
	
	public static Boolean getPreferBoolean(String strKeyName) {
		Context context = DataCenter.getInstance().getApplicationContext();
		if(context == null)
			return false;
		return PrefHelper.getPreferBoolean(context, "PrefsFile", strKeyName);
	}
}
