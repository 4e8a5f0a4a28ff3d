/*
 * Declares committing a whole IndexModelCollection in one call that may throw.
 */
package com.ai.bss.dao.interfaces;

import com.ai.bss.global.index.model.IndexModelCollection;

public interface IIndexManager {
	public void commit(IndexModelCollection indexModelCollection)throws Exception;
}
