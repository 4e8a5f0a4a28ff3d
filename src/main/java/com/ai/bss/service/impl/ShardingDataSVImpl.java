/*
 * Verifies and applies sharded persistence requests carried as JSON. The string entry points
 * deserialize into sharding models, call the typed overloads, and serialize a ProcessResult back,
 * turning most failures into a failed result. check compares the DONE_DATE in a message with the
 * one stored for the same primary key to decide whether the message is still the latest. commit
 * calls each item's persisted interface method by reflection and then commits the index models.
 * checkAndCommit commits only after the first item passes check. Database reads go through load,
 * which copies the rows into memory before the connection is closed.
 */
package com.ai.bss.service.impl;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.complex.cache.impl.IdGeneratorCacheImpl;
import com.ai.appframe2.complex.self.po.IdGeneratorBean;
import com.ai.bss.dao.SqlGenerator;
import com.ai.bss.dao.interfaces.IIndexManager;
import com.ai.bss.infrastructrue.datatype.TimestampUtil;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.ai.bss.infrastructrue.utils.PersistTracer;
import com.ai.bss.infrastructrue.utils.SpringApplicationContext;
import com.ai.bss.model.dao.AppframeShardingDataItemModel;
import com.ai.bss.model.dao.FieldCollection;
import com.ai.bss.model.dao.ShardingDataItemModel;
import com.ai.bss.model.dao.ShardingDataModel;
import com.ai.bss.model.dao.TargetField;
import com.ai.bss.model.protocol.ProcessResult;
import com.ai.bss.service.interfaces.IShardingDataSV;
import com.ai.bss.utils.CacheUtil;
import com.ai.bss.utils.ReflectRequestUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class ShardingDataSVImpl implements IShardingDataSV {

    private static Logger log = Logger.getLogger(ShardingDataSVImpl.class);
    /**
     * Filled from the Spring context on first use by getIndexManager.
     */
    private IIndexManager indexManager;

    private IIndexManager getIndexManager() {
        if (null == indexManager) {
            indexManager = SpringApplicationContext.getBeanByClass(IIndexManager.class);
        }
        return indexManager;
    }

    @Override
    public String check(String shardingDataItem) {
        if (log.isDebugEnabled()) {
            log.debug(String.format("ShardingDataSVImpl check shardingDataItem: %s", shardingDataItem));
        }
        ShardingDataItemModel shardingDataItemModel = new ShardingDataItemModel();
        ProcessResult processResult = new ProcessResult();
        try {
            shardingDataItemModel = BusinessObjectsSerializer
                .deserialize(shardingDataItem, ShardingDataItemModel.class);
            processResult = check(shardingDataItemModel);
        } catch (Exception e) {
            // If deserialization failed, the model is still the empty one created above, so the
            // key reported is that model's default.
            processResult.update(false, shardingDataItemModel.getShardingKeyValue(), "", e);
        }
        try {
            return BusinessObjectsSerializer.serialize(processResult);
        } catch (Exception e) {
            log.error(e);
        }
        // Reached only when serializing the result itself fails.
        return "";
    }

    @Override
    public ProcessResult check(ShardingDataItemModel shardingDataItemModel) throws SQLException {
        String sql = SqlGenerator.generateSqlSelectDoneDate(shardingDataItemModel);
        // The message's DONE_DATE is turned into a string and parsed back with the same parser
        // used for the stored value, so both timestamps are compared in the same form.
        Timestamp currentDoneDate = TimestampUtil.dateTimeStringToTimestamp(
            TimestampUtil.timestampToDateTimeString2(getDoneDateValue(shardingDataItemModel.getTargetTable()
                .getFieldCollection())));
        Timestamp originalDoneDate = null;
        // Null when no row matches the primary key, meaning the record does not exist in the
        // table.
        String originalDoneDateString = loadDoneDate(sql, SqlGenerator.getPrimaryKeyValue(shardingDataItemModel));
        if (log.isDebugEnabled()) {
            log.debug(String.format("ShardingKey: %s, CurrentDoneDate: %s, OriginalDoneDate: %s",
                shardingDataItemModel.getShardingKeyValue(),
                TimestampUtil.timestampToDateTimeString2(currentDoneDate), originalDoneDateString));
        }
        if (null != originalDoneDateString) {
            originalDoneDate = TimestampUtil.dateTimeStringToTimestamp(originalDoneDateString);
        }
        switch (shardingDataItemModel.getCrudAction()) {
            case CREATE:
                // For a CREATE, a missing row means the insert has not been applied yet, so this
                // message is still current.
                if (null == originalDoneDate) {
                    return new ProcessResult(true, shardingDataItemModel.getShardingKeyValue(), "业务数据未写入成功，当前消息是最新消息。");
                }
                break;
            case UPDATE:
                // For an UPDATE or DELETE, a missing row means the record is already gone, so the
                // message is stale.
                if (null == originalDoneDate) {
                    return new ProcessResult(false, shardingDataItemModel.getShardingKeyValue(), "业务数据已经被删除，当前消息非最新消息。");
                }
                // A stored date strictly earlier than the message's means this change has not been
                // applied yet.
                if (originalDoneDate.before(currentDoneDate)) {
                    return new ProcessResult(true, shardingDataItemModel.getShardingKeyValue(), "业务数据未更新成功，当前消息是最新消息。");
                }
                break;
            case DELETE:
                if (null == originalDoneDate) {
                    return new ProcessResult(false, shardingDataItemModel.getShardingKeyValue(), "业务数据已经被删除，当前消息非最新消息。");
                }
                if (originalDoneDate.before(currentDoneDate)) {
                    return new ProcessResult(true, shardingDataItemModel.getShardingKeyValue(), "业务数据未删除成功，当前消息是最新消息。");
                }
                break;
            default:
                break;
        }
        // Covers a CREATE whose row already exists, a stored date equal to or later than the
        // message's, and any other action.
        return new ProcessResult(false, shardingDataItemModel.getShardingKeyValue(), "业务数据已经被处理，当前消息非最新消息。");
    }

    @Override
    public String commit(String shardingData) {
        ShardingDataModel shardingDataModel = new ShardingDataModel();
        // Starts as success, so only a thrown exception turns it into a failure.
        ProcessResult processResult = new ProcessResult(true, shardingDataModel.getShardingKeyValue(), "");
        try {
            shardingDataModel = BusinessObjectsSerializer
                .deserialize(shardingData, ShardingDataModel.class);
            commit(shardingDataModel);
        } catch (Exception e) {
            processResult.update(false, shardingDataModel.getShardingKeyValue(), "", e);
        }
        try {
            // Index models are committed only after the data writes succeed; an index failure
            // still marks the whole result as failed.
            if (processResult.isSuccessful()) {
                getIndexManager().commit(shardingDataModel.getIndexModelCollection());
            }
        } catch (Exception e) {
            processResult.update(false, shardingDataModel.getShardingKeyValue(), "", e);
        }
        try {
            return BusinessObjectsSerializer.serialize(processResult);
        } catch (Exception e) {
            log.error(e);
        }
        return "";
    }

    @Override
    public void commit(ShardingDataModel shardingDataModel) throws Exception {
        for (ShardingDataItemModel shardingDataItemModel : shardingDataModel.getShardingDataItemModelCollection()) {
            if ((shardingDataItemModel.getCrudAction() != null)
                && (shardingDataItemModel.getCrudAction() != CRUDAction.DEFAULT)) {
                AppframeShardingDataItemModel appframeShardingDataItemModel;
                // A plain item is rebuilt as an AppframeShardingDataItemModel by copying its
                // interface, method, bean name, target table, sharding key and action.
                if (shardingDataItemModel instanceof AppframeShardingDataItemModel) {
                    appframeShardingDataItemModel = (AppframeShardingDataItemModel)shardingDataItemModel;
                } else {
                    appframeShardingDataItemModel = new AppframeShardingDataItemModel(
                        shardingDataItemModel.getPersistedInterface(), shardingDataItemModel.getPersistedMethod(),
                        shardingDataItemModel.getBeanName(), shardingDataItemModel.getTargetTable());
                    appframeShardingDataItemModel.setShardingKeyValue(shardingDataItemModel.getShardingKeyValue());
                    appframeShardingDataItemModel.setCrudAction(shardingDataItemModel.getCrudAction());
                }

                log.debug(String.format(
                    "TraceID:%s; ShardingDataSVImpl commit Sharding Key: %s; PersistedMethod: %20s; PersistedInterface: %s",
                    PersistTracer.getId(), appframeShardingDataItemModel.getShardingKeyValue(),
                    appframeShardingDataItemModel.getPersistedMethod(),
                    appframeShardingDataItemModel.getPersistedInterface()));
                // Calls the persisted method with a single DataContainer argument built from the
                // item's target data.
                ReflectRequestUtil.execute(appframeShardingDataItemModel.getPersistedInterface(),
                    appframeShardingDataItemModel.getPersistedMethod(),
                    new Object[] {appframeShardingDataItemModel.getTargetDataContainer() },
                    new Class[] {DataContainer.class });

            }
        }
    }

    @Override
    public String checkAndCommit(String shardingData) {
        // Deserialization is outside the try, so malformed input throws to the caller instead of
        // producing a failed result.
        ShardingDataModel shardingDataModel = BusinessObjectsSerializer
            .deserialize(shardingData, ShardingDataModel.class);
        ProcessResult processResult = new ProcessResult(true);
        try {
            // Only the first item decides; a failed check is returned at once and nothing is
            // committed.
            processResult = check(shardingDataModel
                .getShardingDataItemModelCollection().get(0));
            if (!processResult.isSuccessful()) {
                return BusinessObjectsSerializer.serialize(processResult);
            }
            commit(shardingDataModel);
        } catch (Exception e) {
            processResult.update(false, shardingDataModel.getShardingKeyValue(), "", e);
        }
        try {
            return BusinessObjectsSerializer.serialize(processResult);
        } catch (Exception e) {
            log.error(e);
        }
        return "";
    }

    @Override
    public boolean getHisDataFlag(String tableName) throws Exception {
        IdGeneratorBean idGeneratorBean = (IdGeneratorBean) CacheUtil.getCacheDataByKeyCode(IdGeneratorCacheImpl.class, tableName);
        if(idGeneratorBean == null) return false;
        return "Y".equals(idGeneratorBean.getHisDataFlag());

    }

    @Override
    public DataContainer loadDataContainer(FieldCollection fieldCollection, String sql, Object... params) throws SQLException {
        DataContainer dataContainer = new DataContainer();
        ResultSet resultSet= null;
        try {
            resultSet = load(sql, params);
            if (resultSet.next()) {
                for (TargetField targetField : fieldCollection) {
                    switch (targetField.getType()){
                        case "String":
                            dataContainer.set(targetField.getName(), resultSet.getString(targetField.getName()));
                            break;
                        case "Long":
                            // JDBC getLong returns 0 for SQL NULL, so a null column is stored as 0
                            // rather than null.
                            dataContainer.set(targetField.getName(), resultSet.getLong(targetField.getName()));
                            break;
                        case "DateTime":
                        case "Timestamp":
                            dataContainer.set(targetField.getName(), resultSet.getTimestamp(targetField.getName()));
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            throw new SQLException(e);
        } finally {
            if (null != resultSet) {
                resultSet.close();
            }
        }
        return dataContainer;
    }

    private String loadDoneDate(String sql, Object... params) throws SQLException {
        // Stays null when the query returns no row; the caller treats that as "record absent".
        String originalDoneDate = null;
        ResultSet resultSet= null;
        try {
            resultSet = load(sql, params);
            if (resultSet.next()) {
                    // Only the first column of the first row is read, as a string.
                    originalDoneDate = resultSet.getString(1);
            }
        } catch (SQLException e) {
            throw new SQLException(e);
        } finally {
            if (null != resultSet) {
                resultSet.close();
            }
        }
        return originalDoneDate;
    }

    private ResultSet load(String sql, Object... params) throws SQLException {
        // Runs the query on the appframe session connection and closes that connection in finally
        // before returning.
        log.debug(String.format("TraceID:%s; load all fields data sql: %s", PersistTracer.getId(), sql));
        Connection conn=null;
        ResultSet resultSet;
        try{
            conn= ServiceManager.getSession().getConnection();
            PreparedStatement statement = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are 1-based, so params[0] binds to the first placeholder.
                statement.setObject(i + 1, params[i]);
            }
            // read into memory, so the rows stay readable once the connection is closed
            CachedRowSet cachedRowSet = RowSetProvider.newFactory().createCachedRowSet();
            cachedRowSet.populate(statement.executeQuery());
            resultSet = cachedRowSet;
        } catch (SQLException e){
            throw new SQLException(e);
        } finally{
            if (null != conn) {
                conn.close();
            }

        }
        return resultSet;
    }

    // DONE_DATE may arrive either as epoch millis (Long) or as a Timestamp
    private Timestamp getDoneDateValue(FieldCollection fieldCollection) {
        for (TargetField targetField : fieldCollection) {
            if ((null != targetField.getValue()) && "DONE_DATE".equals(targetField.getName())) {
                // A Long is read as epoch milliseconds, so 1000 becomes one second after the
                // epoch; any other value is cast to Timestamp.
                if ("Long".equals((targetField.getValue().getClass().getSimpleName()))) {
                    return new Timestamp(Long.parseLong(targetField.getValue().toString()));
                } else {
                    return (Timestamp)targetField.getValue();
                }
            }
        }
        return null;
    }
}
