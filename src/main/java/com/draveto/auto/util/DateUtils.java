package com.draveto.auto.util;

import java.util.Calendar;

/**
 * Day-level helpers: the "yyyy-MM-dd" form and the is-today test.
 */
public abstract class DateUtils {

    public static String formatDate(long timeInMillis) {
        return DateUtils2.formatDate(timeInMillis);
    }

    /**
     * Compares year and day of year in the device time zone, so any time from 00:00 to
     * 23:59:59.999 today gives true.
     */
    public static boolean isToday(long timeInMillis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeInMillis);
        return now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
    }
}
