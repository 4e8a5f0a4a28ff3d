/*
 * PARTY's DAO type: the common operations plus two find overloads and a name search.
 */
package com.ai.bss.example.dao.interfaces;

import com.ai.appframe2.bo.DataContainer;

public interface IPartyDAO extends IExampleDAO {
    DataContainer find(String partyName, Long partyId) throws Exception;

    DataContainer find(String partyName, String regionId) throws Exception;

    DataContainer[] findByName(String partyName) throws Exception;
}
