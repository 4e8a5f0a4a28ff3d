/*
 * Points the appframe data center at a sharding value through CenterFactory, but only when
 * ServiceConfig.APPFRAME_SHARDING_ENABLE is set; the one-argument form passes the id "1".
 */
package com.ai.bss.utils;

import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.bss.config.ServiceConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ShardingUtil {

    private static Logger log = Logger.getLogger(ShardingUtil.class);

    public static void setShardingCenter(String sharding) throws Exception {
        if (ServiceConfig.APPFRAME_SHARDING_ENABLE) {
            setShardingCenter(sharding, "1");
        }
    }

    public static void setShardingCenter(String sharding, String id) throws Exception {
        // An empty sharding value or id skips the switch without notice.
        if (ServiceConfig.APPFRAME_SHARDING_ENABLE && StringUtils.isNotEmpty(sharding) && StringUtils.isNotEmpty(id)) {
            log.debug(String.format("ShardingKey: %s; Switch To Sharding: %s", id, sharding));
            CenterFactory.setCenterInfoByTypeAndValue(sharding, id);
        }
    }
}
