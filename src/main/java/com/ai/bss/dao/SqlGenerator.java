/*
 * Builds SQL that reads back a data item's existing row by the target table's primary-key column,
 * and finds the value to bind to its single placeholder. The select list comes from the old field
 * collection, while the key value comes from the new field collection.
 */
package com.ai.bss.dao;

import com.ai.bss.model.dao.ShardingDataItemModel;
import com.ai.bss.model.dao.TargetField;
import com.ai.bss.model.dao.TargetTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries on the row of a data item, selected by its primary key; the key's value is bound as the
 * one parameter (getPrimaryKeyValue).
 */
public class SqlGenerator {

    /**
     * For columns ID and NAME on table T with key ID, this gives SELECT ID, NAME FROM T WHERE ID =
     * ?. An empty old field collection leaves the select list empty.
     */
    public static String generateSqlSelectAll(ShardingDataItemModel shardingDataItemModel) {
        TargetTable targetTable = shardingDataItemModel.getTargetTable();
        List<String> columns = new ArrayList<String>();
        for (TargetField targetField : targetTable.getOldfieldCollection()) {
            columns.add(targetField.getName());
        }
        return String.format("SELECT %s FROM %s WHERE %s = ?", String.join(", ", columns), targetTable.getName(), targetTable.getPrimaryKey());
    }

    public static String generateSqlSelectDoneDate(ShardingDataItemModel shardingDataItemModel) {
        TargetTable targetTable = shardingDataItemModel.getTargetTable();
        return String.format("SELECT DONE_DATE FROM %s WHERE %s = ?", targetTable.getName(), targetTable.getPrimaryKey());
    }

    /**
     * Scans the new fields for the name equal to the primary-key column and returns the first
     * match's value. The result is null when nothing matches or when the matched value is null.
     */
    public static Object getPrimaryKeyValue(ShardingDataItemModel shardingDataItemModel) {
        for (TargetField targetField : shardingDataItemModel.getTargetTable().getFieldCollection()) {
            if (targetField.getName().equals(shardingDataItemModel.getTargetTable().getPrimaryKey())) {
                return targetField.getValue();
            }
        }
        return null;
    }
}
