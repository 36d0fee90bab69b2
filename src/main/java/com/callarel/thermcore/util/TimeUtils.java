/*
 * Computes local-time day, Monday-first week and calendar-month boundaries as millisecond values,
 * Dates or Calendars. Every start is cut to midnight by toZero. Every interval end is the next
 * start minus one millisecond. Month results are measured from the current moment and not from an
 * argument.
 */
package com.callarel.thermcore.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Description：统计页面用的日期计算，一周从周一开始
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** 当天零点（本地时区）的毫秒值 */
    public static long getZeroTime(long time) {
        // Calendar.getInstance() uses the default time zone and locale, so the same instant can
        // give a different midnight on another device.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        toZero(cal);
        return cal.getTimeInMillis();
    }

    /** 距当前月monthOffset个月的那个月：{第一天零点, 最后一天23:59:59.999} */
    public static Date[] getMonthDayInterval(int monthOffset) {
        // The end comes from the next month's start, so month length never has to be known. For
        // offset 0 in a non-leap February, 1 March 00:00 minus 1 ms gives 28 Feb 23:59:59.999.
        long nextMonth = getMonth(monthOffset + 1).getTimeInMillis();
        return new Date[]{getMonth(monthOffset).getTime(), new Date(nextMonth - 1)};
    }

    /** 距当前月monthOffset个月的那个月的天数 */
    public static int getMonthDayCount(int monthOffset) {
        // The maximum is read on the first of that month, so a leap-year February gives 29.
        return getMonth(monthOffset).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** date所在周：{周一零点, 周日23:59:59.999} */
    public static Date[] getWeekDayInterval(Date date) {
        // The week end is the next Monday's midnight minus 1 ms, which is Sunday 23:59:59.999.
        return new Date[]{getMonday(date).getTime(), new Date(getNextMonday(date).getTime() - 1)};
    }

    /** date所在周的下一周的周一零点 */
    public static Date getNextMonday(Date date) {
        Calendar monday = getMonday(date);
        // Adding calendar days rolls over month and year ends and keeps the midnight wall time.
        // Adding 7 × 24 hours would not do that.
        monday.add(Calendar.DAY_OF_MONTH, 7);
        return monday.getTime();
    }

    /** date所在周的上一周的周一零点 */
    public static Date getPrevMonday(Date date) {
        Calendar monday = getMonday(date);
        monday.add(Calendar.DAY_OF_MONTH, -7);
        return monday.getTime();
    }

    /** 当前月偏移monthOffset个月后的第一天零点 */
    private static Calendar getMonth(int monthOffset) {
        Calendar cal = Calendar.getInstance();
        // Day 1 first, so adding months never clamps (e.g. 31 Jan + 1 month).
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // A negative offset goes back across a year boundary too: -1 in January gives December of
        // the year before.
        cal.add(Calendar.MONTH, monthOffset);
        toZero(cal);
        return cal;
    }

    /** date所在周的周一零点 */
    private static Calendar getMonday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Zeroing first makes the subtraction below land on Monday at midnight.
        toZero(cal);
        // SUNDAY = 1 ... SATURDAY = 7; days since Monday: Monday 0 ... Sunday 6.
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return cal;
    }

    /**
     * Clears only the time-of-day fields. The date and time zone stay as they are.
     */
    private static void toZero(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
}
