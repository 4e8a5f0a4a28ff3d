/*
 * Holds one column as a name, a value kept as whatever object was given, and a type kept as a
 * string rather than a Class. SqlGenerator matches fields by name against the table's primary-key
 * column.
 */
package com.ai.bss.model.dao;

/**
 * A column of the target table: name, value and the BO bean's property type.
 */
public class TargetField {
    private String name;
    private Object value;
    private String type;

    public TargetField() {
    }

    public TargetField(String name, Object value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
