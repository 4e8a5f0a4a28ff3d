/*
 * Describes a table write: its name, the primary-key and sharding-key column names, and two field
 * lists. SqlGenerator builds its select list from oldfieldCollection and finds the key value in
 * fieldCollection. Both lists start empty, not null.
 */
package com.ai.bss.model.dao;

/**
 * The table a data item writes: its name, primary-key and sharding-key columns, the new field
 * values and the old ones loaded for history.
 */
public class TargetTable {
    private String name;
    private String primaryKey;
    private String shardingKey;
    private FieldCollection fieldCollection = new FieldCollection();
    /**
     * Filled separately from fieldCollection; SqlGenerator uses only its names, not its values,
     * for the select list.
     */
    private FieldCollection oldfieldCollection = new FieldCollection();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getShardingKey() {
        return shardingKey;
    }

    public void setShardingKey(String shardingKey) {
        this.shardingKey = shardingKey;
    }

    public FieldCollection getFieldCollection() {
        return fieldCollection;
    }

    public void setFieldCollection(FieldCollection fieldCollection) {
        this.fieldCollection = fieldCollection;
    }

    public FieldCollection getOldfieldCollection() {
        return oldfieldCollection;
    }

    public void setOldfieldCollection(FieldCollection oldfieldCollection) {
        this.oldfieldCollection = oldfieldCollection;
    }
}
