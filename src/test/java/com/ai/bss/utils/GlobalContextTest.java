/*
 * Exercises GlobalContext's per-code attributes and counters and RedisUtils' plain keys against a
 * live redis server. Each test uses a fresh random key, so reruns and other data on the server do
 * not collide with it.
 */
package com.ai.bss.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Against the redis-server on 127.0.0.1 that .ci/run starts.
 */
public class GlobalContextTest {

    @Test
    public void attributesAndCountersLiveInRedis() throws Exception {
        String code = "test-" + UUID.randomUUID();
        GlobalContext.setAttribute(code, "user", "alice");
        GlobalContext.setAttribute(code, "count", 3L);
        assertEquals("alice", GlobalContext.getAttribute(code, "user"));
        assertEquals(new HashSet<String>(Arrays.asList("user", "count")), GlobalContext.getAttributeKeys(code));
        Map<String, Object> attributes = GlobalContext.getAttributes(code, Object.class);
        // The count stored as 3L is read back as a Long through the Object-typed map.
        assertEquals(3L, attributes.get("count"));

        GlobalContext.removeAttribute(code, "user");
        assertNull(GlobalContext.getAttribute(code, "user"));
        GlobalContext.clearAttributes(code);
        assertTrue(GlobalContext.getAttributeKeys(code).isEmpty());

        // After clearing, the counter starts from nothing: incr gives 1, and incrBy 10 then gives
        // 11.
        assertEquals(1L, GlobalContext.incr(code));
        assertEquals(11L, GlobalContext.incrBy(code, 10));
    }

    @Test
    public void redisUtilsSetsAndGetsPlainKeys() throws Exception {
        String key = "test-" + UUID.randomUUID();
        RedisUtils.set(key, "v1");
        assertEquals("v1", RedisUtils.get(key));
        assertNull(RedisUtils.get(key + "-missing"));
        // each call's client lets go of its connections: they do not pile up on the server
        try (Jedis jedis = new Jedis(RedisHelper.configs.getProperty("redis_host"), Integer.parseInt(RedisHelper.configs.getProperty("redis_port")))) {
            // CLIENT LIST prints one line per connection; 20 reads must add fewer than 5 lines.
            int before = jedis.clientList().split("\n").length;
            for (int i = 0; i < 20; i++) {
                RedisUtils.get(key);
            }
            assertTrue(jedis.clientList().split("\n").length < before + 5);
        }
    }
}
