package com.ai.appframe2.complex.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host framework's CacheFactory (stubs/, not the real framework): one map of
 * entries per cache class, filled by the host.
 */
public class CacheFactory {
    private static final Map<Class, HashMap> CACHES = new ConcurrentHashMap<Class, HashMap>();

    public static HashMap getAll(Class cacheClass) throws Exception {
        return CACHES.computeIfAbsent(cacheClass, c -> new HashMap());
    }

    public static Object get(Class cacheClass, Object key) throws Exception {
        return getAll(cacheClass).get(key);
    }
}
