/*
 * Loads one annotated DTO, or a list of them, by sharding id through a DAO named on the class.
 * Each path reads @EDDLDAOInterface from the requested class, sets the sharding center from its
 * sharding value and the id, invokes the named DAO method by reflection, and hands the returned
 * DataContainer or array to a DTODataContainerManagerImpl for conversion. A class without the
 * annotation yields null. Each public method reports its elapsed time to PerformanceTrace.
 */
package com.ai.bss.dao;

import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.dao.interfaces.IDataContainerManager;
import com.ai.bss.jpa.annotations.EDDLDAOInterface;
import com.ai.bss.utils.CommonMapUtil;
import com.ai.bss.utils.PerformanceTrace;
import com.ai.bss.utils.ReflectRequestUtil;
import com.ai.bss.utils.ShardingUtil;

import java.util.Map;

import org.apache.log4j.Logger;

public class DAOManager {
    private static Logger log = Logger.getLogger(DAOManager.class);
    
    /**
     * The id is converted with toString, so a null Long throws NullPointerException before any
     * lookup.
     */
    public static Object load(Class clazz, Long shardingId) throws Exception {
    	return load(clazz, shardingId.toString());
    }
    
    public static Object load(Class clazz, String shardingId) throws Exception {
    	long startTime = System.currentTimeMillis();
        Object object = null;
        // A null container, from a missing annotation or a DAO that returns null, skips parsing,
        // so load returns null.
        DataContainer dc = loadDC(clazz, shardingId);
        if (dc != null) {
            IDataContainerManager dcManager = new DTODataContainerManagerImpl(clazz);
            object = dcManager.parse(dc);
        }
        PerformanceTrace.timeConsuming(String.format("DAOManager.load shardingId: %s", shardingId), startTime);
        return object;
    }
    
    private static DataContainer loadDC(Class clazz, String shardingId) throws Exception {
    	long startTime = System.currentTimeMillis();
    		DataContainer dc = null;
    		EDDLDAOInterface eddldaoInterface = (EDDLDAOInterface) clazz.getAnnotation(EDDLDAOInterface.class);
            if (null != eddldaoInterface) {
                String daoInterfaceName = eddldaoInterface.name();
                String loadMethodName = eddldaoInterface.load();
                String sharding = eddldaoInterface.sharding();
                
                // This is set before the reflective call so the sharding setting is already in
                // place when the DAO method runs.
                ShardingUtil.setShardingCenter(sharding, shardingId);
                
                // The parameter types passed here say the DAO's load method takes a single String,
                // the sharding id.
                dc = (DataContainer) ReflectRequestUtil.execute(daoInterfaceName, loadMethodName, new Object[] { shardingId }, new Class[] { String.class });
            }
        PerformanceTrace.timeConsuming(String.format("DAOManager.loadDC shardingId: %s", shardingId), startTime);
        return dc;
    }
    
	public static Object loadList(Class clazz, Long shardingId) throws Exception {
    	return loadList(clazz, shardingId.toString());
    }
    
    public static Object loadList(Class clazz, String shardingId) throws Exception {
    		long startTime = System.currentTimeMillis();
        Object object = null;
            EDDLDAOInterface eddldaoInterface = (EDDLDAOInterface) clazz.getAnnotation(EDDLDAOInterface.class);
            if (null != eddldaoInterface) {
                String daoInterfaceName = eddldaoInterface.name();
                String loadMethodName = eddldaoInterface.load();
                String sharding = eddldaoInterface.sharding();
                
                ShardingUtil.setShardingCenter(sharding, shardingId);
                
                // The DAO gets a second argument: a one-element Map array built by
                // CommonMapUtil.getEffPageMap with both arguments null.
                Map[] maps = new Map[] {CommonMapUtil.getEffPageMap(null,null)};
                DataContainer[] dcs = (DataContainer[])ReflectRequestUtil.execute(daoInterfaceName, loadMethodName, new Object[] { shardingId,maps }, new Class[] { String.class,Map[].class});
                IDataContainerManager dcManager = new DTODataContainerManagerImpl(clazz);
                // Parsing the array gives an empty list when the DAO returns null or an empty
                // array, so once the annotation is present the result is a List and not null.
                object = dcManager.parse(dcs);
            }
        PerformanceTrace.timeConsuming(String.format("DAOManager.loadList shardingId: %s", shardingId), startTime);
        return object;
    }
    
    
}
