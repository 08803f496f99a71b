package com.draveto.auto.util;

/**
 * "yyyy-MM-dd" dates of the reminder screens.
 */
public abstract class DateTimeUtils {

    /**
     * Same output as DateUtils2.formatDate, in the device time zone.
     */
    public static String formatDate(long timeInMillis) {
        return DateUtils2.formatDate(timeInMillis);
    }
}
