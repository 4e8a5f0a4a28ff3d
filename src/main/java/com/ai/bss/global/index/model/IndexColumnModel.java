/*
 * Carries one column of an index document from building to storing. One constructor takes a bare
 * definition (key and format) and another a filled row-key segment (key, value, prefix, length).
 * sequence is only stored here, and isTimestamp reports whether the value is a Timestamp without
 * being serialized.
 */
package com.ai.bss.global.index.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.sql.Timestamp;

/**
 * One column of a global index: its name (key), value, row-key prefix and length, format and
 * position (sequence) in a row key.
 */
public class IndexColumnModel {
    private String key;
    private Object value;
    /**
     * Empty by default, so models built by the no-argument or two-argument constructor have an
     * empty prefix.
     */
    private String prefix = "";
    /**
     * Stays 0 unless the four-argument constructor or setLength sets it.
     */
    private int length;
    private String columnFormat;
    private int sequence;

    public IndexColumnModel() {
    }

    public IndexColumnModel(String key, String columnFormat) {
        this.key = key;
        this.columnFormat = columnFormat;
    }

    public IndexColumnModel(String key, Object value, String prefix, int length) {
        this.key = key;
        this.value = value;
        this.prefix = prefix;
        this.length = length;
    }

    /**
     * JsonIgnore keeps this derived flag from being written as a property in the JSON form.
     */
    @JsonIgnore
    public boolean isTimestamp() {
        // false for a null value, since instanceof is false on null.
        return value instanceof Timestamp;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getColumnFormat() {
        return columnFormat;
    }

    public void setColumnFormat(String columnFormat) {
        this.columnFormat = columnFormat;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
