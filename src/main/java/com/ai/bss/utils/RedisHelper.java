/*
 * Gives subclasses a Redis client per configuration code, read from /application.properties, with
 * helpers for strings, hashes, sets and lists under a prefixed key. The first constructor call for
 * a code parses "<code>_redis_hosts" and builds one shared JedisCluster, JedisPool or
 * ShardedJedisPool, which stays in a static map for the life of the class. Every later helper for
 * that code reuses that client. In the pooled modes each helper borrows its own connection in the
 * constructor, so every helper should end with close() to hand it back. Object values are stored
 * as Base64 text of Java serialization and read back by the matching get methods.
 */
package com.ai.bss.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisCommands;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

public abstract class RedisHelper {
    protected static Properties configs = new Properties();
    /**
     * One client or pool per code, shared by all helper instances; entries are added only in the
     * constructor, under this map's own lock, and are never removed or closed here.
     */
    private static final Map<String, Closeable> instManager = new HashMap<String, Closeable>();
    /**
     * Either the shared JedisCluster itself or a connection borrowed from the code's pool for this
     * helper alone; close() sets it to null.
     */
    protected JedisCommands jedis;

    static{
        try {
            // Loaded once at class initialisation; an IOException is rethrown unchecked, so the
            // class fails to initialise and no helper can be built.
            configs.load(RedisHelper.class.getResourceAsStream("/application.properties"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected Closeable createInstance(String code, String hostConfigs, boolean isCluster) {
        // each host is "ip:port" or "ip:port@password"
        String[] hosts = hostConfigs.split(",");
        List<String[]> hostConfigList = new ArrayList<String[]>();
        if (!ArrayUtils.isEmpty(hosts)) {
            for (String host : hosts) {
                // A host with no ':' makes indexOf return -1 and substring throw. Example
                // "h2:6380@p": ipEndIndex 2 and portEndIndex 7 give ip "h2", port "6380" and
                // password "p". For "h1:6379" the '@' search fails, portEndIndex becomes the
                // length 7, and the password is empty.
                int ipEndIndex = host.indexOf(':');
                String ip = host.substring(0, ipEndIndex);
                int portEndIndex = host.indexOf('@');
                if (portEndIndex < 0) {
                    portEndIndex = host.length();
                }
                String port = host.substring(ipEndIndex + 1, portEndIndex);
                String password = portEndIndex == host.length() ? "" : host.substring(portEndIndex + 1);
                hostConfigList.add(new String[]{ip.trim(), port.trim(), password.trim()});
            }

            // Pool limits come from the "<code>_redis_*" properties laid over the defaults; see
            // getPoolConfig.
            JedisPoolConfig jedisPoolConfig = getPoolConfig(configs, code);
            if (isCluster) {
                // Cluster mode builds one client over all listed nodes from their host and port
                // parts.
                Set<HostAndPort> jedisClusterNodes = new HashSet<HostAndPort>();
                for (String[] hostConfig : hostConfigList) {
                    jedisClusterNodes.add(new HostAndPort(hostConfig[0], Integer.parseInt(hostConfig[1])));
                }
                return new JedisCluster(jedisClusterNodes, 2000, 100);
            } else {
                // Outside cluster mode, one host gives a plain pool with a 2000 ms timeout that
                // sends a password only when one was given. Two or more hosts give a sharded pool,
                // where the client spreads keys over the shards.
                if (hostConfigList.size() == 1) {
                    String[] hostConfig = hostConfigList.get(0);
                    if (!StringUtils.isEmpty(hostConfig[2])) {
                        return new JedisPool(jedisPoolConfig, hostConfig[0], Integer.parseInt(hostConfig[1]), 2000, hostConfig[2]);
                    } else {
                        return new JedisPool(jedisPoolConfig, hostConfig[0], Integer.parseInt(hostConfig[1]), 2000);
                    }
                } else {
                    List<JedisShardInfo> shardInfos = new ArrayList<JedisShardInfo>();
                    for (String[] hostConfig : hostConfigList) {
                        JedisShardInfo shardInfo = new JedisShardInfo(hostConfig[0], Integer.parseInt(hostConfig[1]));
                        if (!StringUtils.isEmpty(hostConfig[2])) {
                            shardInfo.setPassword(hostConfig[2]);
                        }
                        shardInfos.add(shardInfo);
                    }
                    return new ShardedJedisPool(jedisPoolConfig, shardInfos);
                }
            }
        } else {
            // Reached when the split leaves no entries, for example when the value holds only
            // commas.
            throw new RuntimeException("redis host is empty, pls check");
        }
    }

    public RedisHelper() {
        // getCode() runs here before any subclass field is set, so a subclass's code must not
        // depend on its own instance fields. The lock makes the first creation per code happen
        // once even when helpers are built on several threads.
        synchronized (instManager) {
            if (!instManager.containsKey(getCode())) {
                instManager.put(getCode(), createInstance(getCode(), getRedisHostConfigs(), isClusterMode()));
            }
            // The cluster client is used as is; the pool branches borrow one connection, and this
            // helper owns it until close().
            Closeable inst = instManager.get(getCode());
            if (inst instanceof JedisCluster) {
                jedis = (JedisCommands) inst;
            } else if (inst instanceof JedisPool) {
                jedis = ((JedisPool) inst).getResource();
            } else if (inst instanceof ShardedJedisPool) {
                jedis = ((ShardedJedisPool) inst).getResource();
            }
        }
    }

    public static JedisPoolConfig getDefaultPoolConfig() {
        // Defaults: up to 1000 connections, 100 idle, a 5000 ms wait for a free one, and a check
        // of each connection on borrow and on return.
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(1000);
        config.setMaxIdle(100);
        config.setMaxWaitMillis(5000);
        config.setTestOnBorrow(true);
        config.setTestOnReturn(true);
        return config;
    }

    public static JedisPoolConfig getPoolConfig(Properties properties, String prefix) {
        // Example: prefix "order" reads order_redis_max_active, order_redis_max_idle,
        // order_redis_max_wait and order_redis_test_on_borrow; a blank prefix reads
        // redis_max_active and so on. Missing keys keep the defaults, and a non-numeric value
        // throws NumberFormatException.
        String newPrefix = StringUtils.isBlank(prefix) ? "redis_" : prefix + "_redis_";
        JedisPoolConfig config = getDefaultPoolConfig();
        if (properties.containsKey(newPrefix + "max_active")) {
            config.setMaxTotal(Integer.parseInt(properties.getProperty(newPrefix + "max_active")));
        }
        if (properties.containsKey(newPrefix + "max_idle")) {
            config.setMaxIdle(Integer.parseInt(properties.getProperty(newPrefix + "max_idle")));
        }
        if (properties.containsKey(newPrefix + "max_wait")) {
            config.setMaxWaitMillis(Integer.parseInt(properties.getProperty(newPrefix + "max_wait")));
        }
        if (properties.containsKey(newPrefix + "test_on_borrow")) {
            config.setTestOnBorrow(Boolean.parseBoolean(properties.getProperty(newPrefix + "test_on_borrow")));
        }
        return config;
    }

    String getAppName(){
        // Part of every key that getRedisKey builds; if "app_name" is absent, the key holds the
        // text "null".
        return configs.getProperty("app_name");
    }


    /**
     * Selects which "<code>_redis_*" properties and which shared client this helper uses; it is
     * called from the constructor.
     */
    public abstract String getCode();

    public boolean isClusterMode(){
        // "<code>_redis_mode" must be set, since trim() runs on the property value; only the exact
        // word "cluster" after trimming selects cluster mode.
        return "cluster".equals(configs.getProperty(getCode() + "_redis_mode").trim());
    }

    public String getRedisHostConfigs(){
        // Comma-separated "host:port" or "host:port@password" entries, parsed by createInstance.
        return configs.getProperty(getCode() + "_redis_hosts");
    }

    public String getRedisKey(String key) {
        // Example: code "crm", app_name "web" and key "user" give "$crm_web_user".
        return "$" + getCode() + "_" + getAppName() + "_" + key;
    }

    public JedisCommands getConnection() {
        return jedis;
    }

    public boolean existsKey(String key) {
        return jedis.exists(getRedisKey(key));
    }

    public boolean existsField(String key, String field){
        return jedis.hexists(getRedisKey(key), field);
    }

    public void putObject(String key, Object value) throws IOException {
        // Overwrites any value at the key and clears its expiry, as Redis SET does; read it back
        // with getObject.
        jedis.set(getRedisKey(key), serializeObject(value));
    }

    public void putFieldObject(String key, String field, Object value) throws IOException {
        jedis.hset(getRedisKey(key), field, serializeObject(value));
    }

    public void putFieldObjects(String key, Map<String, Object> fieldMap) throws IOException {
        Map<String, String> data = new HashMap<String, String>();
        // A null map is sent as an empty field map.
        if(fieldMap != null) {
            for (String fieldName : fieldMap.keySet()) {
                data.put(fieldName, serializeObject(fieldMap.get(fieldName)));
            }
        }
        jedis.hmset(getRedisKey(key), data);
    }

    public void putObjectExpire(String key, Object value, int expireSeconds) throws IOException {
        // Value and time-to-live are set together in one SETEX command.
        jedis.setex(getRedisKey(key), expireSeconds, serializeObject(value));
    }

    public void putFieldObjectExpire(String key, String field, Object value, int expireSeconds) throws IOException {
        // The expiry set next covers the whole hash, not just this field, and each call resets it.
        putFieldObject(key, field, value);
        expire(key, expireSeconds);
    }

    public void expire(String key, int expireSeconds){
        jedis.expire(getRedisKey(key), expireSeconds);
    }

    public void renameMap(String key, String newKey){
        // A plain Jedis connection renames with one RENAME, which replaces whatever newKey held.
        // Sharded connections copy the hash fields to newKey and then delete the old key in three
        // separate commands, so that path suits only hash values.
        if(jedis instanceof Jedis){
            ((Jedis)jedis).rename(getRedisKey(key), getRedisKey(newKey));
        } else {
            Map<String, String> data = jedis.hgetAll(getRedisKey(key));
            jedis.hmset(getRedisKey(newKey), data);
            jedis.del(getRedisKey(key));
        }
    }

    public void putSafeMap(String key, Map<String, Object> fieldMap) throws IOException {
        // With a plain connection the map is written to "<key>_temp" and renamed over the key, so
        // the new fields replace the old hash as a whole. Other connections write the fields
        // straight into the key, where fields absent from fieldMap remain.
        if(jedis instanceof Jedis) {
            putFieldObjects(key + "_temp", fieldMap);
            ((Jedis)jedis).rename(getRedisKey(key + "_temp"), getRedisKey(key));
        } else {
            putFieldObjects(key, fieldMap);
        }
    }

    public <T> T getObject(String key, Class<T> tClass) throws IOException, ClassNotFoundException {
        String data = jedis.get(getRedisKey(key));
        // A missing key gives null, and so does a blank stored string; tClass only fixes the
        // return type, and the cast is unchecked.
        if(StringUtils.isBlank(data)){
            return null;
        } else {
            return (T) deserializeObject(data);
        }
    }

    public <T> T getFieldObject(String key, String field, Class<T> tClass) throws IOException, ClassNotFoundException {
        String data = jedis.hget(getRedisKey(key), field);
        if (StringUtils.isBlank(data)) {
            return null;
        } else {
            return (T) deserializeObject(data);
        }
    }

    public <T> Map<String, T> getAllFieldObjects(String key, Class<T> tClass) throws IOException, ClassNotFoundException {
        Map<String, String> data = jedis.hgetAll(getRedisKey(key));
        // Blank field values map to null. Other values are deserialized one at a time, so a single
        // unreadable value fails the whole call.
        if(data != null){
            Map<String, T> result = new HashMap<String, T>();
            for(String fieldName : data.keySet()){
                if(StringUtils.isBlank(data.get(fieldName))){
                    result.put(fieldName, null);
                } else {
                    result.put(fieldName, (T) deserializeObject(data.get(fieldName)));
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public Set<String> getAllFields(String key) {
        return jedis.hkeys(getRedisKey(key));
    }

    public void removeObject(String key) {
        jedis.del(getRedisKey(key));
    }

    public void removeFieldObject(String key, String field) {
        jedis.hdel(getRedisKey(key), field);
    }

    public void close() {
        // Repeat calls return here once jedis has been cleared.
        if (jedis == null) {
            return;
        }
        if (jedis instanceof JedisCluster) {
            // the shared cluster instance is not closed here
        } else if(jedis instanceof Jedis){
            ((Jedis)jedis).close();
        } else if(jedis instanceof ShardedJedis){
            ((ShardedJedis)jedis).close();
        }
        // After this, every data method of this helper throws NullPointerException, so a new
        // helper is needed for further work.
        jedis = null;
    }

    public Set<String> getMembersOfSet(String key) {
        return jedis.smembers(getRedisKey(key));
    }

    public void addMemberOfSet(String key, String value){
        // Adding a member that is already present leaves the set unchanged.
        jedis.sadd(getRedisKey(key), value);
    }

    public void removeMemberOfSet(String key, String value){
        jedis.srem(getRedisKey(key), value);
    }

    public void pushRight(String key, String value){
        // Used together with popLeft, this gives first-in, first-out order.
        jedis.rpush(getRedisKey(key), value);
    }

    public String popLeft(String key){
         // Returns null when the list is empty or absent.
         return jedis.lpop(getRedisKey(key));
    }

    public static String serializeObject(Object object) throws IOException {
        // The object graph must be Serializable, or writeObject throws NotSerializableException;
        // the bytes are then stored as Base64 text.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        return Base64.encodeBase64String(baos.toByteArray());
    }

    public static Object deserializeObject(String data) throws IOException, ClassNotFoundException {
        // Reverses serializeObject; the classes in the stream must be on the class path, or
        // ClassNotFoundException is thrown.
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(data)));
        return ois.readObject();
    }

    public  long incr(String key) {
       // Redis starts an absent key at 0, so the first call returns 1; incrBy adds step in the
       // same way.
       return jedis.incr(key);
    }

    public  long incrBy(String key,long step) {
        return jedis.incrBy(key,step);
    }
}
