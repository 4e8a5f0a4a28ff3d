/*
 * Chooses one of two database centers from a numeric sharding key by its remainder mod 2.
 */
package com.ai.bss.dao.split;

import com.ai.appframe2.complex.center.CenterInfo;
import com.ai.appframe2.complex.center.interfaces.ICenter;

import org.apache.log4j.Logger;

public class DatabaseSplitor implements ICenter {
    private static Logger log = Logger.getLogger(DatabaseSplitor.class);
    @Override
    public CenterInfo getCenterByValue(String value) throws Exception {
        // 取余
        long rtn = Long.parseLong(value) % 2;
        // An even key such as 4 gives remainder 0 and center "1", and 7 gives 1 and center "2". A
        // negative odd key such as -3 gives -1, so it also maps to "1". A non-numeric value fails
        // in parseLong.
        String center = rtn < 1 ? "1" : "2";
        log.debug(String.format("ShardingKey: %s; Sharding: %s", value, center));
        return new CenterInfo(center, center);
    }
}
