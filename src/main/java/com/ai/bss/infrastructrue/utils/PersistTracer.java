package com.ai.bss.infrastructrue.utils;

import java.util.UUID;

/**
 * Trace id of the current thread's persist, from startTransaction to its end.
 */
public class PersistTracer {
    private static final ThreadLocal<String> TRACE_ID = new ThreadLocal<String>();

    public static void init() {
        TRACE_ID.set(UUID.randomUUID().toString());
    }

    public static String getId() {
        return TRACE_ID.get();
    }

    public static void remove() {
        TRACE_ID.remove();
    }
}
