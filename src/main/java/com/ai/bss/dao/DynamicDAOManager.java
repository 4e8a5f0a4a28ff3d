/*
 * Calls a DAO method given as a text signature and turns its result into DTOs. Each entry point
 * reads @EDDLDAOInterface from the class to get the DAO name and sharding value, then sets the
 * sharding center. It splits the signature into a method name and parameter types through
 * getParamClass and invokes the method by reflection with the caller's values. load parses one
 * DataContainer, loadList parses an array, and loadDC returns the raw result unparsed. A class
 * without the annotation yields null from every entry point.
 */
package com.ai.bss.dao;

import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.dao.interfaces.IDataContainerManager;
import com.ai.bss.dto.AbstractDTO;
import com.ai.bss.jpa.annotations.EDDLDAOInterface;
import com.ai.bss.utils.PerformanceTrace;
import com.ai.bss.utils.ReflectRequestUtil;
import com.ai.bss.utils.ShardingUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DynamicDAOManager {
    private static Logger log = Logger.getLogger(DynamicDAOManager.class);
    
    public static <T extends AbstractDTO> T load(Class<T> clazz, String daoMethod, String shardingId, Object[] vals) throws Exception {
        T object = null;
        long startTime = System.currentTimeMillis();
        EDDLDAOInterface eddldaoInterface = clazz.getAnnotation(EDDLDAOInterface.class);
        if (null != eddldaoInterface) {
            String daoInterfaceName = eddldaoInterface.name();
            String sharding = eddldaoInterface.sharding();
            ShardingUtil.setShardingCenter(sharding, shardingId);
            // daoMethod must contain "(" and ")". For example, "query(String code, long id)" gives
            // the name "query" and the parameter text "String code, long id". Without the
            // parentheses, substring throws.
            String paramString = daoMethod.substring(daoMethod.indexOf("(") + 1, daoMethod.lastIndexOf(")"));
            String loadMethodName = daoMethod.substring(0, daoMethod.indexOf("("));
            Class[] paramClass = getParamClass(paramString);
            // The values in vals are passed alongside types read from the signature text, not from
            // the values themselves, so the two must line up in count and order.
            DataContainer dc = (DataContainer) ReflectRequestUtil.execute(daoInterfaceName, loadMethodName, vals, paramClass);
            // A null container returns null at once, after recording the time under a separate
            // label.
            if (dc == null) {
            	    PerformanceTrace.timeConsuming(String.format("DynamicDAOManager.load shardingId: %s dc is null", shardingId), startTime);
                return null;
            }
            IDataContainerManager<T> dcManager = new DTODataContainerManagerImpl<T>(clazz);
            object = dcManager.parse(dc);
        }
        PerformanceTrace.timeConsuming(String.format("DynamicDAOManager.load shardingId: %s", shardingId), startTime);
        return object;
    }
    
    public static <T extends AbstractDTO> List<T> loadList(Class<T> clazz, String daoMethod, String shardingId, Object[] vals) throws Exception {
        List<T> object = null;
        long startTime = System.currentTimeMillis();
        EDDLDAOInterface eddldaoInterface = clazz.getAnnotation(EDDLDAOInterface.class);
        if (null != eddldaoInterface) {
            String daoInterfaceName = eddldaoInterface.name();
            String sharding = eddldaoInterface.sharding();
            ShardingUtil.setShardingCenter(sharding, shardingId);
            String paramString = daoMethod.substring(daoMethod.indexOf("(") + 1, daoMethod.lastIndexOf(")"));
            String loadMethodName = daoMethod.substring(0, daoMethod.indexOf("("));
            Class[] paramClass = getParamClass(paramString);
            DataContainer[] dcs = (DataContainer[]) ReflectRequestUtil.execute(daoInterfaceName, loadMethodName, vals, paramClass);
            // Unlike DAOManager.loadList, a null or empty array returns null here rather than an
            // empty list.
            if (ArrayUtils.isEmpty(dcs) || dcs.length == 0) {
            	    PerformanceTrace.timeConsuming(String.format("DynamicDAOManager.loadList shardingId: %s dcs is null", shardingId), startTime);
                return null;
            }
            IDataContainerManager<T> dcManager = new DTODataContainerManagerImpl<T>(clazz);
            object = dcManager.parse(dcs);
        }
        PerformanceTrace.timeConsuming(String.format("DynamicDAOManager.loadList shardingId: %s", shardingId), startTime);
        return object;
    }
    
    /**
     * Unlike load and loadList, this method takes shardingId before daoMethod, and it returns the
     * DAO's result without converting it to DTOs.
     */
    public static Object loadDC(Class clazz, String shardingId, String daoMethod, Object[] params) throws Exception {
    	long startTime = System.currentTimeMillis();
        EDDLDAOInterface eddldaoInterface = (EDDLDAOInterface) clazz.getAnnotation(EDDLDAOInterface.class);
        if (null != eddldaoInterface) {
            String daoInterfaceName = eddldaoInterface.name();
            String loadMethodName = null;
            String sharding = eddldaoInterface.sharding();
            ShardingUtil.setShardingCenter(sharding, shardingId);
            // Falls back to the annotation's load(shardingId) only when daoMethod is empty and
            // params is null. An empty daoMethod with non-null params reaches the parsing below
            // and throws.
            if (StringUtils.isEmpty(daoMethod) && params ==null) {
                loadMethodName = eddldaoInterface.load();
                PerformanceTrace.timeConsuming(String.format("DynamicDAOManager.loadDC shardingId: %s params is null", shardingId), startTime);
                return ReflectRequestUtil.execute(daoInterfaceName, loadMethodName, new Object[] { shardingId }, new Class[] { String.class });
            }
            // This point is reached with an explicit signature, and the DAO's raw return value is
            // passed back without parsing.
            String paramString = daoMethod.substring(daoMethod.indexOf("(") + 1, daoMethod.lastIndexOf(")"));
            loadMethodName = daoMethod.substring(0, daoMethod.indexOf("("));
            Class[] paramClass = getParamClass(paramString);
            PerformanceTrace.timeConsuming(String.format("DynamicDAOManager.loadDC shardingId: %s", shardingId), startTime);
            return ReflectRequestUtil.execute(daoInterfaceName, loadMethodName, params, paramClass);
        }
        return null;
    }
    
    /**
     * Maps each comma-separated parameter to a class by its first word, so "String code, long id,
     * Map... m" gives String, Long and Map[]. The words long and int map to the wrapper classes
     * Long and Integer. Any other word, such as a fully qualified name, falls back to String.
     */
    public static Class[] getParamClass(String paramString) throws Exception {
    		
    		// An empty paramString, a method without parameters, gives an empty array.
    		String[] params = paramString.trim().isEmpty() ? new String[0] : paramString.split(",");
    		Class[] c = new Class[params.length];
    		for(int i = 0; i < params.length; i++) {
    			// Splitting on a single space after trim keeps only the type word. "Map... m"
    			// yields "Map...", which selects the array type.
    			String type = params[i].trim().split(" ")[0];
    			if(StringUtils.equals("String", type)) {
    				c[i] = String.class;
    			} else if(StringUtils.equals("long", type)) {
    				c[i] = Long.class;
    			}else if(StringUtils.equals("int", type)) {
    				c[i] = Integer.class;
    			}else if(StringUtils.equals("Map", type)) {
    				c[i] = Map.class;
    			}else if(StringUtils.equals("Map...", type)) {
    				c[i] = Map[].class;
    			} else { //默认字符串
    				c[i] = String.class;
    			}
    		}
    		return c;
    }
}
