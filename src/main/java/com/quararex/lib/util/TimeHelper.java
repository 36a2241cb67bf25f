/*
 * Formats and parses java.util.Date values with SimpleDateFormat, falling back to a default
 * pattern whenever the given one is null or empty. Each call builds its own formatter, using the
 * default locale and time zone.
 */
package com.quararex.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {
    public static String getNow(String strFormat) {
        String strResult = "";
        String strTimeForm = "yyyy-MM-dd HH:mm:ss";
        if (null != strFormat && !"".equals(strFormat)) {
            strTimeForm = strFormat;
        }

        // With the default pattern, a clock time of 14:05:09 appears as "14:05:09" after the date
        // part.
        SimpleDateFormat sdf = new SimpleDateFormat(strTimeForm);
        strResult = sdf.format(new Date());

        return strResult;
    }

    public static Date stringToDate(String strDate, String strFormat) {
        Date dateResult = null;
        if (null == strDate) {
            return dateResult;
        }

        String strTimeForm = "yyyy-MM-dd HH:mm:ss";
        if (null != strFormat && !"".equals(strFormat)) {
            strTimeForm = strFormat;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(strTimeForm);
        try {
            // Returns null when the text does not match the pattern. parse reads from the start of
            // the text and may ignore trailing characters.
            dateResult = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateResult;
    }

    public static Date stringToDate(String strDate) {
        return stringToDate(strDate, null);
    }

    public static String dateToString(Date date, String strFormat) {
        String strResult = null;
        if (null == date) {
            return strResult;
        }

        // HH is the 24-hour field, so 14:05 prints hour 14.
        String strTimeForm = "yyyy年MM月dd日 HH点:mm分:ss秒";
        // Unlike the default in getNow and stringToDate, this default puts literal characters
        // after each field, so its output cannot be read back with stringToDate's default pattern.
        if (null != strFormat && !"".equals(strFormat)) {
            strTimeForm = strFormat;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(strTimeForm);
        strResult = sdf.format(date);

        return strResult;
    }

    /**
     * lDate is milliseconds since the epoch, so 1000 is one second after it.
     */
    public static Date intToDate(long lDate) {
        return new Date(lDate);
    }

}
