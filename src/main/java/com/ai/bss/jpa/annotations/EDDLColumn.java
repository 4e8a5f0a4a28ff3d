package com.ai.bss.jpa.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a DTO field to a table column. primaryKey, duplicateKey, foreignKey and dataFrom are key
 * names shared through the persist's key map.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EDDLColumn {
    String name() default "";

    String primaryKey() default "";

    String keyGenerator() default "";

    boolean isShardingKey() default false;

    String duplicateKey() default "";

    String foreignKey() default "";

    String dataFrom() default "";

    String defaultValue() default "";
}
