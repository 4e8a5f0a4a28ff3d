/*
 * Debug-logging helpers that write maps, DataContainer properties and whole object graphs to
 * log4j, one numbered "Field: name = value" line per entry. printObject walks an object's class
 * and each superclass, and printObjectData logs every declared field. printObjectData then goes
 * deeper into ArrayList values and into fields whose declared type name contains "com.ai.bss",
 * while printListObject sends each list element back to printObject. A per-thread identity set
 * holds the objects on the current printing path, so a cycle stops instead of recursing without
 * end.
 */
package com.ai.bss.utils;

import com.ai.appframe2.bo.DataContainer;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class TestUtil {
    private static Logger log = Logger.getLogger(TestUtil.class);
    // objects being printed on this thread, so one met again inside its own graph is not printed again
    private static final ThreadLocal<Set<Object>> printing = ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    @SuppressWarnings("rawtypes")
    public static void printResult(Map<String,Object> obj)
    {
    	
    	// Returning here skips iterating and formatting the map when no debug line would be
    	// written anyway.
    	if (!log.isDebugEnabled()) return;

    	try 
    	{
			int n=0;
			
			for(Iterator i = obj.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry e = (Map.Entry)i.next();
				// The format gives a 3-wide counter, the label and the key right-aligned in 25
				// columns, so entry 1 with key "id" starts "  1  Field:" followed by "id" padded
				// to 25; null values print as nothing after "=".
				log.debug(String.format("%3d%8s%25s = %s",++n,"Field:",e.getKey(),e.getValue()==null?"":e.getValue()));
			}
		} 
    	catch (Exception e) 
    	{
			log.error(e.getMessage());
		}
    	
    }
    
    public static void printfDataContainer(DataContainer dataContainer,Object currentObject,Class<?> clazz,String interfaceKey,String method)
    {
    	if (!log.isDebugEnabled()) return;
    	
    	log.debug(String.format("===================================Begin Class:%s",  clazz.getSimpleName()));
    	// This line runs outside the try, so currentObject must be non-null or a
    	// NullPointerException leaves the method.
    	log.debug(String.format("%11s%s", "Object:",currentObject.toString()));
    	log.debug(String.format("%11s%s.%s", "Interface:",interfaceKey,method));
		log.debug(String.format("%11s%20s DataContainer:%s", "Class name:", clazz.getSimpleName(),BusinessObjectsSerializer.serialize(dataContainer.getProperties())));

		try
		{
			log.debug(String.format("===================================End   Class:%s", clazz.getSimpleName()));
		}
		catch (Exception e) 
		{
			log.error("printfDataContainer Exception ",e);		
		}
    }
    
 
    @SuppressWarnings("rawtypes")
	public static void printfDataContainerProperties(DataContainer dataContainer)
    {
			// There is no debug-level guard here, so the loop always runs, though log4j drops the
			// lines when debug is off.
			int n=0;
			
			for(Iterator i = dataContainer.getProperties().entrySet().iterator(); i.hasNext();)
			{
				Map.Entry e = (Map.Entry)i.next();
				log.debug(String.format("%3d%8s%25s = %s",++n,"Field:",e.getKey(),e.getValue()==null?"":e.getValue()));
			}
    }
    
    public static void printObject(Object obj)
    {
    	if (!log.isDebugEnabled()) return;
    	
    	// add returns false when this exact instance is already being printed higher up on this
    	// thread, so in A -> B -> A the inner A is skipped.
    	if (obj==null || !printing.get().add(obj)) return;
    	
    	try 
    	{
    		
			// The exact class name is compared, so only a plain ArrayList is expanded element by
			// element, with no Begin/End banner of its own.
			if ("java.util.ArrayList".equals(obj.getClass().getName()))
			{
				printListObject(obj);
				return;
			}

			
			log.debug(String.format("===================================Begin Object:%s",  obj.getClass().getSimpleName()));
    		log.debug(String.format("%11s%s", "Object:",obj.toString()));
    		Class<?> currentClazz = obj.getClass();
    		
        	// The loop climbs through getSuperclass until it passes Object, so fields inherited
        	// from each ancestor are listed under that ancestor's name.
        	while(currentClazz != null)
        	{
        		log.debug(String.format("%11s%s", "Class name:",currentClazz.getName()));
        		
        		// simple value types are not broken down into their fields
        		switch(currentClazz.getName())
        		{
	        		case "java.lang.String":
	        		case "java.lang.Long":
	        		case "java.sql.Timestamp":
	        		case "java.sql.Date":
	        			break;
	        		default:
	        			printObjectData(obj,currentClazz);
	        			break;
        		}
        		currentClazz =  currentClazz.getSuperclass();
        		
        	}
        	
        	log.debug(String.format("===================================End   Object:%s",  obj.getClass().getSimpleName()));
        	
		} 
    	catch (Exception e) 
		{
			log.error(e.getMessage());
		}
    	finally
    	{
    		// Removing in finally clears only the current path, so an object reached twice through
    		// separate branches is printed both times.
    		printing.get().remove(obj);
    	}
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void printObjectData(Object obj,Class objClass)
    {
    	try
    	{
        	int n=0;
    		for (Field field : objClass.getDeclaredFields())
    		{
    			
    			try
    			{
	    			if ("serialVersionUID".equals(field.getName())) continue;
	    			
					// The declaring class is passed along with the field name because the loop
					// covers one class level at a time.
					Object fieldValue = ReflectUtil.getFieldValue(obj, objClass, field.getName());
					log.debug(String.format("%3d%8s%25s = %s",++n,"Field:",field.getName(),fieldValue==null?"":fieldValue));

					if (null!=fieldValue)
					{
						if ("java.util.ArrayList".equals(fieldValue.getClass().getName()))
	            		{
	            			printListObject(fieldValue);
	            		}
						
						
						// The test uses the field's declared type, not the runtime class of its
						// value, so a com.ai.bss object held in an Object field is not expanded.
						if (field.getType().getName().contains("com.ai.bss"))
						{	
							log.debug(String.format("-----------------------------------Begin Member Belongs to:%s",  obj.getClass().getSimpleName()));
							printObject(fieldValue);
							log.debug(String.format("-----------------------------------End   Member Belongs to:%s",  obj.getClass().getSimpleName()));
						}
						
					}
				} 
    			catch (Exception e) 
				{
					// Catching per field lets the remaining fields still be logged when one read
					// fails.
					log.error(e.getMessage());
				}
    			
            }
    		
		} 
    	catch (Exception e) 
		{
			log.error(e.getMessage());
		}
    }
    
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void printListObject(Object obj)
    {
    	List<Object> listObject = (List<Object>)obj;
    	for (Object value:listObject)
    	{
    		printObject(value);
    	}
    }
    
    public static synchronized Long generateID()
    {
        // Math.random() * 900000000 truncates to 0 through 899999999, and adding 100000000 gives
        // 100000000 through 999999999, always nine digits.
        int n = (int) (Math.random() * 900000000) + 100000000;
        return (long)n;
    };
   
    
}
