/*
 * Registers the MQ transaction sender and the Solr index repository as Spring bean definitions,
 * each only when its ServiceConfig flag is true; ServiceConfig calls both after copying its flags.
 */
package com.ai.bss.beans;

import com.ai.bss.component.ec.mq.transaction.MQTransactionMessageSender;
import com.ai.bss.config.ServiceConfig;
import com.ai.bss.global.index.repository.SolrIndexRepository;
import com.ai.bss.infrastructrue.utils.SpringApplicationContext;

public class DynamicRegisterBeanFactory {

    public static void registerIMQTransactionMessageSender() {
        if (ServiceConfig.EC_MQ_ENABLE) {
            SpringApplicationContext.registerBeanDefinition(MQTransactionMessageSender.class);
        }
    }

    public static void registerIIndexRepository() {
        if (ServiceConfig.GLOBAL_INDEX_ENABLE) {
            SpringApplicationContext.registerBeanDefinition(SolrIndexRepository.class);
        }
    }
}
