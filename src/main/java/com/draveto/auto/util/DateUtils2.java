package com.draveto.auto.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and the day/month boundaries the date-range tabs use. Times are epoch
 * milliseconds in the device time zone; the parse methods return null for text they cannot read.
 */
public abstract class DateUtils2 {

    private static String format(String pattern, long timeInMillis) {
        // A fresh SimpleDateFormat per call, since one instance is not thread-safe. Locale.CHINA
        // keeps output independent of the device language.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeInMillis));
    }

    private static Date parse(String text, String... patterns) {
        if (text == null) {
            return null;
        }
        // Patterns are tried in order, and the first success wins. parse(String) accepts a leading
        // part of the text, so longer patterns must come first: "yyyy-MM-dd" alone would read
        // "2024-05-01 08:30" and drop the time.
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /** 2024-05-01 */
    public static String formatDate(long timeInMillis) {
        return format("yyyy-MM-dd", timeInMillis);
    }

    /** 2024/05/01, the form of the start_dt/end_dt request fields. */
    public static String formatSlashDate(long timeInMillis) {
        return format("yyyy/MM/dd", timeInMillis);
    }

    /** 05/01 */
    public static String formatShortSlashDate(long timeInMillis) {
        return format("MM/dd", timeInMillis);
    }

    /** 2024.05.01 */
    public static String formatDotDate(long timeInMillis) {
        return format("yyyy.MM.dd", timeInMillis);
    }

    /** 2024-05-01 08:30 */
    public static String formatDateAndMinute(long timeInMillis) {
        return format("yyyy-MM-dd HH:mm", timeInMillis);
    }

    /** 2024/05/01 08:30 */
    public static String formatDateAndMinuteAlt(long timeInMillis) {
        return format("yyyy/MM/dd HH:mm", timeInMillis);
    }

    /** 2024-05-01 08:30:00 */
    public static String formatDateTime(long timeInMillis) {
        return format("yyyy-MM-dd HH:mm:ss", timeInMillis);
    }

    /** 08:30 */
    public static String formatTime(long timeInMillis) {
        return format("HH:mm", timeInMillis);
    }

    public static Date parseDate(String text) {
        return parse(text, "yyyy-MM-dd");
    }

    public static Date parseSlashDate(String text) {
        return parse(text, "yyyy/MM/dd");
    }

    public static Date parseDateTime(String text) {
        // Tries the full time first, then without seconds, then a bare date at 00:00.
        return parse(text, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd");
    }

    /** "HH:mm" as a time of 1970-01-01 (the punch clock times). */
    public static Date parseTime(String text) {
        return parse(text, "HH:mm");
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The month as Calendar counts it, 0 for January. */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /** Whole days from start to end. */
    public static int getDiffDays(Date start, Date end) {
        // Both ends are cut to midnight first, so times of day do not count. For example,
        // 2024-05-01 23:00 to 2024-05-02 01:00 gives 1. The result is negative when end is before
        // start.
        return (int) ((dayStart(end, 0).getTimeInMillis() - dayStart(start, 0).getTimeInMillis()) / 86400000L);
    }

    private static Calendar dayStart(Date date, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The offset is added before the time is cleared, and Calendar carries it across month and
        // year ends.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Date startOfDay(int dayOffset) {
        return dayStart(new Date(), dayOffset).getTime();
    }

    private static Date endOfDay(int dayOffset) {
        // The next day's start minus 1 ms, which is 23:59:59.999 of that day.
        return new Date(dayStart(new Date(), dayOffset + 1).getTimeInMillis() - 1);
    }

    /** The default time of a new reminder: now. */
    public static Date getDefaultDate() {
        return new Date();
    }

    public static Date getTodayStart() {
        return startOfDay(0);
    }

    public static Date getTodayEnd() {
        return endOfDay(0);
    }

    public static Date getYesterdayStart() {
        return startOfDay(-1);
    }

    public static Date getYesterdayEnd() {
        return endOfDay(-1);
    }

    /** Start of the day six days ago: with today, the last seven days. */
    public static Date getDateSixDaysAgo() {
        return startOfDay(-6);
    }

    /**
     * The same instant as getDateSixDaysAgo.
     */
    public static Date getSevenDaysAgoStart() {
        return startOfDay(-6);
    }

    /** Start of the day 29 days ago: with today, the last thirty days. */
    public static Date getStartOf29DaysAgo() {
        return startOfDay(-29);
    }

    public static Date getFirstDayOfCurrentMonth() {
        Calendar calendar = dayStart(new Date(), 0);
        // dayStart already cleared the time, so this is 00:00:00.000 on the 1st.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getMonthStart() {
        return getFirstDayOfCurrentMonth();
    }

    public static Date getLastMonthStart() {
        Calendar calendar = dayStart(new Date(), 0);
        // Day 1 is set before stepping back, so the month step never has to clamp a day like the
        // 31st.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }

    public static Date getLastMonthEnd() {
        // The millisecond before this month starts, which is the last one of last month.
        return new Date(getFirstDayOfCurrentMonth().getTime() - 1);
    }
}
