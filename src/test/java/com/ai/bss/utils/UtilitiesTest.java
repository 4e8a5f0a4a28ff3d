/*
 * Covers small static helpers: date conversion and bounds, code-to-action mapping, the paging map,
 * the sharding key cache, property updates on a DataContainer, debug printing, performance tracing
 * and reflection-based field access. Log output is captured by capture. capture records each
 * logger's original level once, and restoreLoggers runs after every test to remove the "capture"
 * appender and restore additivity and level.
 */
package com.ai.bss.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.cache.ShardingKeyCache;
import com.ai.bss.query.util.ivalue.DataContainerUtil;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Test;

public class UtilitiesTest {
    private static final String TIME = "2023-03-01 08:09:10.123";
    /**
     * putIfAbsent keeps the first level seen, so capturing the same logger twice in one test still
     * restores the original level rather than the test's own.
     */
    private final Map<Logger, Level> levels = new HashMap<>();

    @After
    public void restoreLoggers() {
        levels.forEach((logger, level) -> {
            logger.removeAppender("capture");
            logger.setAdditivity(true);
            logger.setLevel(level);
        });
    }

    @Test
    public void dateConversions() {
        Date date = DateUtils.dateTimeStringToDate(TIME);
        // A string with milliseconds survives the round trip through Date and Timestamp unchanged.
        assertEquals(TIME, DateUtils.timestampToDateTimeString(DateUtils.dateToTimestamp(date)));
        long before = System.currentTimeMillis();
        long parsed = DateUtils.dateTimeStringToDate("2023-03-01 08:09:10").getTime();
        // Without milliseconds, the result is expected to fall between the two clock reads, that
        // is, the current time and not the 2023 date in the text.
        assertTrue(before <= parsed && parsed <= System.currentTimeMillis());
        date = DateUtils.dateTimeStringToDate("2023-03-01 15:30:00.000");
        // Two days before 2023-03-01 15:30 starts at 2023-02-27 00:00. A bound earlier than that
        // is ignored, while a later bound (12:00 the same day) is returned in its place.
        assertEquals("2023-02-27 00:00:00.000", DateUtils.getBeginOfManyDaysAgo(date, -2, "2023-01-01 00:00:00.000"));
        assertEquals("2023-02-27 12:00:00.000", DateUtils.getBeginOfManyDaysAgo(date, -2, "2023-02-27 12:00:00.000"));
        // In the leap year 2024, the end of the day before 2024-03-01 is 2024-02-29 23:59:59.999.
        assertEquals("2024-02-29 23:59:59.999", DateUtils.getEndOfYesterday(DateUtils.dateTimeStringToDate("2024-03-01 00:00:00.000")));
    }

    @Test
    public void codesAndFlags() throws Exception {
        assertEquals(CRUDAction.CREATE, CRUDActionUtil.changeToCRUDaction("1"));
        assertEquals(CRUDAction.UPDATE, CRUDActionUtil.changeToCRUDaction("2"));
        assertEquals(CRUDAction.DELETE, CRUDActionUtil.changeToCRUDaction("3"));
        // Codes "1", "2" and "3" map to CREATE, UPDATE and DELETE, and any other code, such as
        // "9", maps to DEFAULT.
        assertEquals(CRUDAction.DEFAULT, CRUDActionUtil.changeToCRUDaction("9"));
        // ("1", "0") sets paging on and DATA_STATE to false, while (null, "1") sets paging off and
        // DATA_STATE to "DATA_STATUS".
        Map paged = CommonMapUtil.getEffPageMap("1", "0");
        assertEquals(true, paged.get("PAGIN_FLAG"));
        assertEquals(false, paged.get("DATA_STATE"));
        Map plain = CommonMapUtil.getEffPageMap(null, "1");
        assertEquals(false, plain.get("PAGIN_FLAG"));
        assertEquals("DATA_STATUS", plain.get("DATA_STATE"));
    }

    @Test
    public void shardingKeysAndProperties() throws Exception {
        Long key = System.nanoTime();
        ShardingKeyCache.add(key.toString());
        ShardingKeyCache.add(key.toString());
        // A key added twice is held once, and contains matches the Long key against its string
        // form.
        assertEquals(1, Collections.frequency(ShardingKeyCache.get(), key.toString()));
        assertTrue(ShardingKeyCache.contains((Object) key));
        DataContainer dc = new DataContainer();
        dc.initProperty("NAME", "old");
        // A null value leaves an initialized property untouched, recording no new property, while
        // a non-null value replaces it.
        DataContainerUtil.updateProperty(dc, "NAME", null);
        assertTrue(dc.getNewProperties().isEmpty());
        DataContainerUtil.updateProperty(dc, "NAME", "new");
        assertEquals("new", dc.get("NAME"));
    }

    @Test
    public void testUtilPrintsOnlyAtDebug() {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("NAME", "x");
        row.put("CODE", null);
        UtilBean bean = new UtilBean();
        bean.name = "y";
        // an object that refers to itself is printed once
        bean.other = bean;
        List<Object> list = new ArrayList<>(Collections.singletonList(bean));
        // At INFO both print calls write nothing; at DEBUG a null value prints as empty text
        // ("CODE = ").
        StringWriter out = capture(TestUtil.class, Level.INFO);
        TestUtil.printResult(row);
        TestUtil.printObject(list);
        assertEquals("", out.toString());
        out = capture(TestUtil.class, Level.DEBUG);
        TestUtil.printResult(row);
        TestUtil.printObject(list);
        String text = out.toString();
        assertTrue(text.contains("NAME = x]") && text.contains("CODE = ]"));
        assertTrue(text.contains("Begin Object:UtilBean]") && text.contains("name = y]"));
        for (int i = 0; i < 1000; i++) {
            // A thousand samples check that every generated id has nine digits.
            long id = TestUtil.generateID();
            assertTrue(100000000L <= id && id <= 999999999L);
        }
    }

    @Test
    public void performanceTraceOnlyAtInfo() {
        StringWriter out = capture(PerformanceTrace.class, Level.WARN);
        // Below INFO, both calls return 0 and log nothing.
        assertEquals(0L, (long) PerformanceTrace.begin("T9", "step"));
        assertEquals(0L, (long) PerformanceTrace.timeConsuming("step", 5L));
        assertEquals("", out.toString());
        out = capture(PerformanceTrace.class, Level.INFO);
        long start = PerformanceTrace.begin("T9", "step");
        // At INFO, begin returns a positive start time, and the three-argument timeConsuming
        // returns at least that start value.
        assertTrue(start > 0 && start <= PerformanceTrace.timeConsuming("T9", "step", start));
        assertTrue(out.toString().startsWith("[TraceID:T9; step "));
    }

    @Test
    public void reflection() throws Exception {
        UtilBean bean = new UtilBean();
        set(bean, "id", 42);
        set(bean, "name", 5);
        set(bean, "time", TIME);
        set(bean, "count", 3);
        assertEquals(Long.valueOf(42L), bean.id);
        assertEquals("5", bean.name);
        assertEquals(Timestamp.valueOf(TIME), bean.time);
        assertEquals(Integer.valueOf(3), bean.count);
        for (String name : new String[] {"id", "name", "time", "count"}) {
            set(bean, name, null);
        }
        // Setting null clears the String and Integer fields but leaves the Long and Timestamp
        // fields as they were.
        assertEquals(Long.valueOf(42L), bean.id);
        assertNull(bean.name);
        assertNotNull(bean.time);
        assertNull(bean.count);
        set(null, "id", 1);
        assertEquals("getPartyId", ReflectUtil.getGetMethodName("partyId"));
        assertEquals("setPartyId", ReflectUtil.getSetMethodName("partyId"));
        // classes of one simple name in two packages, and objects of one text, keep their own
        com.ai.bss.example.dto.PartyDTO party = new com.ai.bss.example.dto.PartyDTO();
        party.setPartyName("example");
        assertEquals("example", ReflectUtil.getFieldValue(party, party.getClass(), "partyName"));
        assertEquals("nested", ReflectUtil.getFieldValue(new PartyDTO(), PartyDTO.class, "partyName"));
        assertEquals("example", ReflectRequestUtil.cacheExecute(party, "getPartyName"));
        assertEquals("nested", ReflectRequestUtil.cacheExecute(new PartyDTO(), "getPartyName"));
        assertEquals(Long.class, ReflectRequestUtil.getCachedClass(1L));
        assertEquals(String.class, ReflectRequestUtil.getCachedClass("1"));
    }

    /**
     * The appender is named "capture" so that a repeated capture first removes the old one, and
     * restoreLoggers can find it by name.
     */
    private StringWriter capture(Class<?> c, Level level) {
        Logger logger = Logger.getLogger(c);
        levels.putIfAbsent(logger, logger.getLevel());
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("[%m]"), out);
        appender.setName("capture");
        logger.removeAppender("capture");
        logger.addAppender(appender);
        logger.setAdditivity(false);
        logger.setLevel(level);
        return out;
    }

    private static void set(UtilBean bean, String name, Object value) throws Exception {
        ReflectUtil.setFieldValue(bean, UtilBean.class.getDeclaredField(name), value);
    }

    /**
     * Only name and other have getters; id, time and count are reached through their declared
     * fields.
     */
    static class UtilBean {
        private Long id;
        private String name;
        private Timestamp time;
        private Integer count;
        private UtilBean other;

        // printObject logs the fields without getter and goes on
        public String getName() {
            return name;
        }

        public UtilBean getOther() {
            return other;
        }
    }

    /**
     * Shares its simple name with the example PartyDTO but always answers "nested", so results
     * mixed up between the two classes would show.
     */
    public static class PartyDTO {
        public String getPartyName() {
            return "nested";
        }
    }
}
