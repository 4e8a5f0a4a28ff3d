/*
 * Extends the native local multi-transaction so that sharded writes buffered during a transaction
 * are written after the native commit. The static fill methods collect, per thread, sharding data
 * models keyed by sharding value, with their data items and index models, in a ThreadLocal that
 * startTransaction creates. With sharding enabled, commitTransaction writes the first model, or
 * every model when messaging is off, in its own local transaction and hands the rest to
 * transactional messages. With sharding disabled it writes all models in one transaction. The
 * index models of written models are then committed, and the per-thread state is cleared after
 * every commit or rollback.
 */
package com.ai.bss.transaction;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.appframe2.complex.transaction.impl.LocalMutilTransactionImpl;
import com.ai.bss.component.ec.mq.transaction.IMQTransactionManager;
import com.ai.bss.component.ec.mq.transaction.IMQTransactionMessageSender;
import com.ai.bss.config.ServiceConfig;
import com.ai.bss.dao.constant.DAOLogConsts;
import com.ai.bss.dao.interfaces.IIndexManager;
import com.ai.bss.global.index.model.IndexModelCollection;
import com.ai.bss.global.index.model.ShardingKey;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.ai.bss.infrastructrue.utils.PersistTracer;
import com.ai.bss.infrastructrue.utils.SpringApplicationContext;
import com.ai.bss.model.dao.AppframeShardingDataItemModel;
import com.ai.bss.model.dao.PendingShardingDataModel;
import com.ai.bss.model.dao.ShardingDataModel;
import com.ai.bss.service.impl.ShardingDataSVImpl;
import com.ai.bss.service.interfaces.IShardingDataSV;
import com.ai.bss.utils.PerformanceTrace;
import com.aliyun.openservices.ons.api.SendResult;

import org.apache.log4j.Logger;

/**
 * 多库多表更新
 *
 * 原生本地事务的增强与扩展, 按分片值分别提交
 * 1. 开启分片时, 每个分片数据模型在各自的本地事务中提交
 * 2. 启用消息队列时, 非首个分片数据模型通过事务消息提交
 *
 */
public class ExLocalMutilTransactionImpl extends LocalMutilTransactionImpl implements IMQTransactionManager {
    private static Logger log = Logger.getLogger(ExLocalMutilTransactionImpl.class);
    /**
     * Static and per thread, so the static fill methods and every instance on one thread share the
     * same pending data; it stays null until startTransaction runs on that thread.
     */
    private static ThreadLocal<PendingShardingDataModel> pendingShardingData = new ThreadLocal<>();
    /**
     * Compared with the message id of the send result to tell a failed send from a successful one.
     */
    private static String SEND_RESULT_FAIL = "FAIL";
    private static String SEND_RESULT_SUCCESS = "SUCCESS";
    private IIndexManager indexManager;
    private IMQTransactionMessageSender transactionMessageSender;
    private IShardingDataSV shardingDataSV;

    /**
     * 初始化分片数据模型
     *
     * @param shardingKeyValue 分片 key
     */
    public static void initShardingDataMode(String shardingKeyValue) {
        // Must run after startTransaction on the same thread, because the ThreadLocal value is
        // dereferenced without a null check; the model is then looked up again by the same key for
        // logging only.
        pendingShardingData.get().getShardingDataModelCollection().add(new ShardingDataModel(shardingKeyValue));
        ShardingDataModel shardingDataModel = pendingShardingData.get().getShardingDataModelCollection().getShardingDataModel(shardingKeyValue);

        // logging
        if (log.isDebugEnabled()) {
            log.debug(String.format("TraceID:%s; ShardingDataModelCollection: %s", PersistTracer.getId(), BusinessObjectsSerializer.serialize(shardingDataModel)));
            // The debug output tolerates a null lookup result.
            log.debug(String.format("TraceID:%s; ShardingDataModel's shardingKey: %s; input shardingKey: %s", PersistTracer.getId(), (shardingDataModel == null ? shardingDataModel : shardingDataModel.getShardingKeyValue()), shardingKeyValue));
        }
    }

    /**
     * 填充分片数据模型
     *
     * @param primaryKey 主键
     * @param shardingKey 分片key
     * @param crudAction 操作CRUD
     * @param appframeShardingDataItemModel 分片数据项
     */
    public static void fillShardingDataMode(String primaryKey, ShardingKey shardingKey, CRUDAction crudAction, AppframeShardingDataItemModel appframeShardingDataItemModel) {
        // With a null shardingKey the target table's sharding key column falls back to the primary
        // key name and the item gets an empty sharding key value.
        appframeShardingDataItemModel.getTargetTable().setPrimaryKey(primaryKey);
        appframeShardingDataItemModel.getTargetTable().setShardingKey((null == shardingKey ? primaryKey : shardingKey.getKey()));
        appframeShardingDataItemModel.setShardingKeyValue(null == shardingKey ? "" : shardingKey.getValue());
        appframeShardingDataItemModel.setCrudAction(crudAction);

        // logging
        if (log.isDebugEnabled()) {
            log.debug(String.format("TraceID:%s; fillShardingDataMode ShardingDataModelCollection: %s", PersistTracer.getId(), BusinessObjectsSerializer.serialize(pendingShardingData.get().getShardingDataModelCollection())));
            log.debug(String.format("TraceID:%s; fillShardingDataMode Current DataContainer: %s", PersistTracer.getId(), BusinessObjectsSerializer.serialize(appframeShardingDataItemModel.getDataContainer().getNewProperties())));
        }

        // The item joins the model found by this sharding key, so initShardingDataMode must
        // already have added a model for the key.
        pendingShardingData.get().getShardingDataModelCollection().getShardingDataModel(shardingKey).getShardingDataItemModelCollection().add(appframeShardingDataItemModel);
    }

    /**
     * 补充索引模型到分片数据模型中
     *
     * @param shardingKey 分片key
     * @param indexModelCollection 索引
     */
    public static void fillShardingDataMode(ShardingKey shardingKey, IndexModelCollection indexModelCollection) {
        // These index models are committed only if their sharding data model is written, because
        // commit collects indexes per committed model.
        pendingShardingData.get().getShardingDataModelCollection().getShardingDataModel(shardingKey).getIndexModelCollection().addAll(indexModelCollection);
    }

    @Override
    public void startTransaction() throws Exception {
        // The native transaction starts before the pending data exists; a nested call on the same
        // thread keeps the existing pending data and trace id because initialization only runs
        // when the value is absent.
        super.startTransaction();
        initPendingShardingData();
        log.info(String.format("TraceID:%s; <<<<<<<<<<<<<<<<<<<< PendingShardingData: %s", PersistTracer.getId(), pendingShardingData.get()));
    }

    private void initPendingShardingData() {
        if (pendingShardingData.get() == null) {
            pendingShardingData.set(new PendingShardingDataModel());
            // The trace id is created together with the pending data and removed with it, so every
            // log line of one transaction shares one id.
            PersistTracer.init();
        }
    }

    private void removePendingShardingData() {
        log.info(String.format("TraceID:%s; <<<<<<<<<<<<<<<<<<<< Remove PendingShardingData >>>>>>>>>>>>>>>>>>>>", PersistTracer.getId(), pendingShardingData.get()));
        pendingShardingData.remove();
        PersistTracer.remove();
    }

    @Override
    public void commitTransaction() throws Exception {
        // The native transaction commits first; buffered sharding data is written afterwards in
        // separate transactions, so a later failure does not undo this commit.
        super.commitTransaction();

        long startTime = 0;
        PendingShardingDataModel pendingShardingDataModel = pendingShardingData.get();
        // With nothing buffered there is nothing to write, but the thread state is still cleared
        // so the next transaction on a pooled thread starts fresh.
        if (pendingShardingDataModel == null || pendingShardingDataModel.getShardingDataModelCollection().size() == 0) {
            removePendingShardingData();
            return;
        }

        try {
            startTime = PerformanceTrace.begin("", DAOLogConsts.ALL_SHARDING_DATA_PREPARE_COMMIT);

            // 索引变更
            IndexModelCollection indexModelCollection = new IndexModelCollection();

            long startTimeAllShardingDataModel = PerformanceTrace.begin("", DAOLogConsts.ALL_SHARDING_DATA_MODEL_PREPARE_COMMIT);
            if (ServiceConfig.SHARDING_ENABLE) {
                commitTransactionSharding(pendingShardingDataModel, indexModelCollection);
            } else {
                commitTransaction(pendingShardingDataModel, indexModelCollection);
            }
            PerformanceTrace.timeConsuming("", DAOLogConsts.ALL_SHARDING_DATA_MODEL_COMMITED, startTimeAllShardingDataModel);

            // 索引模型
            long startTimeIndexModel = PerformanceTrace.begin("", DAOLogConsts.ALL_INDEX_MODEL_PREPARE_COMMIT);
            // Indexes are committed after the data and include only the models that the commit above
            // added to indexModelCollection. If this step throws, the data already written stays.
            getIndexManager().commit(indexModelCollection);
            PerformanceTrace.timeConsuming("", DAOLogConsts.ALL_INDEX_MODEL_COMMITED, startTimeIndexModel);
        } catch (Exception ex) {
            log.error(String.format(DAOLogConsts.COMMIT_TRANSACTION_ERROR, PersistTracer.getId()), ex);
            // The failure is rethrown with the trace id in the message and the original exception
            // as cause.
            throw new Exception(String.format(DAOLogConsts.COMMIT_TRANSACTION_ERROR, PersistTracer.getId()), ex);
        } finally {
            PerformanceTrace.timeConsuming("", DAOLogConsts.ALL_SHARDING_DATA_COMMITED, startTime);
            // Runs on success and failure alike, so pending data never leaks into the next
            // transaction on this thread.
            removePendingShardingData();
        }
    }

    /**
     * 事务提交分片数据
     *
     * @param pendingShardingDataModel 分片数据
     * @param indexModelCollection 索引模型
     * @throws Exception 异常
     */
    private void commitTransactionSharding(PendingShardingDataModel pendingShardingDataModel, IndexModelCollection indexModelCollection) throws Exception {
        // Models are handled in collection order; a failure in a local commit throws and stops the
        // loop, leaving models already written in place and later ones unwritten.
        for (ShardingDataModel shardingDataModel : pendingShardingDataModel.getShardingDataModelCollection()) {

            // 时间统计
            long startTimeShardingDataModel = PerformanceTrace.begin("", String.format(DAOLogConsts.SHARDING_DATA_MODEL_PREPARE_COMMIT, shardingDataModel.getSequence()));

            // Example: with messaging on and models of sequence 1, 2 and 3, only sequence 1 is
            // written locally here and 2 and 3 are sent as messages; with messaging off all three
            // are written locally.
            if (shardingDataModel.getSequence() == 1 || !ServiceConfig.EC_MQ_ENABLE) {
                commitShardingDataModel(shardingDataModel);
            } else {
                // The model is serialized as the message body with its sharding key value, and
                // this instance is passed as the transaction manager together with the model.
                SendResult sendResult = getTransactionMessageSender().sendTransactionMessage(BusinessObjectsSerializer.serialize(shardingDataModel), shardingDataModel.getShardingKeyValue(), this, shardingDataModel);

                // 消息发送失败
                if (SEND_RESULT_FAIL.equals(sendResult.getMessageId())) {
                    log.error(String.format(DAOLogConsts.COMMIT_TRANSACTION_SEND_MESSAGE_FAIL.concat("ShardingDataModel: %s"), PersistTracer.getId(), BusinessObjectsSerializer.serialize(shardingDataModel)));
                    PerformanceTrace.timeConsuming("", DAOLogConsts.SHARDING_DATA_MODEL_COMMITED, startTimeShardingDataModel);
                    // A failed send skips this model: its index models are not collected and no
                    // exception is raised.
                    continue;
                } else if (!SEND_RESULT_SUCCESS.equals(sendResult.getMessageId())) {
                    log.info(String.format(DAOLogConsts.COMMIT_TRANSACTION_SEND_MESSAGE_SUCCESS.concat("ShardingDataModel: %s"), PersistTracer.getId(), BusinessObjectsSerializer.serialize(shardingDataModel)));
                    PerformanceTrace.timeConsuming("", DAOLogConsts.SHARDING_DATA_MODEL_COMMITED, startTimeShardingDataModel);
                    // A message id that is neither the failure nor the success marker also skips
                    // index collection for this model.
                    continue;
                }
            }

            // Reached after a local write or a send whose message id equals the success marker.
            indexModelCollection.addAll(shardingDataModel.getIndexModelCollection());

            // 时间统计
            PerformanceTrace.timeConsuming("", DAOLogConsts.SHARDING_DATA_MODEL_COMMITED, startTimeShardingDataModel);
        }
    }

    /**
     * 事务提交数据
     *
     * @param pendingShardingDataModel 分片数据
     * @param indexModelCollection 索引模型
     * @throws Exception 异常
     */
    private void commitTransaction(PendingShardingDataModel pendingShardingDataModel, IndexModelCollection indexModelCollection) throws Exception {
        try {
            // The parent start is called directly so that this class's own pending-data setup and
            // its overridden commit logic are not triggered again.
            super.startTransaction();

            // Every model is written inside this one transaction, so the whole set commits or
            // rolls back together.
            for (ShardingDataModel shardingDataModel : pendingShardingDataModel.getShardingDataModelCollection()) {

                // 时间统计
                long startTimeShardingDataModel = PerformanceTrace.begin("", String.format(DAOLogConsts.SHARDING_DATA_MODEL_PREPARE_COMMIT, shardingDataModel.getSequence()));

                getShardingDataSV().commit(shardingDataModel);
                indexModelCollection.addAll(shardingDataModel.getIndexModelCollection());

                // 时间统计
                PerformanceTrace.timeConsuming("", DAOLogConsts.SHARDING_DATA_MODEL_COMMITED, startTimeShardingDataModel);
            }

            // Calls the parent commit, since the overridden commitTransaction would rerun the
            // sharding commit and clear the thread state.
            super.commitTransaction();
        } catch (Exception ex) {
            // Example: with three models where the second fails, the first model's writes are
            // rolled back too and the indexes collected so far are never committed, because the
            // rethrown exception skips the index step.
            super.rollbackTransaction();
            log.error(String.format(DAOLogConsts.COMMIT_TRANSACTION_ERROR.concat("ShardingDataModelCollection: %s"), PersistTracer.getId(), BusinessObjectsSerializer.serialize(pendingShardingDataModel.getShardingDataModelCollection())), ex);
            throw ex;
        }
    }

    /**
     * 在独立事务中提交分片数据模型, 失败时抛出异常
     *
     * @param shardingDataModel 待落库的分片数据模型
     * @throws Exception 异常
     */
    private void commitShardingDataModel(ShardingDataModel shardingDataModel) throws Exception {
        // Turns the false result of processDbTransaction into an exception whose cause is the
        // error stored on the model.
        boolean processFlag = processDbTransaction(shardingDataModel);
        if (!processFlag) {
            log.error(String.format(DAOLogConsts.COMMIT_TRANSACTION_ERROR.concat("ShardingDataModel: %s"), PersistTracer.getId(), BusinessObjectsSerializer.serialize(shardingDataModel)));
            throw new Exception(String.format(DAOLogConsts.COMMIT_TRANSACTION_ERROR, PersistTracer.getId()), shardingDataModel.getThrowable());
        }
    }

    @Override
    public void rollbackTransaction() throws Exception {
        // Clears the per-thread pending data, so buffered sharding writes are dropped along with
        // the native rollback.
        super.rollbackTransaction();
        removePendingShardingData();
    }

    /**
     * Writes one model in its own local transaction and reports the outcome as a boolean instead
     * of throwing; the caught exception is kept on the model for the caller.
     */
    public boolean processDbTransaction(Object object) throws Exception {
        ShardingDataModel shardingDataModel = (ShardingDataModel) object;
        if (log.isDebugEnabled()) {
            log.debug(String.format("TraceID:%s; ShardingDataModel: %s", PersistTracer.getId(), BusinessObjectsSerializer.serialize(shardingDataModel)));
        }

        boolean processFlag;
        try {
            // The parent methods are used for start, commit and rollback so that the per-thread
            // pending data stays intact while the outer commit is still looping over it.
            super.startTransaction();
            if (log.isDebugEnabled()) {
                log.debug(String.format(DAOLogConsts.SHARDING_DATA_MODEL_START_TRANSACTION, PersistTracer.getId(), shardingDataModel.getShardingKeyValue()));
            }

            getShardingDataSV().commit(shardingDataModel);
            super.commitTransaction();

            if (log.isDebugEnabled()) {
                log.debug(String.format(DAOLogConsts.SHARDING_DATA_MODEL_COMMIT_TRANSACTION, PersistTracer.getId(), shardingDataModel.getShardingKeyValue()));
            }

            processFlag = true;
        } catch (Exception ex) {
            log.error(String.format("TraceID:%s; processDbTransaction error ShardingDataModel: %s", PersistTracer.getId(), BusinessObjectsSerializer.serialize(shardingDataModel)), ex);
            shardingDataModel.setThrowable(ex);
            processFlag = false;
            // Parent rollback only, so a single failed model does not clear the thread state that
            // the outer commit still needs.
            super.rollbackTransaction();
        }

        return processFlag;
    }

    /**
     * Lazily fetched from the Spring context on first use and cached in the instance field without
     * synchronization.
     */
    private IIndexManager getIndexManager() {
        if (null == indexManager) {
            indexManager = SpringApplicationContext.getBeanByClass(IIndexManager.class);
        }
        return indexManager;
    }

    private IMQTransactionMessageSender getTransactionMessageSender() {
        if (null == transactionMessageSender) {
            transactionMessageSender = SpringApplicationContext.getBean(IMQTransactionMessageSender.class);
        }

        return transactionMessageSender;
    }

    private IShardingDataSV getShardingDataSV() {
        if (null == shardingDataSV) {
            // Created directly rather than taken from the Spring context, and cached per instance.
            shardingDataSV = new ShardingDataSVImpl();
        }

        return shardingDataSV;
    }
}
