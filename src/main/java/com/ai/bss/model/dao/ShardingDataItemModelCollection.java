/*
 * A list of ShardingDataItemModel; ShardingDataModel keeps the rows of one sharding key in it.
 */
package com.ai.bss.model.dao;

import com.ai.bss.base.BusinessCollectionBase;

public class ShardingDataItemModelCollection extends BusinessCollectionBase<ShardingDataItemModel> {
}
