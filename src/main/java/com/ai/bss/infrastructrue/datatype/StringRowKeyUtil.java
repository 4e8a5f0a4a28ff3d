package com.ai.bss.infrastructrue.datatype;

import org.apache.commons.lang.StringUtils;

/**
 * Row-key segments: a prefix before the value, and zeros behind it up to a length.
 */
public class StringRowKeyUtil {

    public static String addPrefix(String value, String prefix) {
        return prefix.concat(value);
    }

    public static String appendZerosBehind(String value, int length) {
        return StringUtils.rightPad(value, length, '0');
    }
}
