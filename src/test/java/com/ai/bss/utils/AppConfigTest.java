/*
 * After TestServers.start, checks that the sharding, global index and MQ flags have their expected
 * values, that the Spring context supplies the MQ transaction message sender, and that
 * IndexManager holds a Solr-backed index repository and an IDAOManager can be looked up.
 */
package com.ai.bss.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.bss.TestServers;
import com.ai.bss.component.ec.mq.transaction.IMQTransactionMessageSender;
import com.ai.bss.component.ec.mq.transaction.MQTransactionMessageSender;
import com.ai.bss.config.ServiceConfig;
import com.ai.bss.dao.IndexManager;
import com.ai.bss.dao.interfaces.IDAOManager;
import com.ai.bss.global.index.repository.SolrIndexRepository;
import com.ai.bss.infrastructrue.utils.SpringApplicationContext;

import java.lang.reflect.Field;

import org.junit.Test;
import org.springframework.aop.support.AopUtils;

public class AppConfigTest {

    @Test
    public void startCopiesFlagsAndRegistersBeansBeforeIndexManager() throws Exception {
        TestServers.start();
        assertTrue(ServiceConfig.SHARDING_ENABLE);
        assertFalse(ServiceConfig.APPFRAME_SHARDING_ENABLE);
        assertTrue(ServiceConfig.GLOBAL_INDEX_ENABLE);
        assertTrue(ServiceConfig.EC_MQ_ENABLE);
        assertTrue(SpringApplicationContext.getBean(IMQTransactionMessageSender.class) instanceof MQTransactionMessageSender);
        // indexRepository is a private field, read by reflection from the IndexManager bean.
        Field repository = IndexManager.class.getDeclaredField("indexRepository");
        repository.setAccessible(true);
        Object indexRepository = repository.get(SpringApplicationContext.getBean(IndexManager.class));
        // getTargetClass looks through a Spring proxy, so the comparison holds whether or not the
        // repository bean is proxied.
        assertEquals(SolrIndexRepository.class, AopUtils.getTargetClass(indexRepository));
        assertTrue(SpringApplicationContext.getBeanByClass(IDAOManager.class) != null);
    }
}
