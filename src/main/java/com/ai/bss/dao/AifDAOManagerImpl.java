/*
 * Persists an annotated object graph by walking each object's class chain from the root down,
 * turning annotated fields into one DataContainer per DAO-backed class and handing the resulting
 * data item and index entries to ExLocalMutilTransactionImpl instead of writing them directly. The
 * public persist seeds the recursion, the object-level overload handles one object, and the
 * class-level overload handles one class, recursing into single members before the class's own
 * item and into member lists after it. One keyMap, one pending-index map and a propagated sharding
 * key are shared across the recursion, so keys written by earlier objects supply foreign keys,
 * data-from values and sharding keys for later ones.
 */
package com.ai.bss.dao;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.constant.ClassConsts;
import com.ai.bss.constant.LogConsts;
import com.ai.bss.dao.constant.DAOLogConsts;
import com.ai.bss.dao.constant.IgnoreProperties;
import com.ai.bss.dao.interfaces.IDAOManager;
import com.ai.bss.dto.AbstractDTO;
import com.ai.bss.global.index.annotations.GlobalIndex;
import com.ai.bss.global.index.annotations.IndexColumn;
import com.ai.bss.global.index.model.IndexColumnModel;
import com.ai.bss.global.index.model.IndexModelCollection;
import com.ai.bss.global.index.model.ShardingKey;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.ai.bss.infrastructrue.utils.PersistTracer;
import com.ai.bss.jpa.annotations.EDDLAbstract;
import com.ai.bss.jpa.annotations.EDDLAction;
import com.ai.bss.jpa.annotations.EDDLColumn;
import com.ai.bss.jpa.annotations.EDDLDAOInterface;
import com.ai.bss.jpa.annotations.EDDLMember;
import com.ai.bss.jpa.annotations.EDDLMembers;
import com.ai.bss.jpa.annotations.EDDLShardingSwap;
import com.ai.bss.model.dao.AppframeShardingDataItemModel;
import com.ai.bss.service.impl.ShardingDataSVImpl;
import com.ai.bss.service.interfaces.IShardingDataSV;
import com.ai.bss.transaction.ExLocalMutilTransactionImpl;
import com.ai.bss.utils.PerformanceTrace;
import com.ai.bss.utils.ReflectRequestUtil;
import com.ai.bss.utils.ReflectUtil;
import com.google.common.base.Preconditions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class AifDAOManagerImpl implements IDAOManager {
    private static Logger log = Logger.getLogger(AifDAOManagerImpl.class);
    private IShardingDataSV shardingDataSV;

    /**
     * Creates the ShardingDataSVImpl on first call and reuses it afterward; nothing injects the
     * field.
     */
    private IShardingDataSV getShardingDataSV() {
        if (null == this.shardingDataSV) {
            this.shardingDataSV = new ShardingDataSVImpl();
        }
        return this.shardingDataSV;
    }

    @Override
    public Object persist(Object object) throws Exception {
        // A null object fails here with the null-object message before any logging or reflection.
        Preconditions.checkNotNull(object, LogConsts.BUSINESS_OBJECT_IS_NULL);
        long startTime = System.currentTimeMillis();
        if (log.isInfoEnabled()) {
            log.info(String.format(DAOLogConsts.PERSIST_OBJECT, PersistTracer.getId(), object.getClass().getSimpleName(), BusinessObjectsSerializer.serialize(object)));
        }
        // Passing nulls gives the recursion fresh shared maps and no inherited sharding key; the
        // same object comes back, with generated keys and resolved foreign keys written into it.
        object = this.persist(object, null, null, null, null);
        PerformanceTrace.timeConsuming("", "Persist Object has been completed", Long.valueOf(startTime));
        if (log.isDebugEnabled()) {
            log.debug(String.format(DAOLogConsts.PERSIST_OBJECT, PersistTracer.getId(), object.getClass().getSimpleName(), BusinessObjectsSerializer.serialize(object)));
        }
        return object;
    }

    /**
     * Handles one object by running the class-level persist for each class in its chain, so
     * superclass and common columns are seen before subclass ones. In recursive calls the maps
     * arrive shared from the parent, and shardingKey is the parent's key.
     */
    private Object persist(Object currentObject, Map<String, Object> keyMap, Map<String, Object> commonColumnDataMap, Map<String, IndexColumnModel> pendingIndexColumnModel, ShardingKey shardingKey) throws Exception {
        keyMap = initialHashMap(keyMap);
        commonColumnDataMap = initialHashMap(commonColumnDataMap);
        pendingIndexColumnModel = initialHashMap(pendingIndexColumnModel);
        List<Class<?>> clazzList = new ArrayList<Class<?>>();
        Class<?> currentClazz = currentObject.getClass();
        while (currentClazz != null) {
            clazzList.add(currentClazz);

            currentClazz = currentClazz.getSuperclass();
        }

        // Process the class hierarchy from the root down to the concrete class
        Collections.reverse(clazzList);
        for (Class<?> clazz : clazzList) {
            // Object is always first after the reversal, so each object starts with its own empty
            // common-column map; a parent's common columns are not visible while its members are
            // persisted, and the caller's map is left as it was.
            if (ClassConsts.JAVA_LANG_OBJECT.equals(clazz.getName())) {
                commonColumnDataMap = new HashMap<String, Object>();
                continue;
            } else if (ClassConsts.ABSTRACT_DTO.equals(clazz.getName())) {
                // Reached before any subclass level, so whatever TechnicalCommonData.fill writes
                // onto the object is in place when concrete classes read their fields.
                TechnicalCommonData.fill((AbstractDTO) currentObject);
            }
            long startTime = PerformanceTrace.begin("", String.format(DAOLogConsts.PERSIST_OBJECT_CLASS, clazz.getSimpleName()));
            this.persist(currentObject, clazz, keyMap, commonColumnDataMap, pendingIndexColumnModel, shardingKey);
            PerformanceTrace.timeConsuming("", String.format(DAOLogConsts.PERSIST_OBJECT_CLASS, clazz.getSimpleName()), Long.valueOf(startTime));
        }
        return currentObject;
    }

    /**
     * Reads only fields declared directly on the abstract-marked class, storing each EDDLColumn
     * value or its default under the column name; later DAO-backed classes of the same object
     * merge these entries into their containers by action.
     */
    private void cacheCommonColumns(Map<String, IndexColumnModel> pendingIndexColumnModel, Map<String, Object> commonColumnDataMap, Object currentObject, Class<?> clazz) throws Exception {
        for (Field field : clazz.getDeclaredFields()) {
            EDDLColumn eddlColumn = field.getAnnotation(EDDLColumn.class);
            if (null != eddlColumn) {
                Object fieldValue = this.getFieldValueOrDefault(currentObject, field, eddlColumn);
                commonColumnDataMap.put(eddlColumn.name(), fieldValue);
                IndexColumn indexColumn = field.getAnnotation(IndexColumn.class);
                if (null != indexColumn) {
                    this.resolveIndexColumnAnnotation(indexColumn, pendingIndexColumnModel);
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug(String.format("TraceID:%s; cacheCommonColumns DataMap: %s", PersistTracer.getId(), BusinessObjectsSerializer.serialize(commonColumnDataMap)));
        }
    }

    /**
     * A null value is replaced by the annotation's defaultValue string only when that default is
     * non-empty; a non-null value is never replaced.
     */
    private Object getFieldValueOrDefault(Object object, Class clazz, String fieldName, EDDLColumn eddlColumn) throws Exception {
        Object fieldValue = ReflectUtil.getFieldValue(object, clazz, fieldName);
        if (null == fieldValue && !eddlColumn.defaultValue().isEmpty()) {
            fieldValue = eddlColumn.defaultValue();
        }
        return fieldValue;
    }

    private Object getFieldValueOrDefault(Object currentObject, Field field, EDDLColumn eddlColumn) throws Exception {
        Object fieldValue = ReflectUtil.getFieldValue(currentObject, field);
        if (null == fieldValue && !eddlColumn.defaultValue().isEmpty()) {
            fieldValue = eddlColumn.defaultValue();
        }
        return fieldValue;
    }

    /**
     * Maps the object's action to the DAO method name set on EDDLAction. A null action, DEFAULT,
     * or an empty name for the action gives null, which later stops the class from producing a
     * data item or index entry.
     */
    private String resolveEDDLActionAnnotation(CRUDAction crudAction, EDDLAction eddlAction) throws Exception {
        if (null == crudAction) {
            return null;
        }
        switch (crudAction) {
            case CREATE:
                if (!eddlAction.create().isEmpty()) {
                    return eddlAction.create();
                }
                break;
            case UPDATE:
                if (!eddlAction.update().isEmpty()) {
                    return eddlAction.update();
                }
                break;
            case DELETE:
                if (!eddlAction.delete().isEmpty()) {
                    return eddlAction.delete();
                }
                break;
            case DEFAULT:
                break;
        }
        return null;
    }

    /**
     * Handles one class level of one object: abstract-marked classes only contribute common
     * columns, classes without EDDLDAOInterface are skipped, and the rest build a container from
     * their fields, resolve keys and sharding, then register their item.
     */
    private void persist(Object currentObject, Class<?> clazz, Map<String, Object> keyMap, Map<String, Object> commonColumnDataMap, Map<String, IndexColumnModel> pendingIndexColumnModel, ShardingKey shardingKey) throws Exception {
        EDDLAbstract eddlAbstract = clazz.getAnnotation(EDDLAbstract.class);
        if (null != eddlAbstract) {
            this.cacheCommonColumns(pendingIndexColumnModel, commonColumnDataMap, currentObject, clazz);
            return;
        }
        EDDLDAOInterface eddldaoInterface = clazz.getAnnotation(EDDLDAOInterface.class);
        if (null == eddldaoInterface) {
            return;
        }
        GlobalIndex globalIndex = clazz.getAnnotation(GlobalIndex.class);
        String daoInterface = eddldaoInterface.name();
        String executeMethodName = null;
        String beanName = eddldaoInterface.beanName();
        String primaryKey = null;
        ShardingKey localShardingKey = null;
        DataContainer dataContainer = new DataContainer();
        List<EDDLColumn> pendingShardingKeyList = new ArrayList<EDDLColumn>();
        List<Object> pendingMemberList = new ArrayList<Object>();
        Map<EDDLColumn, Field> pendingFieldMap = new HashMap<EDDLColumn, Field>();
        CRUDAction crudAction = null;
        // crudAction stays null until the EDDLAction field is visited, so CREATE key generation
        // only applies to key fields that come after it in the order getCachedFieldsOfClass
        // returns.
        for (Field field : ReflectRequestUtil.getCachedFieldsOfClass(clazz)) {
            Object member;
            EDDLAction eddlAction = field.getAnnotation(EDDLAction.class);
            if (null != eddlAction) {
                crudAction = (CRUDAction) ReflectUtil.getFieldValue(currentObject, clazz, field.getName());
                executeMethodName = this.resolveEDDLActionAnnotation(crudAction, eddlAction);
            }
            EDDLMember eddlMember = field.getAnnotation(EDDLMember.class);
            if (eddlMember != null && null != (member = ReflectRequestUtil.cacheExecute(currentObject, ReflectUtil.getGetMethodName(field.getName())))) {
                // With no inherited key, the member is persisted under this object's local key if
                // one is already set; with neither, both stay null.
                localShardingKey = localShardingKey == null ? shardingKey : localShardingKey;
                shardingKey = shardingKey == null ? localShardingKey : shardingKey;
                // The member goes first so its keys are in keyMap; its columnForeignKey entry is
                // then copied here under columnName, e.g. a member that stored 100 under that
                // alias gives columnName 100, or null if it stored nothing.
                this.persist(member, keyMap, commonColumnDataMap, pendingIndexColumnModel, shardingKey);
                this.addToDataContainer(dataContainer, eddlMember.columnName(), keyMap.get(eddlMember.columnForeignKey()));
            }
            EDDLMembers eddlMembers = field.getAnnotation(EDDLMembers.class);
            if (eddlMembers != null) {
                Object members = ReflectRequestUtil.cacheExecute(currentObject, ReflectUtil.getGetMethodName(field.getName()));
                if (null != members) {
                    // List members are only collected here and persisted after this class's item,
                    // so they can read this object's keys from keyMap.
                    pendingMemberList.addAll((List) members);
                }
            }
            // Index columns are registered even on fields without EDDLColumn, since this runs
            // before that check.
            this.resolveIndexColumnAnnotation(field.getAnnotation(IndexColumn.class), pendingIndexColumnModel);
            EDDLColumn eddlColumn = field.getAnnotation(EDDLColumn.class);
            if (null == eddlColumn) {
                continue;
            }
            EDDLShardingSwap eddlShardingSwap = field.getAnnotation(EDDLShardingSwap.class);
            if (null != eddlShardingSwap) {
                pendingShardingKeyList.add(eddlColumn);
            }
            // The primaryKey attribute is the alias under which the value goes into keyMap, for
            // other objects to reference through foreignKey, dataFrom or columnForeignKey.
            if (!eddlColumn.primaryKey().isEmpty()) {
                primaryKey = eddlColumn.name();
                Object primaryKeyValue = ReflectUtil.getFieldValue(currentObject, clazz, field.getName());
                // Keys are generated only for CREATE, only when the field is null and a
                // keyGenerator is named; the value is written back onto the object.
                if (CRUDAction.CREATE.equals(crudAction) && null == primaryKeyValue && !eddlColumn.keyGenerator().isEmpty()) {
                    primaryKeyValue = this.generatePrimaryKey(daoInterface, eddlColumn);
                    ReflectUtil.setFieldValue(currentObject, field, primaryKeyValue);
                }
                // A key still null falls through to the ordinary column handling below, where its
                // default may apply.
                if (null != primaryKeyValue) {
                    if (eddlColumn.isShardingKey()) {
                        localShardingKey = new ShardingKey(eddlColumn.name(), primaryKeyValue.toString());
                        ExLocalMutilTransactionImpl.initShardingDataMode(primaryKeyValue.toString());
                    }
                    keyMap.put(eddlColumn.primaryKey(), primaryKeyValue);
                    this.addToDataContainer(dataContainer, eddlColumn.name(), primaryKeyValue);
                    continue;
                }
            }
            Object fieldValue = this.getFieldValueOrDefault(currentObject, clazz, field.getName(), eddlColumn);
            // duplicateKey publishes a non-key value into keyMap, null included, for later
            // foreign-key lookups.
            if (!eddlColumn.duplicateKey().isEmpty()) {
                keyMap.put(eddlColumn.duplicateKey(), fieldValue);
            }
            if (null != fieldValue && eddlColumn.isShardingKey()) {
                localShardingKey = new ShardingKey(eddlColumn.name(), fieldValue.toString());
                ExLocalMutilTransactionImpl.initShardingDataMode(fieldValue.toString());
            }
            // Foreign-key and data-from columns are added with their own value too; it is replaced
            // after the loop only if keyMap holds a non-null source value.
            this.addToDataContainer(dataContainer, eddlColumn.name(), fieldValue);
            // Deferred until after the loop, when keys from all of this class's fields and single
            // members are in keyMap.
            if (!eddlColumn.foreignKey().isEmpty()) {
                pendingFieldMap.put(eddlColumn, field);
                continue;
            }
            if (eddlColumn.dataFrom().isEmpty()) continue;
            pendingFieldMap.put(eddlColumn, field);
        }
        localShardingKey = this.addToDataContainer(dataContainer, pendingFieldMap, keyMap, currentObject, localShardingKey);
        this.addToDataContainer(dataContainer, commonColumnDataMap, crudAction);
        // Without a local key the inherited key is used and its column written into this
        // container, so a member row carries the parent's sharding value.
        if (null == localShardingKey) {
            localShardingKey = shardingKey;
            this.addToDataContainer(dataContainer, shardingKey);
        }
        if (log.isDebugEnabled()) {
            log.debug(String.format("TraceID:%s; DTO Class: %-20s; LocalShardingKey: %30s; ShardingKey: %s", PersistTracer.getId(), clazz.getSimpleName(), localShardingKey == null ? "It's empty." : localShardingKey.getKey() + ":" + localShardingKey.getValue(), shardingKey == null ? "It's empty." : shardingKey.getKey() + ":" + shardingKey.getValue()));
        }
        // Without a method name the container is still built and list members are still persisted,
        // but no item or index entry is registered.
        if (!StringUtils.isEmpty(executeMethodName)) {
            this.prepareShardingDataItem(crudAction, daoInterface, executeMethodName, beanName, primaryKey, localShardingKey, commonColumnDataMap, dataContainer);
            this.prepareShardingDataIndex(crudAction, pendingIndexColumnModel, globalIndex, localShardingKey, dataContainer);
        }
        for (Object object : pendingMemberList) {
            // Each list member inherits the parent's inherited key, or this object's local key
            // when none was inherited.
            shardingKey = shardingKey == null ? localShardingKey : shardingKey;
            this.persist(object, keyMap, commonColumnDataMap, pendingIndexColumnModel, shardingKey);
        }
    }

    /**
     * Wraps the container in a data item for the DAO interface, method and bean, registers it with
     * the primary key column and sharding key, then adds old-row data when the table keeps
     * history.
     */
    private void prepareShardingDataItem(CRUDAction crudAction, String daoInterface, String executeMethodName, String beanName, String primaryKey, ShardingKey localShardingKey, Map<String, Object> commonColumnDataMap, DataContainer dataContainer) throws Exception {
        AppframeShardingDataItemModel dataItemModel = new AppframeShardingDataItemModel(daoInterface, executeMethodName, beanName, dataContainer);
        ExLocalMutilTransactionImpl.fillShardingDataMode(primaryKey, localShardingKey, crudAction, dataItemModel);
        this.prepareShardingDataItemHistoryData(commonColumnDataMap, dataContainer, crudAction, dataItemModel);
    }

    /**
     * Fills index column values still missing from this container, lets IndexManager build models
     * for this class's GlobalIndex and action, and registers them under the local sharding key.
     */
    private void prepareShardingDataIndex(CRUDAction crudAction, Map<String, IndexColumnModel> pendingIndexColumnModel, GlobalIndex globalIndex, ShardingKey localShardingKey, DataContainer dataContainer) throws Exception {
        IndexModelCollection indexModelCollection = new IndexModelCollection();
        this.assignmentPendingIndexColumnModelList(pendingIndexColumnModel, dataContainer);
        IndexManager.appendToIndexModelCollection(globalIndex, pendingIndexColumnModel, dataContainer, crudAction, indexModelCollection);
        ExLocalMutilTransactionImpl.fillShardingDataMode(localShardingKey, indexModelCollection);
    }

    private void prepareShardingDataItemHistoryData(Map<String, Object> commonColumnDataMap, DataContainer dataContainer, CRUDAction crudAction, AppframeShardingDataItemModel dataItemModel) throws Exception {
        // Only reached with a method name, which needs CREATE, UPDATE or DELETE; with CREATE
        // excluded, history is loaded only for UPDATE and DELETE on tables whose flag is set.
        if (this.getShardingDataSV().getHisDataFlag(dataItemModel.getTargetTable().getName()) && !CRUDAction.CREATE.equals(crudAction)) {
            DataContainer fullFieldDataContainer = new DataContainer();
            this.fillFullFieldDataContainer(fullFieldDataContainer, dataContainer);
            // DEFAULT adds every common column, null ones and those UPDATE and DELETE skip via
            // IgnoreProperties included, so the old-field collection covers the full column set.
            this.addToDataContainer(fullFieldDataContainer, commonColumnDataMap, CRUDAction.DEFAULT);
            dataItemModel.getTargetTable().setOldfieldCollection(dataItemModel.initFieldCollection(fullFieldDataContainer));
            this.fillOldfieldCollection(dataItemModel);
        }
    }

    /**
     * Copies each new property not already present; on the freshly created container every entry
     * is copied.
     */
    private void fillFullFieldDataContainer(DataContainer fullFieldDataContainer, DataContainer dataContainer) {
        Iterator it = dataContainer.getNewProperties().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            String key = (String) me.getKey();
            Object value = me.getValue();
            if (fullFieldDataContainer.getNewProperties().containsKey(key)) continue;
            fullFieldDataContainer.set(key, value);
        }
    }

    private String generatePrimaryKey(String daoInterface, EDDLColumn eddlColumn) throws Exception {
        // Calls the no-argument method named by keyGenerator on the DAO interface by reflection;
        // String.valueOf turns a null result into the text "null".
        Object keyValue = ReflectRequestUtil.execute(daoInterface, eddlColumn.keyGenerator(), new Object[0], new Class[0]);
        log.debug(String.format("TraceID:%s; generateKeyValue Interface:%s.%s; KeyValue:%s", PersistTracer.getId(), daoInterface, eddlColumn.keyGenerator(), null == keyValue ? "" : keyValue.toString()));
        return String.valueOf(keyValue);
    }

    /**
     * A later field with the same column name replaces the earlier model, discarding any value it
     * already held.
     */
    private void resolveIndexColumnAnnotation(IndexColumn indexColumn, Map<String, IndexColumnModel> pendingIndexColumnModel) {
        if (null != indexColumn && indexColumn.isUsedForIndexOfOtherObject()) {
            pendingIndexColumnModel.put(indexColumn.columnName(), new IndexColumnModel(indexColumn.columnName(), indexColumn.columnFormat()));
        }
    }

    /**
     * Only models without a value are filled, so in the shared map the first prepared container
     * holding the column supplies the value.
     */
    private void assignmentPendingIndexColumnModelList(Map<String, IndexColumnModel> pendingIndexColumnModel, DataContainer dataContainer) {
        for (Map.Entry<String, IndexColumnModel> entry : pendingIndexColumnModel.entrySet()) {
            if (null != entry.getValue().getValue()) continue;
            entry.getValue().setValue(dataContainer.get(entry.getValue().getKey()));
        }
    }

    private void fillOldfieldCollection(AppframeShardingDataItemModel appframeShardingDataItemModel) throws Exception {
        // Builds a select-all statement for the target table and loads the current row by primary
        // key value into the old-field collection.
        String sql = SqlGenerator.generateSqlSelectAll(appframeShardingDataItemModel);
        appframeShardingDataItemModel.fillOldFieldCollection(this.getShardingDataSV().loadDataContainer(appframeShardingDataItemModel.getTargetTable().getOldfieldCollection(), sql, SqlGenerator.getPrimaryKeyValue(appframeShardingDataItemModel)));
    }

    private void addToDataContainer(DataContainer dataContainer, String key, Object value) {
        dataContainer.set(key, value);
    }

    /**
     * The source alias is foreignKey if set, else dataFrom; a missing or null keyMap entry keeps
     * the value added earlier. Found values go into the container and onto the object's field,
     * e.g. alias CUST with keyMap CUST=100 sets both to 100. An existing sharding key only has its
     * value replaced, keeping its column name, and it may be the inherited key object assigned at
     * the member step.
     */
    private ShardingKey addToDataContainer(DataContainer dataContainer, Map<EDDLColumn, Field> pendingFieldMap, Map<String, Object> keyMap, Object currentObject, ShardingKey shardingKey) throws Exception {
        for (Map.Entry<EDDLColumn, Field> entry : pendingFieldMap.entrySet()) {
            EDDLColumn eddlColumn = entry.getKey();
            String tableColumnName = eddlColumn.name();
            String dataFrom = StringUtils.isEmpty(eddlColumn.foreignKey()) ? eddlColumn.dataFrom() : eddlColumn.foreignKey();
            if (null == keyMap.get(dataFrom)) continue;
            if (eddlColumn.isShardingKey()) {
                if (null == shardingKey) {
                    shardingKey = new ShardingKey(eddlColumn.name(), keyMap.get(dataFrom).toString());
                } else {
                    shardingKey.setValue(keyMap.get(dataFrom).toString());
                }
            }
            this.addToDataContainer(dataContainer, tableColumnName, keyMap.get(dataFrom));
            ReflectUtil.setFieldValue(currentObject, entry.getValue(), keyMap.get(dataFrom));
        }
        return shardingKey;
    }

    /**
     * CREATE skips null values; UPDATE and DELETE keep nulls but skip names in IgnoreProperties;
     * DEFAULT adds all; a null action adds nothing.
     */
    private void addToDataContainer(DataContainer dataContainer, Map<String, Object> commonColumnDataMap, CRUDAction crudAction) {
        for (Map.Entry<String, Object> entry : commonColumnDataMap.entrySet()) {
            if (null == crudAction) continue;
            switch (crudAction) {
                case CREATE: {
                    if (null == entry.getValue()) continue;
                    this.addToDataContainer(dataContainer, entry.getKey().toString(), entry.getValue());
                    continue;
                }
                case UPDATE: 
                case DELETE: {
                    if (IgnoreProperties.exist(entry.getKey().toString())) continue;
                    this.addToDataContainer(dataContainer, entry.getKey().toString(), entry.getValue());
                    continue;
                }
                case DEFAULT: {
                    this.addToDataContainer(dataContainer, entry.getKey().toString(), entry.getValue());
                    continue;
                }
            }
        }
    }

    private void addToDataContainer(DataContainer dataContainer, ShardingKey shardingKey) {
        if (null == shardingKey) {
            return;
        }
        this.addToDataContainer(dataContainer, shardingKey.getKey(), shardingKey.getValue());
    }

    private Map initialHashMap(Map map) {
        // A null map is replaced by a new one; a given map, even an empty one, is shared with the
        // caller.
        if (null == map) {
            map = new HashMap();
        }
        return map;
    }
}
