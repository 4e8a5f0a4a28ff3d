/*
 * Formats one labeled, semicolon-separated log line from a service call's trace, method, user,
 * input, output and exception.
 */
package com.ai.bss.model.log;

/**
 * Log line of a service call.
 */
public class Message {

    public static String put(String traceId, String methodName, String userId, String input, String output, Throwable throwable) {
        return String.format("TraceID:%s; Method:%s; UserID:%s; Input:%s; Output:%s; Exception:%s", traceId, methodName, userId, input, output, throwable);
    }
}
