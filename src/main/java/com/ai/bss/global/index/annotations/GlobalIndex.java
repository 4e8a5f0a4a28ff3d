/*
 * Runtime-visible class annotation listing a type's global indexes; the default empty array
 * declares none.
 */
package com.ai.bss.global.index.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GlobalIndex {
    Index[] indexes() default {};
}
