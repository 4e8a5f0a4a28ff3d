/*
 * Turns DataContainers into JDBC statements on the session connection and turns query rows back
 * into DataContainers, for the table and primary key each subclass passes in. create, update and
 * delete record the container in lastReceived and build SQL from its new property names. They bind
 * values through execute, which uses the bean's types to convert DateTime millis. Both loads
 * select by PARTY_ID in primary key order.
 */
package com.ai.bss.example.dao.impl;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.ServiceManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A caller's DAO on the host's session connection: rows of one table, selected by PARTY_ID.
 * lastReceived is the container the last create, update or delete was given.
 */
public abstract class ExampleDAOImpl {
    /**
     * One counter for every DAO in the JVM, so ids are unique across tables, and the first is
     * 1001.
     */
    private static final AtomicLong ID = new AtomicLong(1000);
    public static DataContainer lastReceived;
    private final String table;
    private final String primaryKey;
    /**
     * Used only for property types when binding values.
     */
    private final DataContainer bean;

    protected ExampleDAOImpl(String table, String primaryKey, DataContainer bean) {
        this.table = table;
        this.primaryKey = primaryKey;
        this.bean = bean;
    }

    public Long getNewId() {
        return ID.incrementAndGet();
    }

    public void create(DataContainer dc) throws Exception {
        lastReceived = dc;
        Map<String, Object> values = dc.getNewProperties();
        // Columns, marks and bound values all follow the same keySet iteration, so each value
        // lands at its column's place.
        String columns = String.join(", ", values.keySet());
        String marks = String.join(", ", values.keySet().stream().map(k -> "?").toArray(String[]::new));
        execute("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", new ArrayList<>(values.keySet()), dc);
    }

    public void update(DataContainer dc) throws Exception {
        lastReceived = dc;
        List<String> columns = new ArrayList<String>(dc.getNewProperties().keySet());
        String sets = String.join(", ", columns.stream().map(k -> k + " = ?").toArray(String[]::new));
        // The key is bound last, matching the WHERE mark: new PARTY_NAME and DONE_DATE give SET
        // PARTY_NAME = ?, DONE_DATE = ? WHERE PARTY_ID = ? with the key as the third value.
        columns.add(primaryKey);
        execute("UPDATE " + table + " SET " + sets + " WHERE " + primaryKey + " = ?", columns, dc);
    }

    public void delete(DataContainer dc) throws Exception {
        lastReceived = dc;
        execute("DELETE FROM " + table + " WHERE " + primaryKey + " = ?", List.of(primaryKey), dc);
    }

    public DataContainer load(String partyId) throws Exception {
        DataContainer[] rows = load(partyId, null);
        // The first row in primary key order, or null when none match.
        return rows.length == 0 ? null : rows[0];
    }

    public DataContainer[] load(String partyId, Map[] maps) throws Exception {
        // maps is ignored, and partyId is bound as given, a string.
        return query("SELECT * FROM " + table + " WHERE PARTY_ID = ? ORDER BY " + primaryKey, partyId);
    }

    protected DataContainer[] query(String sql, Object... params) throws Exception {
        // Only the statement is closed here, which also closes its result set, and the connection
        // stays with the session.
        try (PreparedStatement statement = ServiceManager.getSession().getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            List<DataContainer> rows = new ArrayList<DataContainer>();
            ResultSet resultSet = statement.executeQuery();
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()) {
                DataContainer row = new DataContainer();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    row.initProperty(metaData.getColumnName(i), resultSet.getObject(i));
                }
                rows.add(row);
            }
            // An empty array, not null, when nothing matches.
            return rows.toArray(new DataContainer[0]);
        }
    }

    private void execute(String sql, List<String> columns, DataContainer dc) throws Exception {
        try (PreparedStatement statement = ServiceManager.getSession().getConnection().prepareStatement(sql)) {
            for (int i = 0; i < columns.size(); i++) {
                Object value = dc.get(columns.get(i));
                // after JSON a DateTime arrives as epoch millis
                if (value instanceof Number && "DateTime".equals(bean.getPropertyType(columns.get(i)))) {
                    // For example, a Long under CREATE_DATE becomes a Timestamp of the same
                    // millis, and other values pass through unchanged.
                    value = new Timestamp(((Number) value).longValue());
                }
                statement.setObject(i + 1, value);
            }
            statement.executeUpdate();
        }
    }
}
