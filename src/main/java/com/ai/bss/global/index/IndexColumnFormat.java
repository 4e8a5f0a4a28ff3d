package com.ai.bss.global.index;

import com.ai.bss.infrastructrue.datatype.TimestampUtil;

/**
 * Formats index column values by column name: date columns (named *_DATE) are written in
 * CicConst.dateTimeFormat, others are kept as they are.
 */
public class IndexColumnFormat {

    public static String convert(String columnName, String value) {
        if (columnName.endsWith("_DATE")) {
            return TimestampUtil.timestampToDateTimeString2(TimestampUtil.dateTimeStringToTimestamp(value));
        }
        return value;
    }
}
