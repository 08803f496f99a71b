package com.draveto.auto;

import android.content.Context;

import com.draveto.auto.util.Utils;

public abstract class AppConstants {
    public static long invalidTime = -1L;
    public static String defaultChannel = "googleplay";
    public static String unknownChannel = "unknown";
    /** The WeChat open-platform app id used for sharing; set it for the build that ships. */
    public static String wxAppId = "";
    /** The distribution channel reported to the version check. */
    public static String channel = defaultChannel;
    /** Name of the notification channel the APK download shows its progress in. */
    public static String CHANNEL_NAME = "\u5e94\u7528\u66f4\u65b0";
    /** "model,os version,package,version name", sent with the token cookie; set by InitApp. */
    public static String deviceInfo = "";
    /** Chain shop id used when none is known (a single shop, or a typed-in server). */
    public static long DEFAULT_CHAIN_ID = 0L;
    /** The chain shop the employee is logged in to; -1 until login or the saved "chain_id" is read. */
    public static long currentChainId = -1L;
    /** SHA-1 fingerprint of the release signing certificate; set it for the build that ships. */
    public static String releaseSignatureSha1 = "";

    /**
     * Builds a path in the files directory from filePath plus the MD5 of preServerUrl. The result
     * varies with the server URL, so changing preServerUrl orphans files written earlier.
     */
    public static String getFilePath(Context context, String filePath) {
        return context.getFilesDir() + filePath + Utils.md5(ApiPaths.preServerUrl);
    }
}
