/*
 * Covers persisting two new parties with sharding and MQ transaction messages on. It checks which
 * party rows exist afterwards and what the embedded broker stored, and it calls the
 * local-transaction checker directly with hand-built messages. setUp starts the servers and
 * asserts that both flags are on, because every test depends on them.
 */
package com.ai.bss.mq;

import static com.ai.bss.dao.PersistTest.persist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.bss.TestServers;
import com.ai.bss.config.ServiceConfig;
import com.ai.bss.dao.DAOManager;
import com.ai.bss.dao.PersistTest;
import com.ai.bss.example.dto.PartyDTO;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.ai.bss.infrastructrue.utils.SpringApplicationContext;
import com.ai.bss.model.dao.ShardingDataModel;
import com.ai.bss.service.ShardingDataSVImplTest;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;

import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;

public class TransactionMessageTest {

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        assertTrue(ServiceConfig.SHARDING_ENABLE && ServiceConfig.EC_MQ_ENABLE);
    }

    private static PartyDTO party(String name) {
        return PersistTest.party(CRUDAction.CREATE, name, null);
    }

    @Test
    public void theSecondShardingKeyIsWrittenByTheBrokersCallback() throws Exception {
        PartyDTO first = party("Ivy");
        PartyDTO second = party("Jack");
        // The first party's row is expected straight after persist, while the second party's key
        // is expected to have gone through the broker. The loop polls the message store up to 50
        // times, 100 ms apart, for one message on BSS_SHARDING_DATA keyed by the second party id.
        persist(first, second);
        assertNotNull(DAOManager.load(PartyDTO.class, first.getPartyId()));
        assertEquals("Jack", ((PartyDTO) DAOManager.load(PartyDTO.class, second.getPartyId())).getPartyName());
        int found = 0;
        for (int i = 0; i < 50 && found == 0; i++) {
            Thread.sleep(100);
            found = TestServers.broker.getMessageStore().queryMessage("BSS_SHARDING_DATA", second.getPartyId().toString(), 1, 0, Long.MAX_VALUE).getMessageBufferList().size();
        }
        assertEquals(1, found);
    }

    @Test
    public void aFailingCallbackWritesNothingForItsKey() throws Exception {
        PartyDTO first = party("Kim");
        // A 200-character name makes the second party's write fail, while the first party's row is
        // still stored.
        PartyDTO second = party(new String(new char[200]).replace('\0', 'x'));
        persist(first, second);
        assertNotNull(DAOManager.load(PartyDTO.class, first.getPartyId()));
        assertNull(DAOManager.load(PartyDTO.class, second.getPartyId()));
    }

    @Test
    public void checkerAnswersByTheDoneDateRule() throws Exception {
        PartyDTO party = party("Lee");
        persist(party, party("Lou"));
        // The stored row's done date is the baseline; each message below differs from it by
        // action, time or table.
        long doneDate = ((PartyDTO) DAOManager.load(PartyDTO.class, party.getPartyId())).getDoneDate().getTime();
        String id = party.getPartyId().toString();
        AppframeLocalTransactionCheckerImpl checker = SpringApplicationContext.getBean(AppframeLocalTransactionCheckerImpl.class);

        // An UPDATE a minute newer than the row commits, a CREATE for an id that already has a row
        // rolls back, and an unknown table gives Unknow.
        assertEquals(TransactionStatus.CommitTransaction, checker.check(message(CRUDAction.UPDATE, id, doneDate + 60000, "PARTY")));
        assertEquals(TransactionStatus.RollbackTransaction, checker.check(message(CRUDAction.CREATE, id, doneDate, "PARTY")));
        assertEquals(TransactionStatus.Unknow, checker.check(message(CRUDAction.CREATE, id, doneDate, "NO_SUCH_TABLE")));
    }

    /**
     * Builds a message around one PARTY item from ShardingDataSVImplTest.item, renames its table,
     * and sends the serialized model JSON as the body on topic BSS_SHARDING_DATA with tag
     * "ShardingDataModel".
     */
    private static Message message(CRUDAction action, String id, long doneDate, String table) {
        ShardingDataModel model = new ShardingDataModel(id);
        model.getShardingDataItemModelCollection().add(ShardingDataSVImplTest.item(action, id, new Timestamp(doneDate)));
        model.getShardingDataItemModelCollection().get(0).getTargetTable().setName(table);
        return new Message("BSS_SHARDING_DATA", "ShardingDataModel", BusinessObjectsSerializer.serialize(model).getBytes());
    }
}
