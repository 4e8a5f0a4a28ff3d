/*
 * Fully qualified class names matched against class hierarchies during persistence.
 */
package com.ai.bss.constant;

public class ClassConsts {
    public static final String JAVA_LANG_OBJECT = "java.lang.Object";
    public static final String ABSTRACT_DTO = "com.ai.bss.dto.AbstractDTO";
}
