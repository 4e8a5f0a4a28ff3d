package com.ai.appframe2.common;

/**
 * Stand-in for the host framework's BO interface (stubs/, not the real framework): a BO bean
 * knows its table and the types of its properties ("String", "Long", "DateTime").
 */
public interface DataContainerInterface extends DataStructInterface {
    String fetchTableName() throws Exception;

    String getPropertyType(String name) throws Exception;
}
