package com.ai.bss.model.dao;

/**
 * The sharding data a transaction has gathered before its commit.
 */
public class PendingShardingDataModel {
    private ShardingDataModelCollection shardingDataModelCollection = new ShardingDataModelCollection();

    public ShardingDataModelCollection getShardingDataModelCollection() {
        return shardingDataModelCollection;
    }
}
