/*
 * Copies Spring property values into static Boolean flags that plain static code can read, then
 * runs the conditional bean registration. The statics stay false until Spring creates the
 * initServiceConfig bean, and registration reads them, so the copy must come before the two
 * register calls.
 */
package com.ai.bss.config;

import com.ai.bss.beans.DynamicRegisterBeanFactory;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ServiceConfig {
    private static Logger log = Logger.getLogger(ServiceConfig.class);
    public static Boolean ALI_GTS_ENABLE = false;
    public static Boolean APPFRAME_SHARDING_ENABLE = false;
    public static Boolean SHARDING_ENABLE = false;
    public static Boolean GLOBAL_INDEX_ENABLE = false;
    public static Boolean EC_MQ_ENABLE = false;

    @Value("${ali.gts.enable:false}")
    public Boolean aliGtsEnable;
    @Value("${appframe.sharding.enable:false}")
    public Boolean appframeShardingEnable;
    /**
     * These three properties default to true when absent, while the static flags start false.
     */
    @Value("${sharding.enable:true}")
    public Boolean shardingEnable;
    @Value("${global.index.enable:true}")
    public Boolean globalIndexEnable;
    @Value("${ec.mq.enable:true}")
    public Boolean ecMqEnable;

    @Bean
    public Boolean initServiceConfig() {
        ALI_GTS_ENABLE = aliGtsEnable;
        APPFRAME_SHARDING_ENABLE = appframeShardingEnable;
        SHARDING_ENABLE = shardingEnable;
        GLOBAL_INDEX_ENABLE = globalIndexEnable;
        EC_MQ_ENABLE = ecMqEnable;
        DynamicRegisterBeanFactory.registerIMQTransactionMessageSender();
        DynamicRegisterBeanFactory.registerIIndexRepository();
        // The returned true is only the bean's value; the work is done by the side effects above.
        return true;
    }
}
