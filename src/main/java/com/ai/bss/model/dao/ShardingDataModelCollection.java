/*
 * Finding a model by key is a linear scan, so each add costs time in proportion to the models
 * already held. The lookup by ShardingKey compares only the key's value, not its column name.
 */
package com.ai.bss.model.dao;

import com.ai.bss.base.BusinessCollectionBase;
import com.ai.bss.global.index.model.ShardingKey;

/**
 * One ShardingDataModel per sharding key: adding a key already held changes nothing, a new key
 * gets the next sequence.
 */
public class ShardingDataModelCollection extends BusinessCollectionBase<ShardingDataModel> {

    @Override
    public boolean add(ShardingDataModel shardingDataModel) {
        // For a key already held, add returns false and leaves the passed model out with its
        // sequence unset; the held model is reached through getShardingDataModel.
        if (null != getShardingDataModel(shardingDataModel.getShardingKeyValue())) {
            return false;
        }
        // size() counts the models already held, so the first model gets 1 and the third gets 3.
        shardingDataModel.setSequence(size() + 1);
        return super.add(shardingDataModel);
    }

    public ShardingDataModel getShardingDataModel(String shardingKeyValue) {
        for (ShardingDataModel shardingDataModel : this) {
            // Returns the first model whose key equals the argument; a null argument matches
            // nothing.
            if (shardingDataModel.getShardingKeyValue().equals(shardingKeyValue)) {
                return shardingDataModel;
            }
        }
        return null;
    }

    public ShardingDataModel getShardingDataModel(ShardingKey shardingKey) {
        return getShardingDataModel(shardingKey.getValue());
    }
}
