/*
 * Runnable demo of the persistence path. It starts the host, builds a PartyDTO with two CREATE
 * contacts, persists it inside one ExLocalMutilTransactionImpl and prints the party and its
 * contacts as loaded back, serialized.
 */
package com.ai.bss.example;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.bss.dao.DAOManager;
import com.ai.bss.dao.interfaces.IDAOManager;
import com.ai.bss.example.dto.PartyContactDTO;
import com.ai.bss.example.dto.PartyDTO;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.ai.bss.infrastructrue.utils.SpringApplicationContext;
import com.ai.bss.transaction.ExLocalMutilTransactionImpl;

/**
 * Persists a party with two contacts in one transaction and prints what DAOManager loads back.
 */
public class PersistExample {

    public static void main(String[] args) throws Exception {
        ExampleHost.start();
        PartyDTO party = new PartyDTO();
        party.setAction(CRUDAction.CREATE);
        party.setPartyName("Alice");
        // The contacts get no key or PARTY_ID here, and both are filled during persist.
        party.getContacts().add(new PartyContactDTO(CRUDAction.CREATE, "alice@example.com"));
        party.getContacts().add(new PartyContactDTO(CRUDAction.CREATE, "+86 571 0000"));

        ExLocalMutilTransactionImpl transaction = new ExLocalMutilTransactionImpl();
        transaction.startTransaction();
        // persist must run between startTransaction and commitTransaction, and the party's
        // generated key is set on the DTO by then.
        SpringApplicationContext.getBean(IDAOManager.class).persist(party);
        transaction.commitTransaction();

        // getPartyId is read after commit, once persist has set it.
        System.out.println("party:    " + BusinessObjectsSerializer.serialize(DAOManager.load(PartyDTO.class, party.getPartyId())));
        System.out.println("contacts: " + BusinessObjectsSerializer.serialize(DAOManager.loadList(PartyContactDTO.class, party.getPartyId())));
    }
}
