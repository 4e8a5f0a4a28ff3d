/*
 * The example DAO for PARTY_CONTACT, keyed by CONTACT_ID and selected by PARTY_ID like every
 * ExampleDAOImpl.
 */
package com.ai.bss.example.dao.impl;

import com.ai.bss.example.bo.BOPartyContactBean;
import com.ai.bss.example.dao.interfaces.IPartyContactDAO;

public class PartyContactDAOImpl extends ExampleDAOImpl implements IPartyContactDAO {

    public PartyContactDAOImpl() {
        super("PARTY_CONTACT", "CONTACT_ID", new BOPartyContactBean());
    }
}
