/*
 * Sends a message tied to a local database transaction. afterPropertiesSet builds and starts one
 * TransactionProducer from the injected name-server address, group id and keys.
 * sendTransactionMessage hands each message to that producer with a callback that runs the
 * caller's manager, and destroy shuts the producer down. The callback's commit or rollback status
 * decides whether the broker delivers the message. Sends work only between afterPropertiesSet and
 * destroy, because the producer field is null until the first runs.
 */
package com.ai.bss.component.ec.mq.transaction;

import com.ai.bss.mq.AppframeLocalTransactionCheckerImpl;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.transaction.TransactionProducer;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Sends transactional messages through an ONS transaction producer; the broker asks
 * AppframeLocalTransactionCheckerImpl about transactions it has not heard the end of.
 */
public class MQTransactionMessageSender implements IMQTransactionMessageSender, InitializingBean, DisposableBean {
    private static Logger log = Logger.getLogger(MQTransactionMessageSender.class);
    /**
     * A SendResult with this message id is returned instead of an exception, so callers can tell a
     * failed send from a real id.
     */
    private static final String SEND_RESULT_FAIL = "FAIL";

    @Autowired
    private AppframeLocalTransactionCheckerImpl localTransactionChecker;
    @Value("${ec.mq.namesrv.addr}")
    private String namesrvAddr;
    @Value("${ec.mq.topic}")
    private String topic;
    @Value("${ec.mq.tag}")
    private String tag;
    @Value("${ec.mq.group.id}")
    private String groupId;
    @Value("${ec.mq.access.key}")
    private String accessKey;
    @Value("${ec.mq.secret.key}")
    private String secretKey;
    /**
     * Created and started once in afterPropertiesSet and shared by every send until destroy.
     */
    private TransactionProducer transactionProducer;

    @Override
    public void afterPropertiesSet() {
        Properties properties = new Properties();
        properties.put(PropertyKeyConst.NAMESRV_ADDR, namesrvAddr);
        properties.put(PropertyKeyConst.GROUP_ID, groupId);
        properties.put(PropertyKeyConst.AccessKey, accessKey);
        properties.put(PropertyKeyConst.SecretKey, secretKey);
        transactionProducer = ONSFactory.createTransactionProducer(properties, localTransactionChecker);
        // The producer must be started before any send is made.
        transactionProducer.start();
    }

    @Override
    public void destroy() {
        transactionProducer.shutdown();
    }

    @Override
    public SendResult sendTransactionMessage(String body, String key, IMQTransactionManager manager, Object arg) {
        // The body is encoded as UTF-8 and topic and tag come from configuration. A null body
        // throws here, outside the try, so it is not turned into a FAIL result.
        Message message = new Message(topic, tag, key, body.getBytes(StandardCharsets.UTF_8));
        try {
            // arg reaches the callback as object, which passes it on to
            // manager.processDbTransaction.
            return transactionProducer.send(message, (msg, object) -> {
                try {
                    // true commits the half message so the broker delivers it; false rolls it
                    // back.
                    return manager.processDbTransaction(object) ? TransactionStatus.CommitTransaction : TransactionStatus.RollbackTransaction;
                } catch (Exception e) {
                    // An exception from the local transaction is logged and answered as a
                    // rollback, so the message is not delivered.
                    log.error("MQTransactionMessageSender processDbTransaction ", e);
                    return TransactionStatus.RollbackTransaction;
                }
            }, arg);
        } catch (Exception e) {
            // Any exception from the send itself is logged with the key and turned into a result
            // carrying the FAIL id instead of being thrown.
            log.error(String.format("MQTransactionMessageSender send fail; key: %s", key), e);
            SendResult sendResult = new SendResult();
            sendResult.setMessageId(SEND_RESULT_FAIL);
            return sendResult;
        }
    }
}
