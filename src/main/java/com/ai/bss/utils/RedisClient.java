/*
 * Wraps Jedis for string get and set against the host and port from RedisHelper.configs. The
 * constructor reads the settings, builds a plain pool and a sharded pool, and borrows a plain
 * connection, plus a sharded one only when isSharding is true. set and get choose the connection
 * by that flag on every call.
 */
package com.ai.bss.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/**
 * Each instance builds its own pools in the constructor and borrows one connection. It keeps that
 * connection and the pools until close(), so every instance must be closed to release them.
 */
public class RedisClient {

    private Log log = LogFactory.getLog(RedisClient.class);
    private static final String UTF_8 = "utf-8";
    private static final Map<String, JedisPool> poolMap = new HashMap<String, JedisPool>();
    public String serverIPs;
    public int serverPort;
    /**
     * shardedJedis is non-null only if this was true when the constructor ran, yet set, get and
     * close read the current value.
     */
    public boolean isSharding;
    private Jedis jedis;
    private JedisPool jedisPool;
    private ShardedJedis shardedJedis;
    private ShardedJedisPool shardedJedisPool;

    public RedisClient()
    {
        try{
            serverIPs = RedisHelper.configs.getProperty("redis_host");
            // A missing or non-numeric redis_port is caught and logged, leaving serverPort at 0
            // and serverIPs possibly null; the pools are still built with those values.
            serverPort = Integer.parseInt(RedisHelper.configs.getProperty("redis_port"));
            isSharding = false;
            log.debug("redis服务地址:"+serverIPs+","+serverPort+","+isSharding);
        }catch (Exception e){
            log.error(e);
        }

        // close destroys both pools unconditionally, so both are built even when sharding is off.
        initialPool();
        initialShardedPool();

        // A borrow waits up to 5000 ms for a free connection and validates it first because
        // testOnBorrow is set.
        jedis = jedisPool.getResource();
        if(isSharding)
        {
            shardedJedis = shardedJedisPool.getResource();
        }
    }

    /**
     * Returns the borrowed connections to their pools and closes the pools. The client must not be
     * used after this.
     */
    public void close() {
        // Connections go back to their pools before the pools are destroyed, the reverse of the
        // order in which they were obtained.
        jedis.close();
        if(isSharding)
        {
            shardedJedis.close();
        }
        jedisPool.destroy();
        shardedJedisPool.destroy();
    }

    private void initialPool() {
        // 池基本配置
        JedisPoolConfig config = new JedisPoolConfig();
        // Up to 1000 connections per pool with 100 kept idle; each is validated on borrow and on
        // return.
        config.setMaxTotal(1000);
        config.setMaxIdle(100);
        config.setMaxWaitMillis(5000L);
        config.setTestOnBorrow(true);
        config.setTestOnReturn(true);
        jedisPool = new JedisPool(config, serverIPs, serverPort);
    }

    private void initialShardedPool() {
        // 池基本配置
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(1000);
        config.setMaxIdle(100);
        config.setMaxWaitMillis(5000L);
        config.setTestOnBorrow(true);
        config.setTestOnReturn(true);
        List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();

        // The sharded pool has a single shard on the same host and port, named master.
        shards.add(new JedisShardInfo(serverIPs, serverPort, "master"));

        shardedJedisPool = new ShardedJedisPool(config, shards);
    }

    private void KeyOperate()
    {
    }

    private void StringOperate()
    {
    }

    private void ListOperate()
    {
    }

    private void SetOperate()
    {
    }

    private void SortedSetOperate()
    {
    }

    private void HashOperate()
    {

    }

    /**
     * 设置key-value
     *
     * @param key
     * @param value
     */
    public void set(String key, String value) {
        // Routes to the sharded connection only while isSharding is true; otherwise it uses the
        // plain connection borrowed in the constructor.
        if (this.isSharding)
            this.shardedJedis.set(key, value);
        else
            this.jedis.set(key, value);
    }

    public String get(String key) {
        if (this.isSharding)
            return this.shardedJedis.get(key);
        else
            return this.jedis.get(key);
    }

}
