/*
 * Exercises the global index both end to end and piece by piece. The first test persists parties
 * against the test servers and checks that the Solr core "party_index" follows each create, update
 * and delete. The other two tests call IndexManager's row-key and index-model builders directly,
 * using the index definitions declared on the nested Indexes class, and need no servers. The party
 * and persist helpers come from PersistTest, and the first test reads the Solr address from the
 * global.index.solr.url system property.
 */
package com.ai.bss.global.index;

import static com.ai.bss.dao.PersistTest.party;
import static com.ai.bss.dao.PersistTest.persist;
import static org.junit.Assert.assertEquals;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.TestServers;
import com.ai.bss.config.ServiceConfig;
import com.ai.bss.dao.IndexManager;
import com.ai.bss.example.dto.PartyContactDTO;
import com.ai.bss.example.dto.PartyDTO;
import com.ai.bss.global.index.annotations.GlobalIndex;
import com.ai.bss.global.index.annotations.Index;
import com.ai.bss.global.index.model.IndexColumnModel;
import com.ai.bss.global.index.model.IndexModel;
import com.ai.bss.global.index.model.IndexModelCollection;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpJdkSolrClient;
import org.apache.solr.common.SolrDocumentList;
import org.junit.Test;

public class GlobalIndexTest {

    /**
     * This annotation is pure test data, and the tests read it by position: indexes[0] is
     * party_contact, indexes[1] is party_name and indexes[2] is party_created. Reordering or
     * inserting entries changes what every later lookup gets.
     */
    @GlobalIndex(indexes = {@Index(name = "party_contact", columnNames = {"PARTY_ID", "CONTACT_VALUE"}),
            @Index(name = "party_name", columnNames = {"PARTY_NAME", "PARTY_ID", "NONE"}),
            @Index(name = "party_created", columnNames = {"PARTY_ID", "CREATE_DATE"})})
    static class Indexes {
    }

    @Test
    public void persistCreatesUpdatesAndDeletesTheIndexDocument() throws Exception {
        TestServers.start();
        // The address comes from a system property that the server start is expected to set, and
        // try-with-resources closes the client whatever an assertion does.
        try (SolrClient solr = new HttpJdkSolrClient.Builder(System.getProperty("global.index.solr.url")).build()) {
            PartyDTO party = party(CRUDAction.CREATE, "Gina", null);
            persist(party);
            // The same query is reused after the update and the delete, so every later check
            // counts documents for this one party id.
            SolrQuery query = new SolrQuery("PARTY_ID:" + party.getPartyId());
            SolrDocumentList found = solr.query("party_index", query).getResults();
            assertEquals(1, found.getNumFound());
            assertEquals("Gina", found.get(0).getFirstValue("PARTY_NAME"));
            // names and ids that run together alike ("Lot 4" + 9921, "Lot 49" + 921) keep a document each;
            // without messages both keys commit their indexes here
            Boolean mqEnable = ServiceConfig.EC_MQ_ENABLE;
            // The flag is a static shared by every test in the JVM, so the finally block restores
            // the saved value even when persist throws.
            ServiceConfig.EC_MQ_ENABLE = false;
            try {
                persist(party(CRUDAction.CREATE, "Lot 4", 9921L), party(CRUDAction.CREATE, "Lot 49", 921L));
            } finally {
                ServiceConfig.EC_MQ_ENABLE = mqEnable;
            }
            assertEquals(1, solr.query("party_index", new SolrQuery("PARTY_ID:9921")).getResults().getNumFound());
            assertEquals(1, solr.query("party_index", new SolrQuery("PARTY_ID:921")).getResults().getNumFound());

            persist(party(CRUDAction.UPDATE, "Ginny", party.getPartyId()));
            found = solr.query("party_index", query).getResults();
            assertEquals(1, found.getNumFound());
            assertEquals("Ginny", found.get(0).getFirstValue("PARTY_NAME"));

            persist(party(CRUDAction.DELETE, null, party.getPartyId()));
            // Removal after a delete is awaited by polling up to 50 times, 100 ms apart (about 5
            // seconds), and the loop stops as soon as no document matches. The assertion that
            // follows fails if the document never went away.
            for (int i = 0; i < 50 && solr.query("party_index", query).getResults().getNumFound() > 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, solr.query("party_index", query).getResults().getNumFound());
        }
    }

    @Test
    public void rowKeysGiveOneKeyPerItemOfAMultiItemColumn() throws Exception {
        PartyDTO party = party(CRUDAction.CREATE, "Hal", 1001L);
        party.getContacts().add(new PartyContactDTO(CRUDAction.CREATE, "ab"));
        party.getContacts().add(new PartyContactDTO(CRUDAction.CREATE, "cd"));
        // The model is built from the party together with its two contacts, "ab" and "cd".
        IndexModel indexModel = IndexManager.createRowKeyModel(party, new IndexModel());
        Index[] indexes = Indexes.class.getAnnotation(GlobalIndex.class).indexes();

        // The contact column holds two items, so the index yields two keys, one per contact value,
        // each starting with the same party part, rather than one key holding both values.
        assertEquals(Arrays.asList("P100100Cab00", "P100100Ccd00"), IndexManager.createIndexList(indexes[0], indexModel));
        // The third declared column, NONE, has no value in the party, yet one key still results,
        // with the name part before the id part as the columns are listed.
        assertEquals(Arrays.asList("NHalP100100"), IndexManager.createIndexList(indexes[1], indexModel));

        IndexColumnModel second = new IndexColumnModel("B", "7", "B", 3);
        second.setSequence(2);
        IndexColumnModel first = new IndexColumnModel("A", "12", "A", 0);
        first.setSequence(1);
        // Columns are joined by their sequence and not by list order: second (sequence 2) is
        // passed first, but "A12" leads the key.
        assertEquals("A12B700", IndexManager.createRowKey(Arrays.asList(second, first)));
    }

    @Test
    public void aColumnMissingFromTheRowIsTakenFromAnotherObjectAndFormatted() throws Exception {
        IndexColumnModel pending = new IndexColumnModel("CREATE_DATE", "yyyy-MM-dd HH:mm:ss");
        pending.setValue(Timestamp.valueOf("2026-01-02 03:04:05.6"));
        DataContainer dataContainer = new DataContainer();
        dataContainer.set("PARTY_ID", "5");
        IndexModelCollection indexModels = new IndexModelCollection();
        GlobalIndex globalIndex = Indexes.class.getAnnotation(GlobalIndex.class);
        // The row holds only PARTY_ID, so CREATE_DATE, which party_created also lists, has to come
        // from the map of pending column models passed alongside it.
        IndexManager.appendToIndexModelCollection(globalIndex, Map.of("CREATE_DATE", pending), dataContainer, CRUDAction.UPDATE, indexModels);

        // party_created is the last index declared on Indexes, and its model is expected to be the
        // last one added to the collection.
        IndexModel created = indexModels.get(indexModels.size() - 1);
        assertEquals("party_created", created.getIndexName());
        // The Timestamp carries a fraction of .6 seconds, and the "yyyy-MM-dd HH:mm:ss" pattern
        // drops it, giving "2026-01-02 03:04:05".
        assertEquals("2026-01-02 03:04:05", created.getIndexColumnModelList().get(1).getValue());
        // A DONE_DATE column is expected in third place even though the annotation lists only
        // PARTY_ID and CREATE_DATE for this index.
        assertEquals("DONE_DATE", created.getIndexColumnModelList().get(2).getKey());
    }
}
