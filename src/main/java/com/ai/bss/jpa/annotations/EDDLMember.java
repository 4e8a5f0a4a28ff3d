package com.ai.bss.jpa.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A single member DTO: columnName holds its key, taken from the key map by columnForeignKey.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EDDLMember {
    String columnName() default "";

    String columnForeignKey() default "";

    String shardingKey() default "";
}
