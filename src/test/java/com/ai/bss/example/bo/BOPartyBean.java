/*
 * Describes a table's property types for the example DAOs, with subclasses passing their own table
 * and type map.
 */
package com.ai.bss.example.bo;

import com.ai.appframe2.bo.DataContainer;

import java.util.Map;

/**
 * BO bean of PARTY: its table and the types of its properties.
 */
public class BOPartyBean extends DataContainer {
    private final String table;
    private final Map<String, String> types;

    public BOPartyBean() {
        this("PARTY", Map.of("PARTY_ID", "Long", "PARTY_NAME", "String"));
    }

    protected BOPartyBean(String table, Map<String, String> types) {
        this.table = table;
        this.types = types;
    }

    @Override
    public String fetchTableName() {
        return table;
    }

    @Override
    public String getPropertyType(String name) {
        // Any name ending in _DATE is DateTime whatever the map says, for example CREATE_DATE, and
        // unlisted names fall back to String.
        if (name.endsWith("_DATE")) {
            return "DateTime";
        }
        return types.getOrDefault(name, "String");
    }
}
