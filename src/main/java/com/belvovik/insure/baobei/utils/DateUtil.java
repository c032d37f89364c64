/*
 * Formats dates in the layouts agreed with the server, reshapes server time strings, and computes
 * day, week and month bounds. Every call builds a new SimpleDateFormat with the China locale, so
 * no formatter object is shared between callers. Server times arrive as "yyyy-MM-dd HH:mm:ss"
 * strings and go through reformat. Ranges come out either as such strings or as millisecond pairs.
 */
package com.belvovik.insure.baobei.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式。与服务器约定：日期 "yyyy-MM-dd"，时间 "yyyy-MM-dd HH:mm:ss"
 */
public class DateUtil {
    private static final String FULL_DATE = "yyyy-MM-dd";
    private static final String FULL_TIME = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 服务器时间 "yyyy-MM-dd HH:mm:ss" 转为 pattern 格式；无法解析时原样返回
     */
    private static String reformat(String time, String pattern) {
        try {
            // Parses with the full server layout and formats with the requested one; for example,
            // a server time whose clock part is 14:07:30, with pattern "HH:mm", yields "14:07".
            return format(pattern, new SimpleDateFormat(FULL_TIME, Locale.CHINA).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }

    /** yyyy-MM-dd */
    public static String getFullDate(Date date) {
        return format(FULL_DATE, date);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getFullTime(Date date) {
        return format(FULL_TIME, date);
    }

    /** HH:mm */
    public static String getHour(Date date) {
        return format("HH:mm", date);
    }

    /** yyyy年MM月 */
    public static String getYearAndMonth(Date date) {
        return format("yyyy年MM月", date);
    }

    /** 行程日期 yyyy-MM-dd，与 getFullDate 相同，用于判断“今天” */
    public static String getRecordDate(String time) {
        return reformat(time, FULL_DATE);
    }

    /** 行程时刻 HH:mm */
    public static String getRecordTime(String time) {
        return reformat(time, "HH:mm");
    }

    /** 无记录提示中的日期 yyyy年MM月dd日 */
    public static String getNoRecordTime(String time) {
        return reformat(time, "yyyy年MM月dd日");
    }

    /** 本月第一天 yyyy-MM-01 00:00:00 */
    public static String getFirstDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Only the date part of the calendar is used, so the time of day left in it does not
        // matter.
        return getTimeOfDay(calendar.getTime())[0];
    }

    /** 本月最后一天 yyyy-MM-dd 23:59:59 */
    public static String getLastDay() {
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum gives the length of the current month, for example 28 or 29 for
        // February and 31 for a 31-day month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getTimeOfDay(calendar.getTime())[1];
    }

    /**
     * @return [0] 当天 00:00:00，[1] 当天 23:59:59
     */
    public static String[] getTimeOfDay(Date date) {
        String day = getFullDate(date);
        return new String[]{day + " 00:00:00", day + " 23:59:59"};
    }

    /** yyyy年MM月dd日 */
    public static String getFullStringDate(long time) {
        return format("yyyy年MM月dd日", new Date(time));
    }

    /** MM月dd日 */
    public static String getStringDate(long time) {
        return format("MM月dd日", new Date(time));
    }

    /**
     * time 所在的日(1)、周(2，周一到周日)、月(3)
     *
     * @return [0] 结束时间(最后一天 23:59:59.999)，[1] 开始时间(第一天 00:00:00.000)
     */
    public static long[] getDateInterval(int type, long time) {
        // Start is truncated to midnight of the given day in the default time zone; end is a copy
        // that each branch moves forward by one day, week or month.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        if (type == 2) {
            // 周一为 0，周日为 6
            int offset = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            start.add(Calendar.DATE, -offset);
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.DATE, 7);
        } else if (type == 3) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.MONTH, 1);
        } else {
            end.add(Calendar.DATE, 1);
        }
        // Subtracting 1 ms makes end the last millisecond of the period rather than the first of
        // the next one. For example, type 3 for any day of a 30-day month gives start on the 1st
        // at 00:00:00.000 and end on the 30th at 23:59:59.999.
        return new long[]{end.getTimeInMillis() - 1, start.getTimeInMillis()};
    }
}
