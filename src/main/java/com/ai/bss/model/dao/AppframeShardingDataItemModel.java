/*
 * Binds an appframe DataContainer to the target-table description of a sharded persistence item
 * and converts in both directions. One constructor takes a DataContainer and builds the table's
 * field collection and table name from it through the bean class. The other takes a TargetTable
 * and rebuilds the DataContainer from its new and old fields. getTargetDataContainer then produces
 * the container handed to persistence, and fillOldFieldCollection adds prior values. The bean
 * class comes from the stored beanName, or is derived from the DAO interface path when that name
 * is empty.
 */
package com.ai.bss.model.dao;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.ai.bss.infrastructrue.utils.PersistTracer;
import com.ai.bss.utils.ReflectRequestUtil;
import com.asiainfo.busiframe.util.PartTool;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import org.apache.log4j.Logger;

public class AppframeShardingDataItemModel extends ShardingDataItemModel {
	
	private static final String DAO_PATH_FRAGMENT = "dao.interfaces.I";
	private static final String DAO_PATH_SUFFIX = "DAO";
	private static final String BO_PATH_FRAGMENT = "bo.BO";
	private static final String BO_PATH_SUFFIX = "Bean";
	private static Logger log = Logger.getLogger(AppframeShardingDataItemModel.class);
	
	/**
	 * Excluded from JSON. This is the live record that both constructors, fillOldFieldCollection
	 * and generateDataContainer read or change.
	 */
	@JsonIgnore
	private DataContainer dataContainer;

	
    public AppframeShardingDataItemModel() {}

	public AppframeShardingDataItemModel(String persistedInterface,String persistedMethod,String beanName,DataContainer dataContainer) throws Exception {
		this.setPersistedInterface(persistedInterface);
		this.setPersistedMethod(persistedMethod);
		this.setBeanName(beanName);
		this.setDataContainer(dataContainer);
		
		if (log.isDebugEnabled()) {
            log.debug(String.format("TraceID:%s; New AppframeShardingDataItemModel persistedInterface: %s; persistedMethod: %s; bean: %s; dataContainer: %s",
                    PersistTracer.getId(),
                    persistedInterface,
                    persistedMethod,
                    getBeanName(),
                    BusinessObjectsSerializer.serialize(dataContainer.getNewProperties())));
        }
		
		// The bean name must be set before this call, because initFieldCollection loads the bean
		// class through getBeanName and also sets the table name as a side effect.
		this.getTargetTable().setFieldCollection(initFieldCollection(dataContainer));
	}

	public AppframeShardingDataItemModel(String persistedInterface,String persistedMethod,String beanName,TargetTable targetTable) {
		this.setPersistedInterface(persistedInterface);
		this.setPersistedMethod(persistedMethod);
		this.setBeanName(beanName);
		this.setTargetTable(targetTable);
		// Fields from fieldCollection are set as new values first, then fields from
		// oldfieldCollection are loaded with initProperty.
		this.initDataContainer(targetTable);
	}
	
	public DataContainer getDataContainer() {
		return dataContainer;
	}

	public void setDataContainer(DataContainer dataContainer) {
		this.dataContainer = dataContainer;
	}
	
	@JsonIgnore
	public DataContainer getTargetDataContainer() throws AIException{
		return generateDataContainer();
	}
	
	/**
	 * For actions other than CREATE, builds a fresh container. Its old values come from the
	 * source's old properties, or from its new properties when there are no old ones. Its new
	 * values are the source's new properties minus the primary key, the sharding key and nulls.
	 * For example, with primary key ID and sharding key SHARD, new {ID=1, SHARD=9, NAME=a,
	 * NOTE=null} and no old values gives old {ID=1, SHARD=9, NAME=a, NOTE=null} and new {NAME=a}.
	 */
	private DataContainer generateDataContainer() throws AIException {
		// CRUDACTION.CREATE情况,只需要修改分表分库字段,无需移除原有字段
		if(CRUDAction.CREATE.equals(this.getCrudAction())){
			// CREATE returns the stored container itself rather than a copy, so later changes to
			// it are visible.
			return this.dataContainer;
		}
		
		DataContainer destDataContainer = new DataContainer();
		try {
			for (Object object : this.dataContainer.getOldProperties().entrySet()) {
				Map.Entry entry = (Map.Entry) object;
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				destDataContainer.initPropertyOld(key, value);
			}
			// old property 为空的时候
			if (this.dataContainer.getOldProperties().size() == 0) {
				for (Object object : this.dataContainer.getNewProperties().entrySet()) {
					Map.Entry entry = (Map.Entry) object;
					String key = (String) entry.getKey();
					Object value = entry.getValue();
					destDataContainer.initPropertyOld(key, value);
				}
			}

			// 跳过主键、分片键和空值
			for (Object object : this.dataContainer.getNewProperties().entrySet()) {
				Map.Entry entry = (Map.Entry) object;
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				if (!this.getTargetTable().getPrimaryKey().equals(entry.getKey()) 
						&& !this.getTargetTable().getShardingKey().equals(entry.getKey())
						&& null != value) {
					destDataContainer.set(key, value);
				}
			}
			
		} catch (AIException e) {
			log.error(String.format("TraceID:%s; generateDataContainer error",
                    PersistTracer.getId()), e);
			throw e;
        }
		
		
		if (log.isDebugEnabled()) {
	            log.debug(String.format("TraceID:%s; AppframeShardingDataItemModel generateDataContainer NewProperties: %s;",
	                    PersistTracer.getId(),
	                    BusinessObjectsSerializer.serialize(destDataContainer.getNewProperties())));

	            log.debug(String.format("TraceID:%s; AppframeShardingDataItemModel generateDataContainer OldProperties: %s;",
	                    PersistTracer.getId(),
	                    BusinessObjectsSerializer.serialize(destDataContainer.getOldProperties())));
	        }
		return destDataContainer;
	}

	/**
	 * Copies every property of the given container into this item's container as old values, then
	 * builds the old field collection from it. This requires dataContainer to be set already, and
	 * it also resets the table name through initFieldCollection.
	 */
	public void fillOldFieldCollection(DataContainer dataContainer) throws Exception {
        for (Object object : dataContainer.getProperties().entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            this.getDataContainer().initPropertyOld(key, value);
        }
        
        this.getTargetTable().setOldfieldCollection(initFieldCollection(dataContainer));
	}
	
	public FieldCollection initFieldCollection(DataContainer dataContainer) throws Exception {
        FieldCollection fieldCollection = new FieldCollection();
        try {
            // The bean is built from a copy that holds only the new properties, and its table name
            // and property types drive the field collection.
            DataContainer dc = cloneDataContainer(dataContainer);
            DataContainerInterface dataContainerInterface = PartTool.toBoForAdd(dc, (Class<? extends DataContainer>) ReflectRequestUtil.getClassForName(getBeanName()));
            
            // 初始化表名
            super.getTargetTable().setName(dataContainerInterface.fetchTableName());
            
            // Iterates the original container's new properties, the same set that was copied into
            // dc.
            for (Object object : dataContainer.getNewProperties().entrySet()) {
                fillFieldCollection(fieldCollection, dataContainerInterface, (Map.Entry) object);
            }
        } catch (Exception e) {
            log.error(String.format("TraceID:%s; initFieldCollection error. DataContainer: %s",
            		PersistTracer.getId(),
                    BusinessObjectsSerializer.serialize(dataContainer.getProperties())), e);
            throw e;
        }
        
        if (log.isDebugEnabled()) {
            log.debug(String.format("TraceID:%s; AppframeShardingDataItemModel initFieldCollection. DataContainer: %s",
            		PersistTracer.getId(),
                    BusinessObjectsSerializer.serialize(dataContainer.getProperties())));
        }
        return fieldCollection;
    }

	private DataContainer cloneDataContainer(DataContainer dataContainer) {
		DataContainer dc = new DataContainer();
		for (Object object : dataContainer.getNewProperties().entrySet()) {
			Map.Entry<String, Object> entry = (Map.Entry) object;
			dc.set(entry.getKey(), entry.getValue());
		}
		return dc;
	}
	
	private void fillFieldCollection(FieldCollection fieldCollection,	DataContainerInterface dataContainerInterface, Map.Entry<String, Object> entry) throws AIException {
		
		// Skips the _OPER_TYPE marker. A field whose type lookup throws is logged and left out,
		// instead of failing the whole collection.
		if ("_OPER_TYPE".equals(entry.getKey())){
		    return;
		}
		
		try {
			fieldCollection.add(new TargetField(entry.getKey(), entry.getValue(), dataContainerInterface.getPropertyType(entry.getKey())));
		} catch (Exception e) {
			log.error(String.format("TraceID:%s; initFieldCollection dataContainerInterface.getPropertyType error. FieldName: %s",
            		PersistTracer.getId(),
                    entry.getKey()), e);
		}
	}
	
	private void initDataContainer(TargetTable targetTable) {
		if(null == dataContainer) {
			dataContainer = new DataContainer();
		}
		
		for(TargetField targetField : targetTable.getFieldCollection()) {
			dataContainer.set(targetField.getName(), targetField.getValue());
		}

        for (TargetField targetField:targetTable.getOldfieldCollection()) {
            dataContainer.initProperty(targetField.getName(), targetField.getValue());
        }
	}
	
	@Override
	public String getBeanName() {
		String beanName = super.getBeanName();
		// An empty stored name falls back to one derived from the persisted interface.
		if(beanName.isEmpty()) {
			beanName = generateBeanName(this.getPersistedInterface());
		}
		
		return beanName;
	}

	/**
	 * Replaces the dao.interfaces.I segment, matched case-insensitively, with bo.BO, and replaces
	 * the DAO suffix, matched case-sensitively, with Bean. For example,
	 * com.x.dao.interfaces.IFooDAO gives com.x.bo.BOFooBean.
	 */
	private String generateBeanName(String persistedInterface) {
		String prefixPath = persistedInterface.substring(0, persistedInterface.toUpperCase().indexOf(DAO_PATH_FRAGMENT.toUpperCase()));
		String suffixPath = persistedInterface.substring(persistedInterface.toUpperCase().indexOf(DAO_PATH_FRAGMENT.toUpperCase()) + DAO_PATH_FRAGMENT.length());
		String name = suffixPath.substring(0, suffixPath.indexOf(DAO_PATH_SUFFIX));
		return prefixPath.concat(BO_PATH_FRAGMENT).concat(name).concat(BO_PATH_SUFFIX);
	}
	
}
