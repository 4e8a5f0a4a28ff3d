/*
 * Answers the message broker's check on a pending transactional message. It decodes the message
 * body as a sharding data model and asks the sharding data service whether that change is still
 * the latest. A successful check becomes a commit, any other result a rollback, and a database
 * error an unknown status. The service is looked up through ServiceFactory on first use and then
 * kept in a field.
 */
package com.ai.bss.mq;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.ai.bss.model.dao.ShardingDataModel;
import com.ai.bss.service.interfaces.IShardingDataSV;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionChecker;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class AppframeLocalTransactionCheckerImpl implements LocalTransactionChecker {

    private static Logger log = Logger.getLogger(AppframeLocalTransactionCheckerImpl.class);

    /**
     * Starts null and is filled by getShardingDataSV on first use.
     */
    private IShardingDataSV shardingDataSV;

    @Override
    public TransactionStatus check(Message message) {
        ShardingDataModel shardingDataModel = BusinessObjectsSerializer.deserialize(new String(message.getBody()), ShardingDataModel.class);
        try {
                // Only the first item of the collection is checked, so the message body must hold
                // at least one item.
                if (getShardingDataSV().check(shardingDataModel
                    .getShardingDataItemModelCollection().get(0)).isSuccessful()) {
                    return TransactionStatus.CommitTransaction;
                } else {
                    return TransactionStatus.RollbackTransaction;
                }
        } catch (SQLException e) {
            // A SQL failure leaves the outcome undecided instead of forcing a commit or a
            // rollback.
            log.error("AppframeLocalTransactionCheckerImpl check ", e);
            return TransactionStatus.Unknow;
        }
    }

    private IShardingDataSV getShardingDataSV() {
        // Lookup is lazy, so the factory is called once and later calls reuse the cached service.
        if (null == shardingDataSV) {
            shardingDataSV = (IShardingDataSV)ServiceFactory.getService(IShardingDataSV.class);
        }
        return shardingDataSV;
    }

}
