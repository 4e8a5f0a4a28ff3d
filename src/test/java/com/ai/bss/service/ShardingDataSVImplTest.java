/*
 * Tests the check, commit and checkAndCommit operations of IShardingDataSV against the running
 * test servers. Inputs come from persistedModelJson, which runs a real persist inside a
 * transaction, reads the queued model from the transaction's private thread-local and rolls back,
 * or from item, which builds a single PARTY item carrying only PARTY_ID and DONE_DATE. Results are
 * read back through DAOManager.load and a Solr query.
 */
package com.ai.bss.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.bss.TestServers;
import com.ai.bss.dao.DAOManager;
import com.ai.bss.dao.PersistTest;
import com.ai.bss.dao.interfaces.IDAOManager;
import com.ai.bss.example.dto.PartyDTO;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.ai.bss.infrastructrue.utils.SpringApplicationContext;
import com.ai.bss.model.dao.PendingShardingDataModel;
import com.ai.bss.model.dao.ShardingDataModel;
import com.ai.bss.model.dao.ShardingDataItemModel;
import com.ai.bss.model.dao.TargetField;
import com.ai.bss.service.interfaces.IShardingDataSV;
import com.ai.bss.transaction.ExLocalMutilTransactionImpl;

import java.lang.reflect.Field;
import java.sql.Timestamp;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpJdkSolrClient;
import org.junit.Before;
import org.junit.Test;

public class ShardingDataSVImplTest {
    private IShardingDataSV shardingDataSV;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        shardingDataSV = (IShardingDataSV) ServiceFactory.getService(IShardingDataSV.class);
    }

    /** The JSON model a persist of the party queues for its sharding key, as it would be sent; nothing is written. */
    static String persistedModelJson(PartyDTO party) throws Exception {
        ExLocalMutilTransactionImpl transaction = new ExLocalMutilTransactionImpl();
        // The transaction has to be started before the persist, so that the persist queues its
        // sharding data in the transaction's thread-local.
        transaction.startTransaction();
        SpringApplicationContext.getBean(IDAOManager.class).persist(party);
        // pendingShardingData is a private static ThreadLocal, hence setAccessible and get(null);
        // the value belongs to the current thread only.
        Field pending = ExLocalMutilTransactionImpl.class.getDeclaredField("pendingShardingData");
        pending.setAccessible(true);
        // Only the first queued model is taken; a single new party is expected to queue exactly
        // one.
        String json = BusinessObjectsSerializer.serialize(((ThreadLocal<PendingShardingDataModel>) pending.get(null)).get().getShardingDataModelCollection().get(0));
        // The JSON is captured before the rollback, which ends the transaction with nothing
        // written.
        transaction.rollbackTransaction();
        return json;
    }

    static PartyDTO party(String name) {
        return PersistTest.party(CRUDAction.CREATE, name, null);
    }

    @Test
    public void checkAndCommitWritesTheNewestModelAndLeavesTheRowAloneForAStaleOne() throws Exception {
        PartyDTO party = party("Erin");
        String json = persistedModelJson(party);

        // the rows are missing, so the CREATE is the newest message and is written
        assertTrue(shardingDataSV.checkAndCommit(json).contains("\"successful\":true"));
        PartyDTO created = (PartyDTO) DAOManager.load(PartyDTO.class, party.getPartyId());
        assertEquals("Erin", created.getPartyName());

        // an UPDATE a minute older than the row is stale: check's answer comes back and nothing is written
        ShardingDataModel stale = BusinessObjectsSerializer.deserialize(
            persistedModelJson(PersistTest.party(CRUDAction.UPDATE, "Old Erin", party.getPartyId())), ShardingDataModel.class);
        // Every DONE_DATE field in the first item is set to the created row's done date minus
        // 60000 ms, one minute older than the row.
        for (TargetField field : stale.getShardingDataItemModelCollection().get(0).getTargetTable().getFieldCollection()) {
            if ("DONE_DATE".equals(field.getName())) {
                field.setValue(created.getDoneDate().getTime() - 60000);
            }
        }
        // The stale UPDATE fails, and the reload shows both the name and the done date unchanged.
        assertFalse(shardingDataSV.checkAndCommit(BusinessObjectsSerializer.serialize(stale)).contains("\"successful\":true"));
        PartyDTO kept = (PartyDTO) DAOManager.load(PartyDTO.class, party.getPartyId());
        assertEquals("Erin", kept.getPartyName());
        assertEquals(created.getDoneDate(), kept.getDoneDate());
    }

    @Test
    public void checkComparesTheRowsDoneDateWithTheItemsPerAction() throws Exception {
        PartyDTO party = party("Fred");
        assertTrue(shardingDataSV.commit(persistedModelJson(party)).contains("\"successful\":true"));
        long rowDoneDate = ((PartyDTO) DAOManager.load(PartyDTO.class, party.getPartyId())).getDoneDate().getTime();
        String id = party.getPartyId().toString();

        // With D as the row's done date: a CREATE passes only when no row exists (id "-1"); an
        // UPDATE passes only for an existing row and a date after D, so D itself fails; a DELETE
        // passes for an existing row at D+60000 but not at D-60000, and never for a missing row.
        assertFalse(check(CRUDAction.CREATE, id, rowDoneDate + 60000));
        assertTrue(check(CRUDAction.CREATE, "-1", rowDoneDate));
        assertTrue(check(CRUDAction.UPDATE, id, rowDoneDate + 60000));
        assertFalse(check(CRUDAction.UPDATE, id, rowDoneDate));
        assertFalse(check(CRUDAction.UPDATE, "-1", rowDoneDate));
        assertTrue(check(CRUDAction.DELETE, id, rowDoneDate + 60000));
        assertFalse(check(CRUDAction.DELETE, id, rowDoneDate - 60000));
        assertFalse(check(CRUDAction.DELETE, "-1", rowDoneDate + 60000));

        ShardingDataItemModel item = item(CRUDAction.UPDATE, id, new Timestamp(rowDoneDate + 60000));
        // The String overload takes the serialized item and answers with JSON, so success is read
        // from its text.
        assertTrue(shardingDataSV.check(BusinessObjectsSerializer.serialize(item)).contains("\"successful\":true"));
    }

    @Test
    public void commitLeavesTheIndexAloneWhenTheRowsAreNotWritten() throws Exception {
        // A 200-character name makes the row write fail. The commit is unsuccessful, and Solr must
        // hold no document for that party id.
        PartyDTO party = party(new String(new char[200]).replace('\0', 'x'));
        assertFalse(shardingDataSV.commit(persistedModelJson(party)).contains("\"successful\":true"));
        try (SolrClient solr = new HttpJdkSolrClient.Builder(System.getProperty("global.index.solr.url")).build()) {
            assertEquals(0, solr.query("party_index", new SolrQuery("PARTY_ID:" + party.getPartyId())).getResults().getNumFound());
        }
    }

    private boolean check(CRUDAction action, String id, long doneDate) throws Exception {
        // The object overload returns a result whose isSuccessful flag gives the answer directly.
        return shardingDataSV.check(item(action, id, new Timestamp(doneDate))).isSuccessful();
    }

    /**
     * Public so that TransactionMessageTest can reuse it. PARTY_ID is stored as text typed "Long",
     * and DONE_DATE as a Timestamp typed "DateTime".
     */
    public static ShardingDataItemModel item(CRUDAction action, String id, Timestamp doneDate) {
        ShardingDataItemModel item = new ShardingDataItemModel();
        item.setCrudAction(action);
        item.setShardingKeyValue(id);
        item.getTargetTable().setName("PARTY");
        item.getTargetTable().setPrimaryKey("PARTY_ID");
        item.getTargetTable().getFieldCollection().add(new TargetField("PARTY_ID", id, "Long"));
        item.getTargetTable().getFieldCollection().add(new TargetField("DONE_DATE", doneDate, "DateTime"));
        return item;
    }
}
