/*
 * Static access to shared attributes in Redis, grouped under a code, plus counters on plain keys.
 * Each call creates a fresh GlobalContextRedisHelper, performs one operation and closes the helper
 * in finally, so close runs whether the operation returns or throws. Attribute calls pass code and
 * key to the helper; incr and incrBy take only a key.
 */
package com.ai.bss.utils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class GlobalContext {

    /**
     * The private constructor keeps the class static-only.
     */
    private GlobalContext(){}


    public static<T> T getAttribute(String code,String key) throws IOException, ClassNotFoundException {

        RedisHelper redisHelper = new GlobalContextRedisHelper();
        try{
            // The value is read as Object and cast unchecked to T, so a mismatched T fails with
            // ClassCastException only where the caller uses it.
            return (T) redisHelper.getFieldObject(code,key,Object.class);
        }

        finally {
            if (redisHelper != null)
            {
                redisHelper.close();
            }
        }
    }


    public static void setAttribute(String code,String key,Object obj) throws IOException {
        RedisHelper redisHelper = new GlobalContextRedisHelper();
        try{
            redisHelper.putFieldObject(code,key,obj);
        }
        finally {
            if (redisHelper != null)
            {
                redisHelper.close();
            }
        }
    }

    public static void removeAttribute(String code,String key) throws IOException {
        RedisHelper redisHelper = new GlobalContextRedisHelper();
        try{
            redisHelper.removeFieldObject(code,key);
        }
        finally {
            if (redisHelper != null)
            {
                redisHelper.close();
            }
        }
    }

    public static<T> Map<String,T> getAttributes(String code,Class<T> cls){

        RedisHelper redisHelper = new GlobalContextRedisHelper();
        try{

           return redisHelper.getAllFieldObjects(code,cls);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        finally {
            if (redisHelper != null)
            {
                redisHelper.close();
            }
        }
    }

    public static Set<String> getAttributeKeys(String code){

        RedisHelper redisHelper = new GlobalContextRedisHelper();
        try{
            return redisHelper.getAllFields(code);
        }

        finally {
            if (redisHelper != null)
            {
                redisHelper.close();
            }
        }

    }

    public static void clearAttributes(String code) throws IOException {
        RedisHelper redisHelper = new GlobalContextRedisHelper();
        try{
            redisHelper.removeObject(code);
        }
        finally {
            if (redisHelper != null)
            {
                redisHelper.close();
            }
        }
    }

    public static long incr(String key)throws IOException{
        RedisHelper redisHelper = new GlobalContextRedisHelper();
        try{
            return redisHelper.incr(key);
        }
        finally {
            if (redisHelper != null)
            {
                redisHelper.close();
            }
        }
    }

    public static long incrBy(String key,long step)throws IOException{
        RedisHelper redisHelper = new GlobalContextRedisHelper();
        try{
            return redisHelper.incrBy(key,step);
        }
        finally {
            if (redisHelper != null)
            {
                redisHelper.close();
            }
        }
    }
}
