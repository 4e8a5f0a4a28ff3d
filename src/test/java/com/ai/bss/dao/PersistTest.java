/*
 * Exercises DAOManager persistence end to end against the example PARTY and PARTY_CONTACT DAOs. It
 * covers graphs with generated keys and members, updates and deletes, per sharding key commits,
 * rollback, history old values and signature-driven dynamic loads. Each test starts the shared
 * servers, turns messaging off and saves the sharding flag, and tearDown restores both flags and
 * empties the id generator cache. persist wraps any number of objects in one
 * ExLocalMutilTransactionImpl, and ExampleDAOImpl.lastReceived shows what a DAO was handed.
 */
package com.ai.bss.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.abc.base.entry.BaseEntry;
import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.complex.cache.CacheFactory;
import com.ai.appframe2.complex.cache.impl.IdGeneratorCacheImpl;
import com.ai.appframe2.complex.self.po.IdGeneratorBean;
import com.ai.bss.TestServers;
import com.ai.bss.config.ServiceConfig;
import com.ai.bss.dao.interfaces.IDAOManager;
import com.ai.bss.dto.AbstractDTO;
import com.ai.bss.example.dao.impl.ExampleDAOImpl;
import com.ai.bss.example.dto.PartyContactDTO;
import com.ai.bss.example.dto.PartyDTO;
import com.ai.bss.infrastructrue.utils.SpringApplicationContext;
import com.ai.bss.jpa.annotations.EDDLAction;
import com.ai.bss.jpa.annotations.EDDLColumn;
import com.ai.bss.jpa.annotations.EDDLDAOInterface;
import com.ai.bss.jpa.annotations.EDDLMember;
import com.ai.bss.transaction.ExLocalMutilTransactionImpl;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PersistTest {
    /**
     * Values of the two global flags before the test, restored in tearDown since tests change
     * them.
     */
    private Boolean mqEnable;
    private Boolean shardingEnable;

    /**
     * A plain entry filled by column name from a raw container, used to check
     * EntryDataContainerManagerImpl.
     */
    public static class PartyEntry extends BaseEntry {
        @EDDLColumn(name = "PARTY_NAME")
        private String partyName;
        @EDDLColumn(name = "PARTY_ID")
        private Long partyId;
    }

    /** A contact whose party is a single member, met before the contact's own key. */
    @EDDLDAOInterface(name = "com.ai.bss.example.dao.interfaces.IPartyContactDAO", load = "load", sharding = "partyid")
    public static class OwnedContactDTO extends AbstractDTO {
        /**
         * The party is joined to this contact through PARTY_ID on both sides.
         */
        @EDDLMember(columnName = "PARTY_ID", columnForeignKey = "PARTY_ID")
        private PartyDTO party;
        /**
         * Only create is mapped, and every new instance starts as CREATE.
         */
        @EDDLAction(create = "create")
        private CRUDAction action = CRUDAction.CREATE;
        @EDDLColumn(name = "CONTACT_ID", primaryKey = "CONTACT_ID", keyGenerator = "getNewId")
        private Long contactId;
        /**
         * Also the sharding key, and the test expects it to take the party's generated key.
         */
        @EDDLColumn(name = "PARTY_ID", foreignKey = "PARTY_ID", isShardingKey = true)
        private Long partyId;
        @EDDLColumn(name = "CONTACT_VALUE")
        private String contactValue;

        public PartyDTO getParty() {
            return party;
        }

        public CRUDAction getAction() {
            return action;
        }

        public Long getContactId() {
            return contactId;
        }

        public Long getPartyId() {
            return partyId;
        }

        public String getContactValue() {
            return contactValue;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        mqEnable = ServiceConfig.EC_MQ_ENABLE;
        shardingEnable = ServiceConfig.SHARDING_ENABLE;
        // Messaging is switched off for every test, and tearDown puts the saved value back.
        ServiceConfig.EC_MQ_ENABLE = false;
    }

    @After
    public void tearDown() throws Exception {
        ServiceConfig.EC_MQ_ENABLE = mqEnable;
        ServiceConfig.SHARDING_ENABLE = shardingEnable;
        // Drops cache entries such as the PARTY generator that
        // historyDataLoadsTheRowsOldValuesAsOriginals adds, so later tests don't see it.
        CacheFactory.getAll(IdGeneratorCacheImpl.class).clear();
    }

    /**
     * A null partyId leaves the key to the DAO's generator on create.
     */
    public static PartyDTO party(CRUDAction action, String name, Long partyId) {
        PartyDTO party = new PartyDTO();
        party.setAction(action);
        party.setPartyName(name);
        party.setPartyId(partyId);
        return party;
    }

    /**
     * All objects share one transaction that commits only after every persist returns, and with no
     * objects it just starts and commits.
     */
    public static void persist(Object... objects) throws Exception {
        ExLocalMutilTransactionImpl transaction = new ExLocalMutilTransactionImpl();
        transaction.startTransaction();
        for (Object object : objects) {
            SpringApplicationContext.getBean(IDAOManager.class).persist(object);
        }
        transaction.commitTransaction();
    }

    @Test
    public void createsGraphWithKeysCommonColumnsAndMembersAndLoadsItBack() throws Exception {
        // Alice gets no key here, and persist fills it, along with the contacts' keys and
        // PARTY_ID, from the generator and the parent.
        PartyDTO party = party(CRUDAction.CREATE, "Alice", null);
        party.getContacts().add(new PartyContactDTO(CRUDAction.CREATE, "alice@example.com"));
        party.getContacts().add(new PartyContactDTO(CRUDAction.CREATE, "0571"));
        persist(party);

        PartyDTO loaded = (PartyDTO) DAOManager.load(PartyDTO.class, party.getPartyId());
        assertEquals("Alice", loaded.getPartyName());
        // The common columns come from the signed-in user that ExampleHost sets: id 7 as operator,
        // org 8 and region 571.
        assertEquals("1", loaded.getDataStatus());
        assertEquals("7", loaded.getOpId());
        assertEquals("8", loaded.getCreateOrgId());
        assertEquals("571", loaded.getRegionId());
        assertEquals("2099-12-31 23:59:59.0", loaded.getExpireDate().toString());
        assertNotNull(loaded.getCreateDate());
        // loadList by the party's key returns a list holding the one party row.
        assertEquals(1, ((List) DAOManager.loadList(PartyDTO.class, party.getPartyId())).size());
        List<PartyContactDTO> contacts = (List<PartyContactDTO>) DAOManager.loadList(PartyContactDTO.class, party.getPartyId());
        assertEquals(2, contacts.size());
        // Contacts come back ordered by CONTACT_ID, so the first one created comes first.
        assertEquals(party.getContacts().get(0).getContactId(), contacts.get(0).getContactId());
        assertEquals(party.getPartyId(), contacts.get(1).getPartyId());
        assertEquals("0571", contacts.get(1).getContactValue());
    }

    @Test
    public void aSingleMemberMetFirstGivesItsKeyAndLoadsBackAndARowWithoutItLeavesItUnset() throws Exception {
        OwnedContactDTO contact = new OwnedContactDTO();
        contact.party = party(CRUDAction.CREATE, "Ivy", null);
        contact.contactValue = "ivy@example.com";
        persist(contact);
        // The party was persisted first, and its generated key was copied into the contact's
        // sharding key.
        assertEquals(contact.party.getPartyId(), contact.partyId);

        OwnedContactDTO loaded = (OwnedContactDTO) DAOManager.load(OwnedContactDTO.class, contact.partyId);
        assertEquals("Ivy", loaded.party.getPartyName());
        // each row gives only its own values: the second has no party and no contact value
        DataContainer bare = new DataContainer();
        bare.initProperty("CONTACT_ID", 1L);
        // The first container is the stored row loaded raw and the second is the bare one, and
        // parse maps each to its own DTO.
        List<OwnedContactDTO> rows = new DTODataContainerManagerImpl<OwnedContactDTO>(OwnedContactDTO.class).parse(new DataContainer[] {
            (DataContainer) DynamicDAOManager.loadDC(OwnedContactDTO.class, contact.partyId.toString(), null, null), bare});
        assertEquals("ivy@example.com", rows.get(0).contactValue);
        assertNull(rows.get(1).party);
        assertNull(rows.get(1).contactValue);
    }

    @Test
    public void updateSendsChangedAndCommonColumnsButNoCreationColumnsAndDeleteRemovesTheRow() throws Exception {
        PartyDTO party = party(CRUDAction.CREATE, "Bob", null);
        persist(party);
        PartyDTO created = (PartyDTO) DAOManager.load(PartyDTO.class, party.getPartyId());

        persist(party(CRUDAction.UPDATE, "Bobby", party.getPartyId()));
        // lastReceived holds the container the PARTY update was given.
        DataContainer sent = ExampleDAOImpl.lastReceived;
        assertEquals("Bobby", sent.getNewProperties().get("PARTY_NAME"));
        assertTrue(sent.getNewProperties().containsKey("DONE_DATE"));
        // CREATE_DATE is not sent, which is why the creation date checked below survives the
        // update.
        assertFalse(sent.getNewProperties().containsKey("CREATE_DATE"));
        assertFalse(sent.getNewProperties().containsKey("PARTY_ID"));
        PartyDTO updated = (PartyDTO) DAOManager.load(PartyDTO.class, party.getPartyId());
        assertEquals("Bobby", updated.getPartyName());
        assertEquals(created.getCreateDate(), updated.getCreateDate());

        // A delete needs only the key, and the row is gone afterwards.
        persist(party(CRUDAction.DELETE, null, party.getPartyId()));
        assertNull(DAOManager.load(PartyDTO.class, party.getPartyId()));
    }

    @Test
    public void eachShardingKeyCommitsAloneWithShardingAndAllOrNothingWithout() throws Exception {
        // A 200-character name, used as the value whose insert fails.
        String tooLong = new String(new char[200]).replace('\0', 'x');
        PartyDTO first = party(CRUDAction.CREATE, "First", null);
        try {
            persist(first, party(CRUDAction.CREATE, tooLong, null));
            fail();
        } catch (Exception expected) {
        }
        // With sharding on, First has its own key and commits even though the other party fails.
        assertNotNull(DAOManager.load(PartyDTO.class, first.getPartyId()));

        // With sharding off the whole batch is one unit, so Alone is rolled back along with the
        // failing party.
        ServiceConfig.SHARDING_ENABLE = false;
        PartyDTO alone = party(CRUDAction.CREATE, "Alone", null);
        try {
            persist(alone, party(CRUDAction.CREATE, tooLong, null));
            fail();
        } catch (Exception expected) {
        }
        assertNull(DAOManager.load(PartyDTO.class, alone.getPartyId()));
        PartyDTO one = party(CRUDAction.CREATE, "One", null);
        PartyDTO two = party(CRUDAction.CREATE, "Two", null);
        // A batch of two good parties still commits without sharding.
        persist(one, two);
        assertNotNull(DAOManager.load(PartyDTO.class, two.getPartyId()));
    }

    @Test
    public void rollbackWritesNothing() throws Exception {
        PartyDTO party = party(CRUDAction.CREATE, "Gone", null);
        ExLocalMutilTransactionImpl transaction = new ExLocalMutilTransactionImpl();
        transaction.startTransaction();
        SpringApplicationContext.getBean(IDAOManager.class).persist(party);
        // Rolled back before any commit, so nothing of Gone reaches the table.
        transaction.rollbackTransaction();
        persist();
        assertNull(DAOManager.load(PartyDTO.class, party.getPartyId()));
    }

    @Test
    public void historyDataLoadsTheRowsOldValuesAsOriginals() throws Exception {
        PartyDTO party = party(CRUDAction.CREATE, "Carol", null);
        persist(party);
        // Puts a PARTY generator entry with flag Y into the cache, and the update after it is
        // expected to carry the row's current values as old properties.
        CacheFactory.getAll(IdGeneratorCacheImpl.class).put("PARTY", new IdGeneratorBean("Y"));

        persist(party(CRUDAction.UPDATE, "Caroline", party.getPartyId()));
        DataContainer sent = ExampleDAOImpl.lastReceived;
        assertEquals("Carol", sent.getOldProperties().get("PARTY_NAME"));
        // REGION_ID is among the old values too, so they cover stored columns beyond the one
        // changed.
        assertEquals("571", sent.getOldProperties().get("REGION_ID"));
        assertEquals("Caroline", sent.getNewProperties().get("PARTY_NAME"));
    }

    @Test
    public void dynamicLoadsAndEntriesFollowTheSignature() throws Exception {
        PartyDTO party = party(CRUDAction.CREATE, "Dave", null);
        persist(party);
        Long id = party.getPartyId();
        String shardingId = id.toString();

        // The signature names a primitive long while IPartyDAO declares Long, and the call still
        // finds the party, with shardingId routing it.
        PartyDTO found = DynamicDAOManager.load(PartyDTO.class, "find(String name, long id)", shardingId, new Object[] {"Dave", id});
        assertEquals(id, found.getPartyId());
        // an overload with as many parameters but other types is a method of its own
        assertEquals(id, DynamicDAOManager.load(PartyDTO.class, "find(String name, String regionId)", shardingId, new Object[] {"Dave", "571"}).getPartyId());
        List<PartyDTO> all = DynamicDAOManager.loadList(PartyDTO.class, "findByName(String name)", shardingId, new Object[] {"Dave"});
        assertEquals(1, all.size());
        // A query with no rows gives null, not an empty list.
        assertNull(DynamicDAOManager.loadList(PartyDTO.class, "findByName(String name)", shardingId, new Object[] {"Nobody"}));
        // loadDC returns the raw container of the party's row for the entry parser.
        DataContainer dc = (DataContainer) DynamicDAOManager.loadDC(PartyDTO.class, shardingId, null, null);
        PartyEntry entry = new EntryDataContainerManagerImpl<PartyEntry>(PartyEntry.class).parse(dc);
        assertEquals("Dave", entry.partyName);
        assertEquals(id, entry.partyId);
    }
}
