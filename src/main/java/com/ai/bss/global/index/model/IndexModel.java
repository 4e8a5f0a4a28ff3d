/*
 * Gathers the columns of one index document in insertion order, with the index name, the unique
 * column's name and the CRUD action to apply. SolrIndexRepository uses the name to pick the core
 * and the unique column to pick the document id.
 */
package com.ai.bss.global.index.model;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;

import java.util.ArrayList;
import java.util.List;

/**
 * One document of a global index and the action to take on it.
 */
public class IndexModel {
    private CRUDAction action;
    private String indexName;
    private String uniqueColumnName;
    /**
     * Starts empty so addItem works at once. The getter returns this live list, and the setter
     * replaces it along with its order.
     */
    private List<IndexColumnModel> indexColumnModelList = new ArrayList<IndexColumnModel>();

    public void addItem(IndexColumnModel indexColumnModel) {
        indexColumnModelList.add(indexColumnModel);
    }

    public CRUDAction getAction() {
        return action;
    }

    public void setAction(CRUDAction action) {
        this.action = action;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getUniqueColumnName() {
        return uniqueColumnName;
    }

    public void setUniqueColumnName(String uniqueColumnName) {
        this.uniqueColumnName = uniqueColumnName;
    }

    public List<IndexColumnModel> getIndexColumnModelList() {
        return indexColumnModelList;
    }

    public void setIndexColumnModelList(List<IndexColumnModel> indexColumnModelList) {
        this.indexColumnModelList = indexColumnModelList;
    }
}
