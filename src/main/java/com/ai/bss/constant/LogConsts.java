/*
 * Message text for the null check on persisted business objects.
 */
package com.ai.bss.constant;

public class LogConsts {
    public static final String BUSINESS_OBJECT_IS_NULL = "业务对象为空";
}
