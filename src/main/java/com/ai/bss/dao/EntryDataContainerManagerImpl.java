/*
 * Builds an entry object from a row's column map by setting every @EDDLColumn field on the entry
 * class and its superclasses. The walk stops at BaseEntry, so BaseEntry's own fields are left
 * untouched. Unlike the DTO manager, it loads no members and no superclass rows.
 */
package com.ai.bss.dao;

import com.ai.abc.base.entry.BaseEntry;
import com.ai.bss.jpa.annotations.EDDLColumn;
import com.ai.bss.utils.ReflectUtil;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.log4j.Logger;

public class EntryDataContainerManagerImpl<T extends BaseEntry> extends DataContainerManager<T> {
    private static Logger log = Logger.getLogger(EntryDataContainerManagerImpl.class);
    public EntryDataContainerManagerImpl(Class<T> entryType) throws Exception {
        super(entryType);
    }

    @Override
    protected T createObject(Map<String, Object> result) throws Exception {
    		T object = clazzType.newInstance();
        for(Class<?> currentClazz = clazzType; currentClazz != null && !"com.ai.abc.base.entry.BaseEntry".equals(currentClazz.getName()); currentClazz = currentClazz.getSuperclass()) {
        		//处理字段
	        for (Field field : currentClazz.getDeclaredFields()) {
	            EDDLColumn eddlColumn = field.getAnnotation(EDDLColumn.class);
	            if (null != eddlColumn) {
	            		// A column missing from the row makes result.get return null, and that
	            		// null is the value passed to setFieldValue.
	            		ReflectUtil.setFieldValue(object, field, result.get(eddlColumn.name()));
	            }
	        }
        }
        return object;
    }
}
