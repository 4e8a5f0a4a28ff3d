package com.ai.bss.component.ec.mq.transaction;

/**
 * Runs the local database transaction of a transactional message.
 */
public interface IMQTransactionManager {
    boolean processDbTransaction(Object object) throws Exception;
}
