package com.ai.bss.infrastructrue.utils;

import com.ai.bss.utils.PerformanceTrace;

/**
 * PerformanceTrace's begin and timeConsuming with the trace id in front of the content.
 */
public class Tracer {

    public static Long begin(String traceID, String content) {
        return PerformanceTrace.begin(String.format("TraceID:%s; %s", traceID, content));
    }

    public static Long timeConsuming(String traceID, String content, Long startTime) {
        return PerformanceTrace.timeConsuming(String.format("TraceID:%s; %s", traceID, content), startTime);
    }
}
