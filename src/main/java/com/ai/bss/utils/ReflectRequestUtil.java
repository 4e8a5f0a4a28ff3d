/*
 * Speeds up reflective calls by caching loaded classes, target instances and Method lookups in
 * static concurrent maps keyed by strings. Callers either register an object and method first
 * (cacheObject, cacheMethod) and then call execute with the same strings, or use getService,
 * getMethod and cacheExecute, which fill the caches on first use. Methods are keyed as
 * "class_method", as "class_method_[parameter types]" or, for cacheMethod(Class, String), by the
 * bare method name. Each lookup must use the scheme its entry was stored with, and entries are
 * never removed.
 */
package com.ai.bss.utils;

import com.ai.appframe2.service.ServiceFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ReflectRequestUtil {
    private static Logger log = Logger.getLogger(ReflectRequestUtil.class);

    /**
     * Maps a class name to its loaded Class; shared by getClassForName, getService and
     * cacheExecute.
     */
    private static Map<String, Class> clazzMap = new ConcurrentHashMap<String, Class>();
    /**
     * Maps a class name or registered key to a target instance. getService fills it from
     * ServiceFactory and cacheExecute by calling the no-argument constructor, so whichever runs
     * first for a name decides the instance both return.
     */
    private static Map<String, Object> objectMap = new ConcurrentHashMap<String, Object>();
    /**
     * Method cache that holds all three key schemes side by side.
     */
    private static Map<String, Method> methodMap = new ConcurrentHashMap<String, Method>();
    private static Map<String, Method> methodCacheMap = new ConcurrentHashMap<String, Method>();
    private static Map<String, Class> clazzCacheMap = new ConcurrentHashMap<String, Class>();
    private static Map<String, Field[]> fieldCacheMap = new ConcurrentHashMap<String,Field[]>();
    
    public final static Map<String, Map<String, String>> typeMap = new ConcurrentHashMap<>();

    // 新的缓存方法的map的key的规则：类全名+"_"+方法名，例如类com.ai.Test、方法getId,这里是com.ai.Test_getId
    public static Method getCachedMethod(Class clazz,String methodName)throws Exception{
        String mapKey = combineMethodMapKey(clazz.getName(),methodName);
        Method method = methodCacheMap.get(mapKey);
        if(method == null){
            // getDeclaredMethod finds only a no-argument method declared on clazz itself, not an
            // inherited one, and throws NoSuchMethodException otherwise.
            method = clazz.getDeclaredMethod(methodName);
            methodCacheMap.put(mapKey,method);
        }
        
        return method;
    }
    
    public static Class getCachedClass(Object object){
        // Keyed by class name, so a cached entry is returned for any object whose class has that
        // name.
        Class clazz = clazzCacheMap.get(object.getClass().getName());
        if(clazz == null){
            clazz = object.getClass();
            clazzCacheMap.put(object.getClass().getName(),clazz);
        }
        
        return clazz;
    }

    public static Field[] getCachedFieldsOfClass(Class clazz){
        Field[] fields = fieldCacheMap.get(clazz.getName());
        if(fields ==null){
            // getDeclaredFields leaves out inherited fields.
            fields = clazz.getDeclaredFields();
        }

        return fields;
    }

    public static void cacheObject(String daoInterface, Object object) {
        objectMap.put(daoInterface, object);
    }

    public static void cacheMethod(Class clazz, String methodName) throws Exception {
        // Finds public no-argument methods only, inherited ones included; the method is stored
        // under its bare name and read by execute(Object, String, Object[]).
        Method m = clazz.getMethod(methodName);
        methodMap.put(methodName, m);
    }

    public static void cacheMethod(String interfaceKey, Object object, String methodName, Class[] cs) throws Exception {
        // Stored as "<interfaceKey>_<methodName>", the key that execute(String, String, Object[])
        // builds, so overloads with one name overwrite each other here.
        Method m = object.getClass().getMethod(methodName, cs);
        methodMap.put(interfaceKey + "_" + methodName, m);
    }

    public static Object execute(String className, String method, Object[] os) throws Exception {
        // Needs cacheObject and cacheMethod with the same className first; with no cached method,
        // m is null and invoke throws NullPointerException.
        Object obj = objectMap.get(className);
        Method m = methodMap.get(combineMethodMapKey(className,method));
        return m.invoke(obj, os);
    }

    public static Object execute(String clazzName, String methodName, Object[] os, Class[] cs) throws Exception {
        Object object = getService(clazzName);
        Method method = getMethod(object, clazzName, methodName, cs);
        return method.invoke(object, os);
    }

    public static Method getMethod(Object object, String clazzName, String methodName, Class[] cs) throws Exception {
        // Example: clazzName "a.Svc", method "find" and cs {String.class} give "a.Svc_find_[class
        // java.lang.String]", so overloads get separate entries. The method is looked up on the
        // object's runtime class but cached under clazzName.
        String methodMapKey = combineMethodMapKey(clazzName, methodName, cs);
        Method method = methodMap.get(methodMapKey);
        if (method == null) {
            method = object.getClass().getMethod(methodName, cs);
            methodMap.put(methodMapKey, method);
        }
        return method;
    }

    public static Object execute(Object object, String methodName, Object[] os) throws Exception {
        Method m = methodMap.get(methodName);
        return m.invoke(object, os);
    }

    public static Object cacheExecute(Object object,String methodName)throws Exception{
        // Looks up a public no-argument method of the object's runtime class and caches it as
        // "<class>_<method>".
        Method m = methodMap.get(combineMethodMapKey(object.getClass().getName(),methodName));
        if(m == null){
            m = object.getClass().getMethod(methodName);
            methodMap.put(combineMethodMapKey(object.getClass().getName(),methodName),m);
        }
        return m.invoke(object);
    }
    
    private static String combineMethodMapKey(String className,String methodName){
        return className + "_" + methodName;
    }

    private static String combineMethodMapKey(String className, String methodName,Class[] cs){
        return className + "_" + methodName + "_" + Arrays.toString(cs);
    }
    
    public static Class<?> getClassForName(String className) throws ClassNotFoundException{
        Class clazz = clazzMap.get(className);
        if(clazz == null){
            // Class.forName loads the class with this class's loader and initialises it.
            clazz = Class.forName(className);
            clazzMap.put(className,clazz);
        }
        
        return clazz;
    }
    
    public static Object cacheExecute(String clazz, String methodName, Object[] os, Class[] cs) throws Exception {
        Method m = methodMap.get(combineMethodMapKey(clazz, methodName, cs));
        Object obj = objectMap.get(clazz);
        // Reflection runs only when either cache misses; newInstance needs an accessible
        // no-argument constructor.
        if (m == null || obj == null) {
            Class cl = clazzMap.get(clazz);
            if (cl == null) {
                cl = Class.forName(clazz);
                clazzMap.put(clazz, cl);
            }

            if (obj == null) {
                obj = cl.newInstance();
                objectMap.put(clazz, obj);
            }

            if (m == null) {
                m = cl.getMethod(methodName, cs);
                methodMap.put(combineMethodMapKey(clazz, methodName, cs), m);
            }
        }

        return m.invoke(obj, os);
    }

    public static Object getService(String clazzName) throws ClassNotFoundException {
        Object object = objectMap.get(clazzName);
        if (object == null) {
            Class<?> clazz = clazzMap.get(clazzName);
            if (clazz == null) {
                clazz = Class.forName(clazzName);
                clazzMap.put(clazzName, clazz);
            }
            // 应该使用ServiceFactory.getService去获取服务
            object = ServiceFactory.getService(clazz);
            objectMap.put(clazzName, object);
        }

        return object;
    }
}
