/*
 * A list of TargetField in insertion order; TargetTable keeps its new and old field values in two
 * of these.
 */
package com.ai.bss.model.dao;

import com.ai.bss.base.BusinessCollectionBase;

public class FieldCollection extends BusinessCollectionBase<TargetField> {
}
