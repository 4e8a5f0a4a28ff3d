/*
 * Keeps a static list of sharding key strings with no duplicates; the Object overload of contains
 * compares by toString, so a null argument throws NullPointerException.
 */
package com.ai.bss.cache;

import java.util.ArrayList;
import java.util.List;

public class ShardingKeyCache {

    private static final List<String> shardingKeyList = new ArrayList<>();

    public static void add(String shardingKey) {
        if (!ShardingKeyCache.shardingKeyList.contains(shardingKey)) {
            ShardingKeyCache.shardingKeyList.add(shardingKey);
        }
    }

    public static boolean contains(Object shardingKey) {
        return contains(shardingKey.toString());
    }

    public static boolean contains(String shardingKey) {
        if (ShardingKeyCache.shardingKeyList.contains(shardingKey)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the backing list itself, so changes made by callers alter the cache.
     */
    public static List<String> get() {
        return ShardingKeyCache.shardingKeyList;
    }
}
