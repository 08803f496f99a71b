package com.draveto.auto;

import android.content.Context;

import com.draveto.auto.util.Utils;

public abstract class AppConstants {
    public static long invalidTime = -1L;
    public static String defaultChannel = "googleplay";
    public static String unknownChannel = "unknown";

    /**
     * Builds a path in the files directory from filePath plus the MD5 of preServerUrl. The result
     * varies with the server URL, so changing preServerUrl orphans files written earlier.
     */
    public static String getFilePath(Context context, String filePath) {
        return context.getFilesDir() + filePath + Utils.md5(ApiPaths.preServerUrl);
    }
}
