/*
 * Operations every example DAO offers: key generation, create, update and delete of a container,
 * and loads of one or all rows by party key.
 */
package com.ai.bss.example.dao.interfaces;

import com.ai.appframe2.bo.DataContainer;

import java.util.Map;

public interface IExampleDAO {
    Long getNewId();

    void create(DataContainer dc) throws Exception;

    void update(DataContainer dc) throws Exception;

    void delete(DataContainer dc) throws Exception;

    DataContainer load(String partyId) throws Exception;

    DataContainer[] load(String partyId, Map[] maps) throws Exception;
}
