/*
 * Builds directory path strings: the app's internal cache and files directories, and a
 * cnBetaReader folder on external storage with image, download and response subfolders, such as
 * "<external>/cnBetaReader/image/". Subfolder paths end with "/" while getLibPath does not, and
 * nothing here creates the directories.
 */
package com.quararex.lib.util;

import android.content.Context;
import android.os.Environment;


public class LibSettings {
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static String getFileDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getLibPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/cnBetaReader";
    }

    public static String getImagePath(Context context) {
        return getLibPath(context) + "/image/";
    }

    public static String getDownloadPath(Context context) {
        return getLibPath(context) + "/download/";
    }

    public static String getResponsePath(Context context) {
        return getLibPath(context) + "/response/";
    }
}
