/*
 * Static wrappers over date conversions that delegate the work. Only dateTimeStringToDate declares
 * ParseException; the others pass on whatever DateUtils does.
 */
package com.ai.bss.infrastructrue.datatype;

import com.ai.bss.query.util.ivalue.CicConst;
import com.ai.bss.utils.DateUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Timestamp conversions; the "2" form is CicConst.dateTimeFormat, the others DateUtils' pattern.
 */
public class TimestampUtil {

    public static Timestamp dateToTimestamp(Date date) {
        return DateUtils.dateToTimestamp(date);
    }

    public static Date dateTimeStringToDate(String dateTimeString) throws ParseException {
        return DateUtils.dateTimeStringToDate(dateTimeString);
    }

    public static Timestamp dateTimeStringToTimestamp(String dateTimeString) {
        return DateUtils.dateTimeStringToTimestamp(dateTimeString);
    }

    public static String timestampToDateTimeString(Timestamp timestamp) {
        return DateUtils.timestampToDateTimeString(timestamp);
    }

    public static String timestampToDateTimeString2(Timestamp timestamp) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe and so
        // cannot be shared. A null timestamp makes format throw.
        return new SimpleDateFormat(CicConst.dateTimeFormat).format(timestamp);
    }
}
