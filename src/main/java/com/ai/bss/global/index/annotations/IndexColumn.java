/*
 * Field annotation describing how a field enters a global index: column name, format, prefix and
 * length of its row-key segment, and whether other objects' indexes use it.
 */
package com.ai.bss.global.index.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IndexColumn {
    String columnName() default "";

    String columnFormat() default "";

    boolean isUsedForIndexOfOtherObject() default false;

    String prefix() default "";

    int length() default 0;
}
