package com.draveto.auto.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with the app's default tag.
 */
public abstract class Logger {
    /**
     * Default tag for the methods that take no tag argument.
     */
    private static final String TAG = "draveto";

    public static void debug(String message) {
        // String.valueOf logs a null message as the text "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void debugWithTag(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void errorWithTag(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
