package com.ai.appframe2.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host framework's ServiceFactory (stubs/, not the real framework). The
 * implementation of an interface x.interfaces.IFoo is the class x.impl.FooImpl; a class is its own
 * implementation. One instance per class.
 */
public class ServiceFactory {
    private static final Map<Class, Object> SERVICES = new ConcurrentHashMap<Class, Object>();

    public static Object getService(Class clazz) {
        return SERVICES.computeIfAbsent(clazz, c -> {
            try {
                String name = c.getName();
                if (c.isInterface()) {
                    int i = name.lastIndexOf(".interfaces.I");
                    name = name.substring(0, i) + ".impl." + name.substring(i + ".interfaces.I".length()) + "Impl";
                }
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("No service for " + c.getName(), e);
            }
        });
    }
}
