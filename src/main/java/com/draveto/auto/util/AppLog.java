package com.draveto.auto.util;

/**
 * The log calls of the web, push and update code; they go through Logger.
 */
public abstract class AppLog {

    /**
     * Plain pass-throughs. Level and tag handling belong to Logger.
     */
    public static void debug(String message) {
        Logger.debug(message);
    }

    public static void debugWithTag(String tag, String message) {
        Logger.debugWithTag(tag, message);
    }

    public static void error(String message) {
        Logger.error(message);
    }

    public static void errorWithTag(String tag, String message) {
        Logger.errorWithTag(tag, message);
    }
}
