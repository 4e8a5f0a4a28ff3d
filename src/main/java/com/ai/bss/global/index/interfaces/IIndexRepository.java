/*
 * Contract for writing index documents. deleteAsync removes the documents whose unique column
 * holds the given value.
 */
package com.ai.bss.global.index.interfaces;

import com.ai.bss.global.index.model.IndexModel;

/**
 * Store of the global index documents.
 */
public interface IIndexRepository {
    void create(IndexModel indexModel) throws Exception;

    void update(IndexModel indexModel) throws Exception;

    void deleteAsync(String indexName, String uniqueColumnName, String value) throws Exception;
}
