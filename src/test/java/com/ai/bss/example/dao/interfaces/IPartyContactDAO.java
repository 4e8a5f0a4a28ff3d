/*
 * PARTY_CONTACT's DAO type, named in PartyContactDTO's annotation, adding nothing.
 */
package com.ai.bss.example.dao.interfaces;

public interface IPartyContactDAO extends IExampleDAO {
}
