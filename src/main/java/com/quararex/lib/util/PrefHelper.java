/*
 * Stores named string, int, long and boolean settings in two places. Each setter writes the value
 * to the IniUtil profile and to a private SharedPreferences file, and returns only the
 * SharedPreferences commit result, because profile failures are just printed. Getters read
 * SharedPreferences first; for strings, ints and longs they fall back to the profile when the key
 * is absent. A null context, preference name or key makes a setter return false and a getter
 * return its default ("", 0, 0 or false) without touching either store.
 */
package com.quararex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradeza.cnbeta.util.IniUtil;

import java.io.IOException;

public class PrefHelper {

    public static boolean setPreferString(Context context, String strPrefName, String strKeyName, String strKeyValue) {
        boolean bResult = false;
        if (null == context || null == strPrefName || null == strKeyName) {
            return bResult;
        }

        try {
            // The profile is written before SharedPreferences, and a failure there does not stop
            // the SharedPreferences write.
            IniUtil.setProfileString(strKeyName, strKeyValue);
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null value deletes the key from SharedPreferences, so a later getPreferString falls
        // through to the profile.
        if (null == strKeyValue) {
            editor.remove(strKeyName);
        } else {
            editor.putString(strKeyName, strKeyValue);
        }
        // commit() writes synchronously and returns whether the write succeeded, and that boolean
        // is the method's result.
        bResult = editor.commit();

        return bResult;
    }

    public static String getPreferString(Context context, String strPrefName, String strKeyName) {
        String strKeyValue = "";

        if (null == context || null == strPrefName || null == strKeyName) {
            return strKeyValue;
        }

        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        strKeyValue = settings.getString(strKeyName, "");

        // Fall back to the ini file when no value is stored.
        if ("".equals(strKeyValue)) {
            try {
                // An explicitly stored empty string is treated like absence. If the profile read
                // throws IOException, the result stays "".
                strKeyValue = IniUtil.getProfileString(strKeyName, "");
            } catch (IOException e) {
            }
        }

        return strKeyValue;
    }

    public static boolean setPreferInt(Context context, String strPrefName, String strKeyName, Integer nKeyValue) {
        boolean bResult = false;
        if (null == context || null == strPrefName || null == strKeyName) {
            return bResult;
        }

        try {
            // Null is stored as an empty value, which reads back as missing, not as the text "null".
            IniUtil.setProfileString(strKeyName, null == nKeyValue ? "" : String.valueOf(nKeyValue));
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (null == nKeyValue) {
            editor.remove(strKeyName);
        } else {
            editor.putInt(strKeyName, nKeyValue);
        }
        bResult = editor.commit();

        return bResult;
    }

    public static Integer getPreferInt(Context context, String strPrefName, String strKeyName) {
        Integer nKeyValue = 0;
        if (null == context || null == strPrefName || null == strKeyName) {
            return nKeyValue;
        }

        try {
            SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
            // contains() decides the source, so a stored 0 is returned as 0 instead of sending the
            // read to the profile.
            if (settings.contains(strKeyName)) {
                // If the key holds a value of another type, getInt throws ClassCastException,
                // which is caught, and the result stays 0.
                nKeyValue = settings.getInt(strKeyName, 0);
            } else {
                // The profile text must be a decimal integer. A NumberFormatException from
                // parseInt is not caught here and reaches the caller.
                nKeyValue = Integer.parseInt(IniUtil.getProfileString(strKeyName, "0"));
            }
        } catch (ClassCastException e) {
        } catch (IOException e) {
        }

        return nKeyValue;
    }

    public static boolean setPreferLong(Context context, String strPrefName, String strKeyName, Long nKeyValue) {
        boolean bResult = false;
        if (null == context || null == strPrefName || null == strKeyName) {
            return bResult;
        }

        try {
            // Null is stored as an empty value, which reads back as missing, not as the text "null".
            IniUtil.setProfileString(strKeyName, null == nKeyValue ? "" : String.valueOf(nKeyValue));
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (null == nKeyValue) {
            editor.remove(strKeyName);
        } else {
            editor.putLong(strKeyName, nKeyValue);
        }
        bResult = editor.commit();

        return bResult;
    }

    public static Long getPreferLong(Context context, String strPrefName, String strKeyName) {
        Long nKeyValue = (long) 0;
        if (null == context || null == strPrefName || null == strKeyName) {
            return nKeyValue;
        }

        try {
            SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
            if (settings.contains(strKeyName)) {
                // Follows the same order as getPreferInt: a stored long wins, otherwise the
                // profile text goes through Long.parseLong with "0" as its default. A key of
                // another type leaves 0.
                nKeyValue = settings.getLong(strKeyName, 0);
            } else {
                nKeyValue = Long.parseLong(IniUtil.getProfileString(strKeyName, "0"));
            }
        } catch (ClassCastException e) {
        } catch (IOException e) {
        }

        return nKeyValue;
    }

    public static boolean setPreferBoolean(Context context, String strPrefName, String strKeyName, Boolean bKeyValue) {
        boolean bResult = false;
        if (null == context || null == strPrefName || null == strKeyName) {
            return bResult;
        }

        try {
            // The profile holds booleans as "1" or "0", so true is written as "1", and a null
            // value is passed on as null.
            String strIniValue = null == bKeyValue ? null : String.valueOf(bKeyValue ? 1 : 0);
            IniUtil.setProfileString(strKeyName, strIniValue);
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (null == bKeyValue) {
            editor.remove(strKeyName);
        } else {
            editor.putBoolean(strKeyName, bKeyValue);
        }
        bResult = editor.commit();

        return bResult;
    }

    public static Boolean getPreferBoolean(Context context, String strPrefName, String strKeyName) {
        Boolean bKeyValue = false;
        if (null == context || null == strPrefName || null == strKeyName) {
            return bKeyValue;
        }

        // Null when no value is stored.
        bKeyValue = null;
        try {
            SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
            if (settings.contains(strKeyName)) {
                // A key stored with another type throws ClassCastException, and the result stays
                // null.
                bKeyValue = settings.getBoolean(strKeyName, false);
            }
        } catch (ClassCastException e) {
        }

        return bKeyValue;
    }

}
