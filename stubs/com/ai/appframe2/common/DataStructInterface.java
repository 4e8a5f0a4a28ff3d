package com.ai.appframe2.common;

/**
 * Stand-in for the host framework's value holder (stubs/, not the real framework).
 */
public interface DataStructInterface {
    void set(String name, Object value) throws AIException;

    Object get(String name);
}
