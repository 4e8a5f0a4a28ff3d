/*
 * A RedisHelper whose code is the fixed string context, used by GlobalContext for every call.
 */
package com.ai.bss.utils;

public class GlobalContextRedisHelper extends RedisHelper {

    public GlobalContextRedisHelper()
    {

    }
    @Override
    public String getCode() {
        return "context";
    }
}
