/*
 * Logs elapsed time for code sections. The overloads taking a trace id delegate to Tracer. The
 * others write to log4j at info level: begin returns the start time in milliseconds, and the
 * caller passes that value back to timeConsuming to compute elapsed seconds.
 */
package com.ai.bss.utils;

import com.ai.bss.infrastructrue.utils.Tracer;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class PerformanceTrace {
    private static Logger log = Logger.getLogger(PerformanceTrace.class);
    /**
     * Private and only read in this class; while it is false, output depends only on whether info
     * logging is enabled.
     */
    private static boolean quietMode = false;

    /**
     *
     * @param traceID UUID format string
     * @param content performance context
     */
    public static Long begin(String traceID, String content){
        return Tracer.begin(traceID, content);
    }

    /**
     *
     * @param traceID UUID format string
     * @param content performance context
     * @param startTime timestamp
     */
    public static Long timeConsuming(String traceID, String content, Long startTime) {
        return Tracer.timeConsuming(traceID, content, startTime);
    }

    public static Long timeConsuming(String content, Long startTime) {
        if(log.isInfoEnabled() && !quietMode) {
            long endTime = System.currentTimeMillis();
            //判断执行时间
            float elapsedTime = (System.currentTimeMillis() - startTime) / 1000.0f;
            // %-100s pads content to 100 characters so the start and end times line up across log
            // lines.
            String printContent = String.format("%-100s 开始时间:%s 结束时间:%s 执行耗时:%s秒", content,
                    DateUtils.timestampToDateTimeString(new Timestamp(startTime)),
                    DateUtils.timestampToDateTimeString(new Timestamp(endTime)),
                    elapsedTime);
            log.info(printContent);
            return endTime;
        }
        // 0 is returned when nothing was logged.
        return 0L;
    }

    public static Long begin(String content) {
        if (log.isInfoEnabled() && !quietMode) {
            long startTime = System.currentTimeMillis();
            String printContent = String.format("%-100s 开始时间:%s", content, DateUtils.timestampToDateTimeString(new Timestamp(startTime)));
            log.info(printContent);
            return startTime;
        }
        // 0 means no start time was taken because info logging is off or quiet mode is on.
        return 0L;
    }
}
