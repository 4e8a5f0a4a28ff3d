/*
 * Holds a shared date-time pattern with seconds precision and 24-hour hours.
 */
package com.ai.bss.query.util.ivalue;

public class CicConst {

    public static final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";

}
