/*
 * Turns DataContainer rows into objects: a row's properties are copied into a per-instance map,
 * and a subclass's createObject builds the object from that map. The array form parses each
 * container in turn and collects the results that are not null.
 */
package com.ai.bss.dao;

import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.dao.interfaces.IDataContainerManager;
import com.ai.bss.utils.PerformanceTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

public abstract class DataContainerManager<T> implements IDataContainerManager<T> {
    private static Logger log = Logger.getLogger(DataContainerManager.class);
    
    /**
     * Cleared for each container, so it holds only that container's keys and the ones its
     * superclass loads merge in.
     */
    private Map<String, Object> result = new HashMap<String, Object>();
    
    /**
     * This is the class that subclasses instantiate and walk. It is set once, by the constructor.
     */
    Class<T> clazzType;
    
    DataContainerManager(Class<T> clazzType) throws Exception {
        this.clazzType = clazzType;
    }

    @Override
    public List<T> parse(DataContainer[] dcs) throws Exception {
        List<T> list = new ArrayList<T>();
        // A null or empty array gives an empty list rather than null.
        if (!ArrayUtils.isEmpty(dcs)) {
            for (DataContainer dc : dcs) {
                T object = parse(dc);
                if (object == null) {
                    continue;
                }
                list.add(object);
            }
        }

        return list;
    }

    @Override
    public T parse(DataContainer dc) throws Exception {
    	if (null == dc) return null;
    		// Clearing first keeps the previous container's keys out of this object, because the
    		// same map is reused across calls on one manager.
    		result.clear();
    		updateDCResultMap(dc);
    		long startTime = System.currentTimeMillis();
    		T dto = createObject(result);
    		PerformanceTrace.timeConsuming("DataContainerManager.parse", startTime);
    		return dto;
    }

    void updateDCResultMap(DataContainer dc) {
        if (dc == null) {
            return;
        }

        // Keys are stored by toString, and a key already present is overwritten, so the later
        // container's value wins.
        for (Object entryObject : dc.getProperties().entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            result.put(entry.getKey().toString(), entry.getValue());
        }

        return;
    }

    /**
     * Does the same copy, but into a map the caller supplies instead of the manager's own.
     */
    void updateDCResultMap(DataContainer dc,Map<String, Object> resultLocal) {
        if (dc == null) {
            return;
        }

        for (Object entryObject : dc.getProperties().entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            resultLocal.put(entry.getKey().toString(), entry.getValue());
        }

        return;
    }
    
    protected abstract T createObject(Map<String, Object> result) throws Exception;

}
