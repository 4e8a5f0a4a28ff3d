/*
 * Groups what is written for one sharding key: its data items, its index models, its sequence
 * number and any error met while processing it. ShardingDataModelCollection sets sequence when the
 * model is added. Both collections start empty, so items can be appended straight away.
 */
package com.ai.bss.model.dao;

import com.ai.bss.global.index.model.IndexModelCollection;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The rows and index models of one sharding key, committed together. sequence counts the keys
 * from 1 in order of first appearance.
 */
public class ShardingDataModel {
    private String shardingKeyValue;
    /**
     * 0 until ShardingDataModelCollection.add sets it to the collection's size plus one.
     */
    private int sequence;
    private ShardingDataItemModelCollection shardingDataItemModelCollection = new ShardingDataItemModelCollection();
    private IndexModelCollection indexModelCollection = new IndexModelCollection();
    /**
     * Kept out of JSON, so a serialized model never carries the error. It stays null unless
     * setThrowable is called.
     */
    @JsonIgnore
    private Throwable throwable;

    /**
     * No-argument form for deserialization; the key value stays null until setShardingKeyValue is
     * called.
     */
    public ShardingDataModel() {
    }

    public ShardingDataModel(String shardingKeyValue) {
        this.shardingKeyValue = shardingKeyValue;
    }

    public String getShardingKeyValue() {
        return shardingKeyValue;
    }

    public void setShardingKeyValue(String shardingKeyValue) {
        this.shardingKeyValue = shardingKeyValue;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public ShardingDataItemModelCollection getShardingDataItemModelCollection() {
        return shardingDataItemModelCollection;
    }

    public void setShardingDataItemModelCollection(ShardingDataItemModelCollection shardingDataItemModelCollection) {
        this.shardingDataItemModelCollection = shardingDataItemModelCollection;
    }

    public IndexModelCollection getIndexModelCollection() {
        return indexModelCollection;
    }

    public void setIndexModelCollection(IndexModelCollection indexModelCollection) {
        this.indexModelCollection = indexModelCollection;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
