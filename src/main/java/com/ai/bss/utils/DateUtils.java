/*
 * Converts between Timestamp, Date and text in the pattern yyyy-MM-dd HH:mm:ss.SSS, and shifts
 * dates by whole days. The day-boundary helpers chain getNextDay, take the first ten characters of
 * the formatted date and append a fixed start or end time. A new SimpleDateFormat is created on
 * each call.
 */
package com.ai.bss.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    private static String dateTimePattern = "yyyyMMddHHmmssSSS";

    /**
     * 获取天开始的时间
     */
    private static final String BEGIN_TIME_OF_DAY = " 00:00:00.000";

    /**
     * 获取天结束的时间
     */
    private static final String END_TIME_OF_DAY = " 23:59:59.999";

    public static String timestampToDateTimeString(Timestamp timestamp) {
        DateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        return sdf.format(timestamp);
    }

    /**
     * Timestamp.valueOf needs the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
     * IllegalArgumentException for other text, unlike dateTimeStringToDate.
     */
    public static Timestamp dateTimeStringToTimestamp(String dateTimeString) { return Timestamp.valueOf(dateTimeString); }

    public static Date dateTimeStringToDate(String dateTimeString) {
        DateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        try {
            return sdf.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A string that fails to parse yields the current time, not null or an exception.
        return new Date(System.currentTimeMillis());
    }

    public static String dateToDateTimeString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        return sdf.format(date);
    }

    public static String dateToShortDateTimeString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        // The first ten characters of the full pattern are exactly the yyyy-MM-dd part.
        return sdf.format(date).substring(0, 10);
    }

    public static Timestamp dateToTimestamp(Date date) { return new Timestamp(date.getTime()); }

    /**
     * 获取传入日期偏移指定天数后的日期
     *
     * @param date
     * @param amount 偏移天数
     * @return
     */
    public static Date getNextDay(Date date, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_MONTH carries over month and year ends; a negative amount moves back.
        calendar.add(Calendar.DAY_OF_MONTH, amount);
        return calendar.getTime();
    }

    /**
     * 获取传入日期偏移指定天数后当天开始的时间，早于阈值时返回阈值
     *
     * @param date
     * @return
     */
    public static String getBeginOfManyDaysAgo(Date date, int amount, String threshold) {
        Date nextDayDate = getNextDay(date, amount);
        // Truncates the shifted day to midnight by rebuilding its text with BEGIN_TIME_OF_DAY and
        // parsing it back.
        String nextDayDateString = dateToShortDateTimeString(nextDayDate).concat(BEGIN_TIME_OF_DAY);
        nextDayDate = dateTimeStringToDate(nextDayDateString);
        // threshold must use DATE_TIME_PATTERN; text that does not parse is replaced by the
        // current time.
        Date dateThreshold = dateTimeStringToDate(threshold);
        // The later value wins: a day start earlier than the threshold is raised to the threshold.
        if(nextDayDate.compareTo(dateThreshold) < 0) {
            return dateToDateTimeString(dateThreshold);
        }
        return dateToDateTimeString(nextDayDate);
    }

    /**
     * 获取传入日期前一天结束的时间
     *
     * @param date Date
     * @return String
     */
    public static String getEndOfYesterday(Date date) {
        Date nextDayDate = getNextDay(date, -1);
        // Whatever the time part of date, the result is the previous calendar day followed by
        // 23:59:59.999.
        return dateToShortDateTimeString(nextDayDate).concat(END_TIME_OF_DAY);
    }
}
