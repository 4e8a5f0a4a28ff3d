/*
 * Runs one Redis set or get per call through a new RedisClient. Any exception is logged and then
 * rethrown, and the client is closed in finally whether the call worked or not.
 */
package com.ai.bss.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RedisUtils {
    private static final Log log = LogFactory.getLog(RedisUtils.class);

    public static void set(String key, String value) throws Exception {
        RedisClient client = new RedisClient();
        try {
            client.set(key, value);
        } catch (Exception e) {
            log.error(e);
            throw e;
        } finally {
            client.close();
        }
    }

    public static String get(String key) throws Exception {
        RedisClient client = new RedisClient();
        try {
            return client.get(key);
        } catch (Exception e) {
            log.error(e);
            throw e;
        } finally {
            client.close();
        }
    }
}
