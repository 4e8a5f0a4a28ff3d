/*
 * Copies a value into an appframe data struct only when the value is non-null, so a null never
 * overwrites an existing property.
 */
package com.ai.bss.query.util.ivalue;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataStructInterface;

public class DataContainerUtil {
    public static void updateProperty(DataStructInterface ivalue, String property, Object value)
            throws AIException {
        if (value!=null)
             ivalue.set(property, value);
    }
}
