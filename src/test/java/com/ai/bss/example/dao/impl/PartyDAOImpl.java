/*
 * The example DAO for PARTY, keyed by PARTY_ID, adding finders that DynamicDAOManager reaches by
 * signature.
 */
package com.ai.bss.example.dao.impl;

import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.example.bo.BOPartyBean;
import com.ai.bss.example.dao.interfaces.IPartyDAO;

public class PartyDAOImpl extends ExampleDAOImpl implements IPartyDAO {

    public PartyDAOImpl() {
        super("PARTY", "PARTY_ID", new BOPartyBean());
    }

    @Override
    public DataContainer find(String partyName, Long partyId) throws Exception {
        DataContainer[] rows = query("SELECT * FROM PARTY WHERE PARTY_NAME = ? AND PARTY_ID = ?", partyName, partyId);
        return rows.length == 0 ? null : rows[0];
    }

    @Override
    public DataContainer find(String partyName, String regionId) throws Exception {
        DataContainer[] rows = query("SELECT * FROM PARTY WHERE PARTY_NAME = ? AND REGION_ID = ?", partyName, regionId);
        return rows.length == 0 ? null : rows[0];
    }

    @Override
    public DataContainer[] findByName(String partyName) throws Exception {
        return query("SELECT * FROM PARTY WHERE PARTY_NAME = ? ORDER BY PARTY_ID", partyName);
    }
}
