/*
 * A plain list of IndexModel that adds no behaviour to the ArrayList it extends.
 */
package com.ai.bss.global.index.model;

import com.ai.bss.base.BusinessCollectionBase;

public class IndexModelCollection extends BusinessCollectionBase<IndexModel> {
}
