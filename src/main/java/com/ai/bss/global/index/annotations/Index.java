/*
 * One entry of GlobalIndex: index name, indexed column names and the column identifying a
 * document.
 */
package com.ai.bss.global.index.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Index {
    String name() default "";

    String[] columnNames() default {};

    String uniqueColumnName() default "";
}
