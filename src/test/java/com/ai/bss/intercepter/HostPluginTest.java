/*
 * Checks the debug log lines that SVInterceptorImpl writes around a service call, and the
 * per-thread sharding center that ShardingUtil and CacheUtil switch. Output is captured by a
 * WriterAppender with the pattern "[%m]", so each message appears in brackets in the StringWriter.
 * setUp and tearDown save and restore the logger's level and additivity, the session user and the
 * static sharding flag, so one test's state does not reach the next. Tests that change the center
 * run their body on a fresh thread through onOwnThread.
 */
package com.ai.bss.intercepter;

import static org.junit.Assert.assertEquals;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.cache.CacheFactory;
import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.bss.config.ServiceConfig;
import com.ai.bss.dao.split.TableSplitor;
import com.ai.bss.utils.CacheUtil;
import com.ai.bss.utils.ShardingUtil;

import java.io.StringWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HostPluginTest {
    /**
     * The assertions on out rely on the interceptor logging to the logger named after
     * SVInterceptorImpl.
     */
    private final Logger log = Logger.getLogger(SVInterceptorImpl.class);
    private final StringWriter out = new StringWriter();
    private final Appender appender = new WriterAppender(new PatternLayout("[%m]"), out);
    private final SVInterceptorImpl interceptor = new SVInterceptorImpl();
    /**
     * Read when the instance is built; JUnit builds one per test, so tearDown restores whatever
     * level was in force before that test.
     */
    private final Level level = log.getLevel();
    private final Boolean shardingEnable = ServiceConfig.APPFRAME_SHARDING_ENABLE;

    @Before
    public void setUp() {
        log.addAppender(appender);
        // Turning additivity off keeps captured messages from also reaching the appenders of
        // parent loggers.
        log.setAdditivity(false);
        // DEBUG is required; the silent test shows that at INFO nothing is written.
        log.setLevel(Level.DEBUG);
    }

    @After
    public void tearDown() {
        log.removeAppender(appender);
        log.setAdditivity(true);
        log.setLevel(level);
        SessionManager.setUser(null);
        ServiceConfig.APPFRAME_SHARDING_ENABLE = shardingEnable;
    }

    @Test
    public void logsServiceCallBeforeAndAfter() throws Exception {
        SessionManager.setUser(user(7L, "T1"));
        Object[] args = {"a", 1L};
        // The before call logs the arguments as Input with Output null, and the after call logs
        // them as Output with Input null. Both lines carry the trace id and user id from the
        // session user.
        interceptor.beforeInterceptor(this, "save", args);
        interceptor.afterInterceptor(this, "save", args);
        assertEquals("[TraceID:T1; Method:save; UserID:7; Input:[\"a\",1]; Output:null; Exception:null]"
                + "[TraceID:T1; Method:save; UserID:7; Input:null; Output:[\"a\",1]; Exception:null]", out.toString());
    }

    @Test
    public void blankIdsWithoutUserOrTraceId() throws Exception {
        // With no user set, TraceID and UserID are left empty. A user whose trace id is null still
        // fills UserID. An empty argument array prints as [], and a null one as null.
        interceptor.beforeInterceptor(this, "find", new Object[0]);
        SessionManager.setUser(user(8L, null));
        interceptor.afterInterceptor(this, "find", null);
        assertEquals("[TraceID:; Method:find; UserID:; Input:[]; Output:null; Exception:null]"
                + "[TraceID:; Method:find; UserID:8; Input:null; Output:null; Exception:null]", out.toString());
    }

    @Test
    public void silentForOtherPackagesOrDebugOff() throws Exception {
        // The argument's getter throws, so any attempt to render it would show. None is made for a
        // String target, a plain Object target, or this class's target once the level is INFO.
        Object[] args = {new Unserializable()};
        interceptor.beforeInterceptor("text", "save", args);
        interceptor.afterInterceptor(new Object(), "save", args);
        log.setLevel(Level.INFO);
        interceptor.beforeInterceptor(this, "save", args);
        interceptor.afterInterceptor(this, "save", args);
        assertEquals("", out.toString());
    }

    @Test
    public void shardingCenterOnlyWhenEnabled() throws Throwable {
        // These two conversions fix the center values "1" and "2" that the thread bodies below
        // expect.
        assertEquals("1", new TableSplitor().convert(10L));
        assertEquals("2", new TableSplitor().convert(7L));
        // With sharding on, key "partyid" and value "4" select center "1". A blank value, a blank
        // key, or any call while the flag is off leaves it at "1". Once the flag is back on, the
        // one-argument form selects "2".
        onOwnThread(() -> {
            ServiceConfig.APPFRAME_SHARDING_ENABLE = true;
            ShardingUtil.setShardingCenter("partyid", "4");
            assertEquals("1", CenterFactory.getCenterInfo().getCenter());
            ShardingUtil.setShardingCenter("partyid", "");
            ShardingUtil.setShardingCenter("", "5");
            ServiceConfig.APPFRAME_SHARDING_ENABLE = false;
            ShardingUtil.setShardingCenter("partyid", "5");
            ShardingUtil.setShardingCenter("partyid");
            assertEquals("1", CenterFactory.getCenterInfo().getCenter());
            ServiceConfig.APPFRAME_SHARDING_ENABLE = true;
            ShardingUtil.setShardingCenter("partyid");
            assertEquals("2", CenterFactory.getCenterInfo().getCenter());
            return null;
        });
    }

    @Test
    public void cacheReadsSwitchToPartyCenter() throws Throwable {
        onOwnThread(() -> {
            ServiceConfig.APPFRAME_SHARDING_ENABLE = true;
            // Reading through CacheUtil switches the thread to center "2", and a later switch to
            // "4" is undone by the keyed read, which leaves the center at "2" again.
            CacheFactory.getAll(HostPluginTest.class).put("k", "v");
            assertEquals("v", CacheUtil.getCacheData(HostPluginTest.class).get("k"));
            assertEquals("2", CenterFactory.getCenterInfo().getCenter());
            ShardingUtil.setShardingCenter("partyid", "4");
            assertEquals("v", CacheUtil.getCacheDataByKeyCode(HostPluginTest.class, "k"));
            assertEquals("2", CenterFactory.getCenterInfo().getCenter());
            return null;
        });
    }

    // centers are kept per thread and cannot be cleared
    private static void onOwnThread(Callable<Void> body) throws Throwable {
        // A new thread each time means the center set by the body ends with that thread.
        // Unwrapping ExecutionException rethrows the body's own AssertionError, so failures report
        // as usual.
        FutureTask<Void> task = new FutureTask<>(body);
        new Thread(task).start();
        try {
            task.get();
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }

    private static UserInfoInterface user(long id, String traceId) {
        // get answers only "TRACE_ID", returning the given trace id; every other key gives null.
        return new UserInfoInterface() {
            public long getID() { return id; }
            public long getOrgId() { return 0L; }
            public Object get(String key) { return "TRACE_ID".equals(key) ? traceId : null; }
        };
    }

    /**
     * Its getter always throws, so rendering an instance to JSON fails.
     */
    public static class Unserializable {
        public String getValue() { throw new IllegalStateException(); }
    }
}
