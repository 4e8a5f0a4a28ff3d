/*
 * Describes one row write: the DAO interface, method and bean that handle it, the CRUD action, the
 * sharding-key value and the target table with its fields. It holds plain state with no checks.
 * SqlGenerator reads its target table to build the read-back queries and find the primary-key
 * value.
 */
package com.ai.bss.model.dao;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;

/**
 * One row to write: the DAO interface and method, the BO bean, the action and the target table.
 */
public class ShardingDataItemModel {
    private String persistedInterface;
    private String persistedMethod;
    private String beanName;
    private String shardingKeyValue;
    private CRUDAction crudAction;
    /**
     * Non-null on a new instance, so callers can fill in the table name and fields without
     * creating a table first.
     */
    private TargetTable targetTable = new TargetTable();

    public String getPersistedInterface() {
        return persistedInterface;
    }

    public void setPersistedInterface(String persistedInterface) {
        this.persistedInterface = persistedInterface;
    }

    public String getPersistedMethod() {
        return persistedMethod;
    }

    public void setPersistedMethod(String persistedMethod) {
        this.persistedMethod = persistedMethod;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getShardingKeyValue() {
        return shardingKeyValue;
    }

    public void setShardingKeyValue(String shardingKeyValue) {
        this.shardingKeyValue = shardingKeyValue;
    }

    public CRUDAction getCrudAction() {
        return crudAction;
    }

    public void setCrudAction(CRUDAction crudAction) {
        this.crudAction = crudAction;
    }

    public TargetTable getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(TargetTable targetTable) {
        this.targetTable = targetTable;
    }
}
