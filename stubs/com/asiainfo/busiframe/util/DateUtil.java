package com.asiainfo.busiframe.util;

import java.sql.Timestamp;

/**
 * Stand-in for the host framework's DateUtil (stubs/, not the real framework): the system date,
 * to the second, as the host's database gives it.
 */
public class DateUtil {
    public static Timestamp getDefaultSysDate() throws Exception {
        return new Timestamp(System.currentTimeMillis() / 1000 * 1000);
    }
}
