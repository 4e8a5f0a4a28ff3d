/*
 * Reflection helpers for entity fields. setFieldValue writes a value after converting it by the
 * field's declared type, and getFieldValue reads either the field directly or through its getter,
 * found with ReflectRequestUtil's method cache. The name helpers turn a field name into getter and
 * setter names.
 */
package com.ai.bss.utils;

import com.ai.bss.infrastructrue.datatype.TimestampUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class ReflectUtil {

    private static Logger log = Logger.getLogger(ReflectUtil.class);

	public static <T> T accessible(T accessible) {
		return null;
	}

	/**
	 * 为对象的field赋值
	 * @param object  对象
	 * @param field  字段
	 * @param value  值
	 * @throws Exception  异常
	 */
    public static void setFieldValue(Object object, Field field, Object value) throws Exception{
        // A null object or field is ignored without notice.
        if(null==object||null==field){return;}
        switch(field.getType().getName()){
            // Example: the value "42" or Integer 42 becomes 42L. A null value leaves the field
            // unchanged, as in the Timestamp case; only the boxed Long type matches here, and a
            // primitive long falls to default.
            case "java.lang.Long":{
                if(null!=value){
                    field.setAccessible(true);
                    field.set(object,Long.parseLong(value.toString()));
                }
                break;
            }
            case "java.lang.String":{
                field.setAccessible(true);
                // Unlike the other cases, a null value is written and clears the field.
                field.set(object, null==value?null:value.toString());
                break;
            }
            case "java.sql.Timestamp":{
                if(null!=value){
                    field.setAccessible(true);
                    // The text form of the value is converted by TimestampUtil.
                    field.set(object, TimestampUtil.dateTimeStringToTimestamp(value.toString()));
                }
                break;
            }
            default:{
                field.setAccessible(true);
                field.set(object, value);
                break;
            }
        }
    }
    
    public static Object getFieldValue(Object object,Class clazz,String fieldName) throws Exception
    {
        // Example: "userId" looks up "getUserId"; the getter must be a no-argument method declared
        // on clazz itself.
        Method method = ReflectRequestUtil.getCachedMethod(clazz,getGetMethodName(fieldName));
        return method.invoke(object);
    }

    public static Object getFieldValue(Object object,Field field) throws Exception{
        field.setAccessible(true);
        return field.get(object);
    }

    private static String getMethodName(String fieldName) throws Exception{
        byte[] items = fieldName.getBytes();
        // Only the first byte is upper-cased, so "name" gives "Name"; an empty field name throws
        // ArrayIndexOutOfBoundsException.
        items[0] = (byte)Character.toUpperCase((char)items[0]);
        return new String(items);
    }

    public static String getGetMethodName(String fieldName) throws Exception{
        return "get"+getMethodName(fieldName);
    }

    public static String getSetMethodName(String fieldName) throws Exception{
        return "set"+getMethodName(fieldName);
    }
}
