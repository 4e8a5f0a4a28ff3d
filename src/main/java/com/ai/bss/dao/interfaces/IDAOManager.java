/*
 * Declares one operation that persists an object and returns an Object result.
 */
package com.ai.bss.dao.interfaces;

public interface IDAOManager {

    public Object persist(Object object) throws Exception;
}
