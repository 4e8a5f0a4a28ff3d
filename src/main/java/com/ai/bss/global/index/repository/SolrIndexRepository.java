/*
 * Stores index documents in Solr, with each index name used as the core to write to. create builds
 * a document from the model's columns, and update first deletes by the unique column and then
 * creates. Each add or delete is followed at once by a commit on the same core. One HTTP/1.1
 * client built in the constructor serves all calls and is closed in destroy.
 */
package com.ai.bss.global.index.repository;

import com.ai.bss.dao.IndexManager;
import com.ai.bss.global.index.interfaces.IIndexRepository;
import com.ai.bss.global.index.model.IndexColumnModel;
import com.ai.bss.global.index.model.IndexModel;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpJdkSolrClient;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;

import java.util.ArrayList;

/**
 * Global index on Solr: one core per index name, one document per index model, its id the value of
 * the model's unique column (else the row key of the model's columns) and a field per column.
 */
public class SolrIndexRepository implements IIndexRepository, DisposableBean {
    /**
     * Shared by all calls and closed only in destroy.
     */
    private final SolrClient solrClient;

    public SolrIndexRepository(@Value("${global.index.solr.url}") String solrUrl) {
        this.solrClient = new HttpJdkSolrClient.Builder(solrUrl).useHttp1_1(true).build();
    }

    @Override
    public void create(IndexModel indexModel) throws Exception {
        SolrInputDocument document = new SolrInputDocument();
        // The row key is computed from a copy of the column list, so the model's own list is not
        // handed to createRowKey. It remains the id only when no column carries the unique name.
        Object id = IndexManager.createRowKey(new ArrayList<IndexColumnModel>(indexModel.getIndexColumnModelList()));
        for (IndexColumnModel indexColumnModel : indexModel.getIndexColumnModelList()) {
            // Every value is stored in its String.valueOf form, so a null value becomes the text
            // "null".
            document.addField(indexColumnModel.getKey(), String.valueOf(indexColumnModel.getValue()));
            // If several columns carry the unique name, the last one's value becomes the id.
            if (indexColumnModel.getKey().equals(indexModel.getUniqueColumnName())) {
                id = indexColumnModel.getValue();
            }
        }
        // The id is added after the loop so that it reflects the unique column when one was found.
        document.addField("id", String.valueOf(id));
        solrClient.add(indexModel.getIndexName(), document);
        // The commit follows the add on the same core, so the document is visible to searches once
        // create returns.
        solrClient.commit(indexModel.getIndexName());
    }

    @Override
    public void update(IndexModel indexModel) throws Exception {
        // Only a column named like the unique column triggers a delete; when none matches, nothing
        // is removed before create.
        for (IndexColumnModel indexColumnModel : indexModel.getIndexColumnModelList()) {
            if (indexColumnModel.getKey().equals(indexModel.getUniqueColumnName())) {
                delete(indexModel.getIndexName(), indexColumnModel.getKey(), String.valueOf(indexColumnModel.getValue()));
            }
        }
        create(indexModel);
    }

    @Async
    @Override
    public void deleteAsync(String indexName, String uniqueColumnName, String value) throws Exception {
        delete(indexName, uniqueColumnName, value);
    }

    private void delete(String indexName, String uniqueColumnName, String value) throws Exception {
        // The value is escaped for the query parser, so characters such as ':' or spaces match
        // literally; the field name is used as given.
        solrClient.deleteByQuery(indexName, uniqueColumnName + ":" + ClientUtils.escapeQueryChars(value));
        solrClient.commit(indexName);
    }

    @Override
    public void destroy() throws Exception {
        solrClient.close();
    }
}
