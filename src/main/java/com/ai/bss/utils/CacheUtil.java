/*
 * Reads cached entries for a class from CacheFactory, either the whole map or one entry by key.
 */
package com.ai.bss.utils;

import com.ai.appframe2.complex.cache.CacheFactory;

import java.util.HashMap;

public class CacheUtil {

    public static HashMap getCacheData(Class c) throws Exception {
        // Each read first sets the sharding center to partyid through ShardingUtil, then reads
        // from CacheFactory.
        ShardingUtil.setShardingCenter("partyid");
        return CacheFactory.getAll(c);
    }

    public static Object getCacheDataByKeyCode(Class c, String keyCode) throws Exception {
        ShardingUtil.setShardingCenter("partyid");
        return CacheFactory.get(c, keyCode);
    }

}
