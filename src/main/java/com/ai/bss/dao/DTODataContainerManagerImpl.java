/*
 * Builds a DTO from one row's column map by filling the fields declared on the DTO class and on
 * each superclass in turn. @EDDLColumn fields take the row value directly. @EDDLMember fields take
 * a nested DTO, loaded by reflection through the member type's own DAO and parsed recursively by a
 * fresh manager. When a superclass carries @EDDLDAOInterface and a subclass column has already
 * supplied a primary key, that superclass's row is loaded by the key and merged into the same map
 * before its fields are read.
 */
package com.ai.bss.dao;

import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.constant.ClassConsts;
import com.ai.bss.dao.interfaces.IDataContainerManager;
import com.ai.bss.dto.AbstractDTO;
import com.ai.bss.jpa.annotations.EDDLColumn;
import com.ai.bss.jpa.annotations.EDDLDAOInterface;
import com.ai.bss.jpa.annotations.EDDLMember;
import com.ai.bss.utils.ReflectRequestUtil;
import com.ai.bss.utils.ReflectUtil;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DTODataContainerManagerImpl<T extends AbstractDTO> extends DataContainerManager<T> {
    private static Logger log = Logger.getLogger(DTODataContainerManagerImpl.class);
    public DTODataContainerManagerImpl(Class<T> clazzType) throws Exception {
        super(clazzType);
    }

    @Override
    protected T createObject(Map<String, Object> result) throws Exception {
    		String primaryKey = null;
    		T object = clazzType.newInstance();
    		
        // The walk goes from the concrete class upward, so each superclass is visited after its
        // subclasses have had the chance to set primaryKey. It stops at null or at the class named
        // by ClassConsts.JAVA_LANG_OBJECT.
        for(Class<?> currentClazz = clazzType; currentClazz != null && !ClassConsts.JAVA_LANG_OBJECT.equals(currentClazz.getName()); currentClazz = currentClazz.getSuperclass()) {
        	
        		EDDLDAOInterface eddldaoInterface = currentClazz.getAnnotation(EDDLDAOInterface.class);
            if (null != eddldaoInterface) {
                String daoInterfaceName = eddldaoInterface.name();
                String loadMethodName = eddldaoInterface.load();
                // On the first class primaryKey is still null, so that class's own annotation
                // triggers no load. For example, with B extends A and both annotated, B's key
                // column sets primaryKey and A's row is then fetched with it.
                if(!StringUtils.isEmpty(primaryKey)) {
                	
                		DataContainer dc = (DataContainer) ReflectRequestUtil.execute(daoInterfaceName, loadMethodName, new Object[] {primaryKey }, new Class[] {String.class });
	                // Here result is the map that parse filled, so the superclass row's keys are
	                // added to it, overwriting equal keys, before that class's fields read from
	                // it.
	                updateDCResultMap(dc);
                }
            }

            //收集成员对象数据
	        for (Field field : currentClazz.getDeclaredFields()) {
	            EDDLMember eddlMember = field.getAnnotation(EDDLMember.class);
	            // A row without the member's column leaves the member unset.
	            if (null != eddlMember && null != result.get(eddlMember.columnName())) {
	            		Class clz = field.getType();
	            		// The member's type must carry @EDDLDAOInterface, or a
	            		// NullPointerException follows.
	            		EDDLDAOInterface memberDaoInterface = (EDDLDAOInterface) clz.getAnnotation(EDDLDAOInterface.class);
	            		String daoInterfaceName = memberDaoInterface.name();
	             	String loadMethodName = memberDaoInterface.load();
	             	String id = result.get(eddlMember.columnName()).toString();
	             	DataContainer dc = null;
	             	
	             	if(StringUtils.isEmpty(eddlMember.shardingKey())) {
	             		dc = (DataContainer) ReflectRequestUtil.execute(daoInterfaceName,loadMethodName, new Object[] {id}, new Class[] {String.class });
	             	}else {
	             		// When a sharding key is named, the row must also hold that column. The
	             		// DAO method is then called with the id and the key value as two Strings.
	             		String shardingKeyValue = result.get(eddlMember.shardingKey()).toString();
	             		dc = (DataContainer) ReflectRequestUtil.execute(daoInterfaceName, loadMethodName, new Object[] {id,shardingKeyValue}, new Class[] {String.class,String.class});
	             	}
	             	
	            		// A new manager has its own map, so the nested parse does not clear the
	            		// row this loop is still reading.
	            		IDataContainerManager dcManager = new DTODataContainerManagerImpl(clz);
	            		ReflectUtil.setFieldValue(object, field, dcManager.parse(dc)); //递归设置
	            }
	            //非EDDLMember注解的，都认为是基本类型直接从result拿模型属性 eddlColumn
	            EDDLColumn eddlColumn = field.getAnnotation(EDDLColumn.class);
	            if (null != eddlColumn) {
	            		Object columnValue = result.get(eddlColumn.name());
	            		if(!eddlColumn.primaryKey().isEmpty()) {
	            			// A null column value sets primaryKey back to null, which skips the
	            			// next superclass load. A later primary-key column overwrites an
	            			// earlier one.
	            			primaryKey = null == columnValue ? null : columnValue.toString();
	           		}
	            		ReflectUtil.setFieldValue(object, field, columnValue);
	            }
	        }
        }
        return object;
    }
}
