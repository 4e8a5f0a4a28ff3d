/*
 * Lets code outside Spring reach beans. Spring calls setApplicationContext when it creates this
 * component, and the context is kept in a static field that the static methods read. Those methods
 * work only after that call; before it the field is null.
 */
package com.ai.bss.infrastructrue.utils;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Holds the application context for code that is not a bean.
 */
@Component
public class SpringApplicationContext implements ApplicationContextAware {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /**
     * Requires the context to also be a BeanDefinitionRegistry, or the cast throws
     * ClassCastException. The bean is registered under the class's fully qualified name.
     */
    public static void registerBeanDefinition(Class<?> clazz) {
        ((BeanDefinitionRegistry) context).registerBeanDefinition(clazz.getName(), new RootBeanDefinition(clazz));
    }

    public static <T> T getBean(Class<T> clazz) {
        return context.getBean(clazz);
    }

    /**
     * Same as getBean; both throw when no single bean of that type exists.
     */
    public static <T> T getBeanByClass(Class<T> clazz) {
        return getBean(clazz);
    }
}
