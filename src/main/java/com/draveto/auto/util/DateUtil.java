package com.draveto.auto.util;

/**
 * "yyyy-MM-dd HH:mm" times of the coupon screens.
 */
public abstract class DateUtil {

    /**
     * Same output as DateUtils2.formatDateAndMinute.
     */
    public static String formatDateAndMinute(long timeInMillis) {
        return DateUtils2.formatDateAndMinute(timeInMillis);
    }
}
