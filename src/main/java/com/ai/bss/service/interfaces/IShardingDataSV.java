/*
 * Declares the sharding-data service: checking a data item, committing a sharding data model given
 * as an object or as a string, checking and committing in one call, a boolean flag per table name,
 * and loading query results into a DataContainer.
 */
package com.ai.bss.service.interfaces;

import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.model.dao.FieldCollection;
import com.ai.bss.model.dao.ShardingDataItemModel;
import com.ai.bss.model.dao.ShardingDataModel;
import com.ai.bss.model.protocol.ProcessResult;

import java.sql.SQLException;

/**
 * 分片数据服务类
 */
public interface IShardingDataSV {
    String check(String shardingDataItem);

    ProcessResult check(ShardingDataItemModel shardingDataItemModel)  throws SQLException;

    String commit(String shardingDataModelJson);

    /**
     * The transaction manager calls this between its own start and commit of a local transaction,
     * so any exception thrown here makes that caller roll back.
     */
    void commit(ShardingDataModel shardingDataModel) throws Exception;

    String checkAndCommit(String shardingDataModelJson);

    boolean getHisDataFlag(String tableName) throws Exception;

    DataContainer loadDataContainer(FieldCollection fieldCollection, String sql, Object... params) throws SQLException;
}
