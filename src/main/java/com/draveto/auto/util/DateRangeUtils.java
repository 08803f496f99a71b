package com.draveto.auto.util;

/**
 * The range the statistics screens open with: from the first day of this month to the end of
 * today, in epoch milliseconds.
 */
public abstract class DateRangeUtils {

    /**
     * 00:00:00.000 on the 1st of the current month.
     */
    public static long getStartTime() {
        return DateUtils2.getFirstDayOfCurrentMonth().getTime();
    }

    /**
     * The last millisecond of today, 23:59:59.999, so all of today is included.
     */
    public static long getEndTime() {
        return DateUtils2.getTodayEnd().getTime();
    }

    /**
     * Every other getter returns exactly one of these two values.
     */
    public static long getDefaultStartTime() {
        return getStartTime();
    }

    public static long getDefaultEndTime() {
        return getEndTime();
    }

    public static long getDefaultStart() {
        return getStartTime();
    }

    public static long getDefaultEnd() {
        return getEndTime();
    }

    public static long getStartTs() {
        return getStartTime();
    }

    public static long getEndTs() {
        return getEndTime();
    }

    public static long getDefaultStartTs() {
        return getStartTime();
    }

    public static long getDefaultEndTs() {
        return getEndTime();
    }

    public static long getStartMillis() {
        return getStartTime();
    }

    public static long getEndMillis() {
        return getEndTime();
    }

    public static long getStartDate() {
        return getStartTime();
    }

    public static long getEndDate() {
        return getEndTime();
    }
}
