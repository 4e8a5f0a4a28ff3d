/*
 * Typed collection of AppframeShardingDataItemModel items, with behavior inherited from
 * BusinessCollectionBase.
 */
package com.ai.bss.model.dao;

import com.ai.bss.base.BusinessCollectionBase;

public class AppframeShardingDataItemModelCollection extends BusinessCollectionBase<AppframeShardingDataItemModel> {
}
