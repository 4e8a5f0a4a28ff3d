/*
 * Builds and applies global-index entries for business data. The static helpers turn data into
 * IndexColumnModel lists: createRowKeyModel walks an entity's annotated fields, createIndexList
 * and createRowKey join column values into row-key strings, and appendToIndexModelCollection turns
 * a DataContainer plus a GlobalIndex annotation into one IndexModel per Index, tagged CREATE,
 * UPDATE or DELETE. Those models collect in a caller-owned IndexModelCollection, and commit, the
 * only instance method, later replays them against the injected IIndexRepository. No state is kept
 * between calls apart from the logger and the repository reference, so the collection has to be
 * fully built before commit runs.
 */
package com.ai.bss.dao;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.dao.interfaces.IIndexManager;
import com.ai.bss.global.index.IndexColumnFormat;
import com.ai.bss.global.index.annotations.GlobalIndex;
import com.ai.bss.global.index.annotations.Index;
import com.ai.bss.global.index.annotations.IndexColumn;
import com.ai.bss.global.index.interfaces.IIndexRepository;
import com.ai.bss.global.index.model.IndexColumnModel;
import com.ai.bss.global.index.model.IndexModel;
import com.ai.bss.global.index.model.IndexModelCollection;
import com.ai.bss.infrastructrue.datatype.StringRowKeyUtil;
import com.ai.bss.infrastructrue.datatype.TimestampUtil;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.ai.bss.infrastructrue.utils.PersistTracer;
import com.ai.bss.jpa.annotations.EDDLMembers;
import com.ai.bss.utils.ReflectRequestUtil;
import com.ai.bss.utils.ReflectUtil;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Repository
public class IndexManager implements IIndexManager {
    private static  Logger log=Logger.getLogger(IndexManager.class);

    /**
     * Optional injection: when no IIndexRepository bean exists this stays null, commit returns
     * without doing anything, and the static helpers still work because they never touch it.
     */
    @Autowired(required = false)
    private IIndexRepository indexRepository;

    /**
     * 根据实体对象收集索引字段
     * @param entity
     * @param indexModel
     * @return
     * @throws Exception
     */
    public static IndexModel createRowKeyModel(Object entity, IndexModel indexModel) throws Exception{
        // Mutates and returns the indexModel passed in, so recursive calls all add to the same
        // model. Fields come from the field cache of the object's runtime class, so each nested
        // element is read through its own class's fields and not the parent's.
        Class<?> clazz=entity.getClass();
        for (Field field: ReflectRequestUtil.getCachedFieldsOfClass(clazz)){
            // 处理多层实体中的IndexColumn情况
            EDDLMembers eddlMembers=field.getAnnotation(EDDLMembers.class);
            // Fields marked EDDLMembers are read through their getter and cast to List. Each
            // element is recursed into first, so its IndexColumn items land in the model before
            // the parent's own item for this field. A null list adds nothing.
            if (eddlMembers != null){
                List list=(List) ReflectRequestUtil.cacheExecute(entity, ReflectUtil.getGetMethodName(field.getName()));
                if (null != list){
                    for (Object object: list){
                        createRowKeyModel(object, indexModel);
                    }
                }
            }
            // 字段值
            Object fieldValue=ReflectUtil.getFieldValue(entity, clazz,field.getName());
            // 注解处理
            IndexColumn indexColumn=field.getAnnotation(IndexColumn.class);
            // Only IndexColumn-annotated fields become items. A null value is stored as an empty
            // string, so the single-value case in createIndexList later skips it as empty.
            if (null != indexColumn){
                // 添加字段
                indexModel.addItem(new IndexColumnModel(indexColumn.columnName(), fieldValue == null ? "" : fieldValue, indexColumn.prefix(), indexColumn.length()));
            }
        }

        return indexModel;
    }

    /**
     * 根据每一个Index生成相应的索引
     * @return
     */
    public static List<String> createIndexList(Index index, IndexModel indexModel){
        // 索引结果
        List<String> rowKeyList=new ArrayList<>();
        // 初始化rowKey
        StringBuilder rowKey=new StringBuilder();
        // 是否所有索引字段都只有一个元素
        Boolean allItemInstanceSizeEqualOne=true;
        // 按columnNames的填写顺序拼接
        for (String item: index.columnNames()){
            // item中索引字段为List的集合，可能会有多个元素
            List<IndexColumnModel> itemModelList=new ArrayList<>();
            // Every model whose key equals the current column name is collected. A key can match
            // several times when createRowKeyModel recursed into a list of child entities, because
            // each element adds its own item under the same column name.
            for (IndexColumnModel indexColumnModel: indexModel.getIndexColumnModelList()){
                if (item.equals(indexColumnModel.getKey())){
                    itemModelList.add(indexColumnModel);
                }
            }
            // The match count picks the case. None leaves the key unchanged, one extends the
            // shared key, and several fork it into one key per element.
            switch (itemModelList.size()){
                // 没有找到，有可能时字段为空，跳过
                case 0:
                    break;
                // 索引字段只有一个，只需将此字段拼接即可
                case 1:
                    // An empty single value adds nothing, so a field that was null (stored as "")
                    // drops out of the key instead of adding a padded blank.
                    if (ObjectUtils.isEmpty(itemModelList.get(0).getValue())){
                        break;
                    }
                    // 时间戳按日期时间字符串拼接
                    if (itemModelList.get(0).isTimestamp()){
                        // Timestamps are written as a date-time string with the prefix, without
                        // padding to the column length. The value must be a java.sql.Timestamp, or
                        // the cast fails.
                        rowKey.append(StringRowKeyUtil.addPrefix(
                                TimestampUtil.timestampToDateTimeString((Timestamp) itemModelList.get(0).getValue()), itemModelList.get(0).getPrefix()));
                    }else {
                        // Other values are padded by appendZerosBehind to the column length and
                        // then given the column prefix by addPrefix.
                        rowKey.append(StringRowKeyUtil.addPrefix(
                                StringRowKeyUtil.appendZerosBehind(itemModelList.get(0).getValue().toString(), itemModelList.get(0).getLength()), itemModelList.get(0).getPrefix()));
                    }
                    break;
                // 索引字段中有多个，需先拼接一次，再分别拼接
                default:
                    // Clearing the flag stops the single add after the loop, so the result holds
                    // only the per-element keys built here.
                    allItemInstanceSizeEqualOne=false;
                    for (IndexColumnModel itemModel: itemModelList){
                        // 补零
                        rowKey.append(StringRowKeyUtil.addPrefix(
                                StringRowKeyUtil.appendZerosBehind(itemModel.getValue().toString(), itemModel.getLength()), itemModel.getPrefix()));
                        // Each element's full key is added to the list before the builder is cut
                        // back, from the last occurrence of that element's prefix, so the next
                        // element starts again from the shared part. Example: columns [A, B],
                        // where A matched one model and B matched two (b1, b2), give two keys: A's
                        // part then b1's part, and A's part then b2's part.
                        rowKeyList.add(rowKey.toString());
                        //清除掉添加的行键值
                        rowKey=rowKey.delete(rowKey.lastIndexOf(itemModel.getPrefix()),rowKey.length());
                    }
                    break;
            }
        }

        // 当索引字段均只有一个元素的时候，只拼接一次
        if (allItemInstanceSizeEqualOne){
            // Reached only when no column had several matches. One concatenated key is added even
            // if every column was skipped, which gives a single empty string.
            rowKeyList.add(rowKey.toString());
        }

        return rowKeyList;
    }

    /**
     * 由索引字段组合生成索引值
     *
     * @param itemModelList
     * @return
     */
    public static String createRowKey(List<IndexColumnModel> itemModelList) {
        // Sorts the caller's list in place by ascending sequence, so the caller sees the new order
        // afterwards. Collections.sort is stable, so models with equal sequence keep their input
        // order. Example: sequences 3, 1, 2 are concatenated as 1, 2, 3.
        Collections.sort(itemModelList, new Comparator<IndexColumnModel>() {
            @Override
            public int compare(IndexColumnModel indexColumnModel1, IndexColumnModel indexColumnModel2) {
                return indexColumnModel1.getSequence() == indexColumnModel2.getSequence() ? 0 :
                        indexColumnModel1.getSequence() > indexColumnModel2.getSequence() ? 1 : -1;
            }
        });

        StringBuilder rowKey = new StringBuilder();

        // Unlike createIndexList, there is no empty-value or timestamp handling here: every value
        // is padded and prefixed in its toString form.
        for (IndexColumnModel itemModel : itemModelList) {
            rowKey.append(StringRowKeyUtil.addPrefix(StringRowKeyUtil.appendZerosBehind(itemModel.getValue().toString(), itemModel.getLength()), itemModel.getPrefix()));
        }
        return rowKey.toString();
    }

    /**
     * 追加到IndexModelCollection中
     *
     * @param globalIndex
     * @param pendingIndexColumnModel
     * @param dataContainer
     * @param crudAction
     * @param indexModelCollection
     * @throws Exception
     */
    public static void appendToIndexModelCollection(GlobalIndex globalIndex, Map<String, IndexColumnModel> pendingIndexColumnModel, DataContainer dataContainer, CRUDAction crudAction, IndexModelCollection indexModelCollection) throws Exception {
        // With a missing action or annotation there is nothing to index, and the collection is
        // left untouched.
        if (null == crudAction || null == globalIndex) {
            return;
        }

        // An action other than these three adds nothing.
        switch (crudAction) {
            case CREATE:
                // 待创建索引处理对象
                addToBeCreatedIndexModel(globalIndex, pendingIndexColumnModel, dataContainer, indexModelCollection);
                break;
            case UPDATE:
                // 待更新索引处理对象
                addToBeUpdatedIndexModel(globalIndex, pendingIndexColumnModel, dataContainer, indexModelCollection);
                break;
            case DELETE:
                // 待删除索引处理对象
                addToBeDeletedIndexModel(globalIndex, dataContainer, indexModelCollection);
                break;
        }
    }

    /**
     * 加入待创建的索引处理对象
     * @param globalIndex
     * @param pendingIndexColumnModel
     * @param dataContainer
     * @param indexModelCollection
     * @throws Exception
     */
    private static void addToBeCreatedIndexModel(GlobalIndex globalIndex, Map<String, IndexColumnModel> pendingIndexColumnModel, DataContainer dataContainer, IndexModelCollection indexModelCollection) throws Exception {
        // One IndexModel is built per Index in the annotation. pendingIndexColumnModel must be
        // non-null because it is looked up for every column.
        for (Index index : globalIndex.indexes()) {
            IndexModel indexModel = new IndexModel();
            indexModel.setAction(CRUDAction.CREATE);
            indexModel.setIndexName(index.name());
            indexModel.setUniqueColumnName(index.uniqueColumnName());

            List<IndexColumnModel> itemModelList = new ArrayList<>();
            for (String columnName : index.columnNames()) {
                IndexColumnModel itemModel = new IndexColumnModel();
                itemModel.setKey(columnName);

                // The container value takes priority. The pending model's value is used only when
                // the container holds null or an empty string, as tested by Spring
                // StringUtils.isEmpty. Columns still empty after that fallback are left out of the
                // model.
                Object fieldValue = dataContainer.get(columnName);
                // 容器中无值时取待处理索引字段的值
                if (StringUtils.isEmpty(fieldValue) && null != pendingIndexColumnModel.get(columnName)) {
                    fieldValue = pendingIndexColumnModel.get(columnName).getValue();
                }

                // 字段值非空
                if (!StringUtils.isEmpty(fieldValue)) {
                    // 索引字段格式转换
                    if (null != pendingIndexColumnModel.get(columnName) && org.apache.commons.lang.StringUtils.isNotEmpty(pendingIndexColumnModel.get(columnName).getColumnFormat())) {
                        // Conversion runs when the pending model has a column format, but it
                        // applies to the value from whichever source supplied it, and it works on
                        // the value's string form.
                        fieldValue = IndexColumnFormat.convert(columnName, fieldValue.toString());
                    }

                    // 设定字段值
                    itemModel.setValue(fieldValue);
                    // 将字段值放到集合当中
                    itemModelList.add(itemModel);
                }
            }

            // 索引字段中没有DONE_DATE时补充
            if (!hasDoneDateColumn(itemModelList)) {
                // DONE_DATE is appended, possibly with an empty value, unless a non-empty one was
                // already collected. Because it always fills one slot, the size > 1 test below
                // queues the index only when at least one other column has a non-empty value.
                // Example: columns [CUST_ID] with CUST_ID empty leave only DONE_DATE, size 1, so
                // the index is skipped.
                itemModelList.add(addDoneDateIndexColumn(dataContainer, pendingIndexColumnModel));
            }

            // 最后设置item中非空属性值
            indexModel.setIndexColumnModelList(itemModelList);

            // 索引字段多于一个时才创建索引
            if (indexModel.getIndexColumnModelList().size() > 1) {
                // 添加到Collection中
                indexModelCollection.add(indexModel);
                if (log.isDebugEnabled()) {
                    log.debug(String.format("TraceID:%s; Append create index model...        indexName: %-30s indexModel: %s", PersistTracer.getId(), indexModel.getIndexName(), BusinessObjectsSerializer.serialize(indexModel)));
                }
            }
        }
    }

    /**
     * 判断是否有DoneDate
     * @param itemModelList
     * @return
     */
    private static Boolean hasDoneDateColumn(List<IndexColumnModel> itemModelList) {
        // Matches the key exactly and case-sensitively. A DONE_DATE item exists here only if it
        // was listed in columnNames and had a non-empty value.
        for (IndexColumnModel indexColumnModel : itemModelList) {
            if ("DONE_DATE".equals(indexColumnModel.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加DoneDate索引字段
     * @param dataContainer
     * @param pendingIndexColumnModel
     * @return
     */
    private static IndexColumnModel addDoneDateIndexColumn(DataContainer dataContainer,Map<String, IndexColumnModel> pendingIndexColumnModel) {
        // Uses the same container-then-pending lookup as the index columns, but with no emptiness
        // filter and no format conversion, so the returned item can hold null.
        String doneDateColumn = "DONE_DATE";

        // 全局索引字段对象
        IndexColumnModel itemModel = new IndexColumnModel();
        // 设定字段名称
        itemModel.setKey(doneDateColumn);
        // 设定字段值
        Object fieldValue = dataContainer.get(doneDateColumn);
        // 容器中无值时取待处理索引字段的值
        if (StringUtils.isEmpty(fieldValue) && null != pendingIndexColumnModel.get(doneDateColumn)) {
            fieldValue = pendingIndexColumnModel.get(doneDateColumn).getValue();
        }
        itemModel.setValue(fieldValue);

        return itemModel;
    }

    /**
     * 加入待更新的索引处理对象
     * @param globalIndex
     * @param pendingIndexColumnModel
     * @param dataContainer
     * @param indexModelCollection
     * @throws Exception
     */
    private static void addToBeUpdatedIndexModel(GlobalIndex globalIndex, Map<String, IndexColumnModel> pendingIndexColumnModel, DataContainer dataContainer, IndexModelCollection indexModelCollection) throws Exception {
        // Follows addToBeCreatedIndexModel step for step, including the DONE_DATE addition and the
        // more-than-one-item rule; only the action tag differs. A change to either column rule has
        // to be made in both to keep created and updated entries alike.
        for (Index index : globalIndex.indexes()) {
            IndexModel indexModel = new IndexModel();
            indexModel.setAction(CRUDAction.UPDATE);
            indexModel.setIndexName(index.name());
            indexModel.setUniqueColumnName(index.uniqueColumnName());

            List<IndexColumnModel> itemModelList = new ArrayList<>();
            for (String columnName : index.columnNames()) {
                IndexColumnModel itemModel = new IndexColumnModel();
                itemModel.setKey(columnName);

                Object fieldValue = dataContainer.get(columnName);
                // 容器中无值时取待处理索引字段的值
                if (StringUtils.isEmpty(fieldValue) && null != pendingIndexColumnModel.get(columnName)) {
                    fieldValue = pendingIndexColumnModel.get(columnName).getValue();
                }

                // 字段值非空
                if (!StringUtils.isEmpty(fieldValue)) {
                    // 索引字段格式转换
                    if (null != pendingIndexColumnModel.get(columnName) && org.apache.commons.lang.StringUtils.isNotEmpty(pendingIndexColumnModel.get(columnName).getColumnFormat())) {
                        fieldValue = IndexColumnFormat.convert(columnName, fieldValue.toString());
                    }

                    // 设定字段值
                    itemModel.setValue(fieldValue);
                    // 将字段值放到集合当中
                    itemModelList.add(itemModel);
                }
            }

            // 索引字段中没有DONE_DATE时补充
            if (!hasDoneDateColumn(itemModelList)) {
                itemModelList.add(addDoneDateIndexColumn(dataContainer, pendingIndexColumnModel));
            }

            // 最后设置item中非空属性值
            indexModel.setIndexColumnModelList(itemModelList);

            // 索引字段多于一个时才更新索引
            if (indexModel.getIndexColumnModelList().size() > 1) {
                // 添加到Collection中
                indexModelCollection.add(indexModel);
                if (log.isDebugEnabled()) {
                    log.debug(String.format("TraceID:%s; Append update index model...        indexName: %-30s indexModel: %s", PersistTracer.getId(), indexModel.getIndexName(), BusinessObjectsSerializer.serialize(indexModel)));
                }
            }
        }
    }

    /**
     * 加入待删除的索引处理对象
     * @param globalIndex
     * @param dataContainer
     * @param indexModelCollection
     */
    private static void addToBeDeletedIndexModel(GlobalIndex globalIndex, DataContainer dataContainer, IndexModelCollection indexModelCollection) {
        // Delete models carry only the unique column, because commit deletes by index name, column
        // name and that one value.
        for (Index index : globalIndex.indexes()) {
            IndexModel indexModel = new IndexModel();
            indexModel.setAction(CRUDAction.DELETE);
            indexModel.setIndexName(index.name());

            // 无唯一标识字段时取最后一个索引字段
            if (org.apache.commons.lang.StringUtils.isEmpty(index.uniqueColumnName())) {
                // Without a configured uniqueColumnName, the last entry of columnNames is used, so
                // columnNames must then be non-empty. Example: columns [CUST_ID, ACCT_ID] give
                // ACCT_ID.
                indexModel.setUniqueColumnName(index.columnNames()[index.columnNames().length - 1]);
            } else {
                indexModel.setUniqueColumnName(index.uniqueColumnName());
            }

            if (log.isDebugEnabled()) {
                log.debug(String.format("TraceID:%s; Append delete global index...        indexName: %-30s DataContainer: %s", PersistTracer.getId(), index.name(), BusinessObjectsSerializer.serialize(dataContainer.getProperties())));
            }

            // 设置IndexColumnModel
            if (null != dataContainer.get(indexModel.getUniqueColumnName())) {
                // 索引查询字段
                IndexColumnModel itemModel = new IndexColumnModel();
                // An index is queued for deletion only when the container holds a non-null value
                // for the unique column; otherwise it is skipped without notice.
                itemModel.setKey(indexModel.getUniqueColumnName());
                // Stored as a String through getAsString, which the cast in
                // getUniqueIndexColumnValue depends on.
                itemModel.setValue(dataContainer.getAsString(indexModel.getUniqueColumnName()));
                // 添加唯一标识字段
                indexModel.addItem(itemModel);

                if (log.isDebugEnabled()) {
                    log.debug(String.format("TraceID:%s; Append delete global index finished. indexName: %-30s indexModel: %s", PersistTracer.getId(), index.name(), BusinessObjectsSerializer.serialize(indexModel)));
                }
                // 添加到Collection中
                indexModelCollection.add(indexModel);
            }
        }
    }

    /**
     * 获取索引唯一标识
     *
     * @param indexModel
     * @return
     */
    public static String getUniqueIndexColumnValue(IndexModel indexModel) {
        // Returns the value of the first item whose key equals the unique column name, cast to
        // String, or null if no item matches.
        for (IndexColumnModel indexColumnModel : indexModel.getIndexColumnModelList()) {
            if (indexColumnModel.getKey().equals(indexModel.getUniqueColumnName())) {
                return (String) indexColumnModel.getValue();
            }
        }
        return null;
    }

    /**
     * 索引Commit
     *
     * @param indexModelCollection
     * @throws Exception
     */
    @Override
    public void commit(final IndexModelCollection indexModelCollection) throws Exception {
        // 索引数量为0，直接返回
        if (0 == indexModelCollection.size()) {
            return;
        }

        // 未注入索引仓库时直接返回
        if (null == indexRepository) {
            return;
        }

        // Models are applied in collection order. Each runs in its own try block, so a failing
        // model is logged and the rest still run, and commit does not rethrow repository errors.
        for (IndexModel indexModel : indexModelCollection) {
            try {
                // A null action makes the switch throw NullPointerException, which the catch logs
                // like any other failure.
                switch (indexModel.getAction()) {
                    case CREATE:
                        if (log.isDebugEnabled()) {
                            log.debug(String.format("TraceID:%s; Create index... indexName: %-30s indexModel: %s", PersistTracer.getId(), indexModel.getIndexName(), BusinessObjectsSerializer.serialize(indexModel)));
                        }
                        indexRepository.create(indexModel);
                        break;
                    case UPDATE:
                        if (log.isDebugEnabled()) {
                            log.debug(String.format("TraceID:%s; update index... indexName: %-30s indexModel: %s", PersistTracer.getId(), indexModel.getIndexName(), BusinessObjectsSerializer.serialize(indexModel)));
                        }
                        indexRepository.update(indexModel);
                        break;
                    case DELETE:
                        // 索引唯一标识
                        String uniqueIndexColumnValue = getUniqueIndexColumnValue(indexModel);
                        if (log.isDebugEnabled()) {
                            log.debug(String.format("TraceID:%s; Delete index... indexName: %-30s indexValue: %s", PersistTracer.getId(), indexModel.getIndexName(), uniqueIndexColumnValue));
                        }
                        // The value comes from getUniqueIndexColumnValue and is null if the model
                        // has no unique item. Models built by addToBeDeletedIndexModel always
                        // carry that item, because they are queued only after it is added.
                        indexRepository.deleteAsync(indexModel.getIndexName(), indexModel.getUniqueColumnName(), uniqueIndexColumnValue);
                        break;
                }
            } catch (Exception e) {
                log.error(String.format("TraceID:%s; Commit index error.    indexName: %-30s indexModel: %s", PersistTracer.getId(), indexModel.getIndexName(), BusinessObjectsSerializer.serialize(indexModel)), e);
            }
        }
    }
}
