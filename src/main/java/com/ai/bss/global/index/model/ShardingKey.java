/*
 * Pairs a sharding-key column name with its value. The name is fixed at construction while the
 * value can be replaced, and ShardingDataModelCollection looks models up by the value alone.
 */
package com.ai.bss.global.index.model;

/**
 * A sharding-key column and its value.
 */
public class ShardingKey {
    private String key;
    private String value;

    public ShardingKey(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
