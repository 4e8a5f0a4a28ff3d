package com.ai.bss.component.ec.mq.transaction;

import com.aliyun.openservices.ons.api.SendResult;

/**
 * Sends a transactional message whose local transaction is manager.processDbTransaction(arg); a
 * failed send answers the messageId "FAIL".
 */
public interface IMQTransactionMessageSender {
    SendResult sendTransactionMessage(String body, String key, IMQTransactionManager manager, Object arg);
}
