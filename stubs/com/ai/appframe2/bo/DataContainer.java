package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;

import java.util.HashMap;

/**
 * Stand-in for the host framework's DataContainer (stubs/, not the real framework). It keeps the
 * original values (initProperty, initPropertyOld) apart from the changed ones (set); get and
 * getProperties see the changed value over the original. BO beans subclass it and answer
 * fetchTableName and getPropertyType.
 */
public class DataContainer implements DataContainerInterface {
    private final HashMap<String, Object> oldProperties = new HashMap<String, Object>();
    private final HashMap<String, Object> newProperties = new HashMap<String, Object>();

    @Override
    public void set(String name, Object value) {
        newProperties.put(name, value);
    }

    public void initProperty(String name, Object value) {
        oldProperties.put(name, value);
    }

    public void initPropertyOld(String name, Object value) throws AIException {
        oldProperties.put(name, value);
    }

    @Override
    public Object get(String name) {
        return newProperties.containsKey(name) ? newProperties.get(name) : oldProperties.get(name);
    }

    public String getAsString(String name) {
        Object value = get(name);
        return null == value ? null : value.toString();
    }

    public HashMap getProperties() {
        HashMap<String, Object> properties = new HashMap<String, Object>(oldProperties);
        properties.putAll(newProperties);
        return properties;
    }

    public HashMap getNewProperties() {
        return newProperties;
    }

    public HashMap getOldProperties() {
        return oldProperties;
    }

    @Override
    public String fetchTableName() throws Exception {
        throw new AIException(getClass().getName() + " is no BO bean");
    }

    @Override
    public String getPropertyType(String name) throws Exception {
        throw new AIException(getClass().getName() + " is no BO bean");
    }
}
