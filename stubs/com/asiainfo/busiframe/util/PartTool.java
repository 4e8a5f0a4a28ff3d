package com.asiainfo.busiframe.util;

import com.ai.appframe2.bo.DataContainer;

import java.util.Map;

/**
 * Stand-in for the host framework's PartTool (stubs/, not the real framework): a new BO bean of
 * the given class holding the container's values as changed values.
 */
public class PartTool {
    public static <T extends DataContainer> T toBoForAdd(DataContainer dataContainer, Class<T> beanClass) throws Exception {
        T bean = beanClass.getDeclaredConstructor().newInstance();
        for (Object object : dataContainer.getProperties().entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            bean.set((String) entry.getKey(), entry.getValue());
        }
        return bean;
    }
}
