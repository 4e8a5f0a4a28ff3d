package com.ai.bss.jpa.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the DAO interface of a DTO, its BO bean (derived from the interface when empty), its load
 * method and its sharding type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EDDLDAOInterface {
    String name() default "";

    String beanName() default "";

    String load() default "";

    String sharding() default "";
}
