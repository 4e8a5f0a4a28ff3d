/*
 * Keeps a fixed list of common column names, such as validity dates, creator ids and region
 * fields, filled once by the static initializer, and lets callers test a name against it through
 * exist.
 */
package com.ai.bss.dao.constant;

import java.util.ArrayList;
import java.util.List;

public class IgnoreProperties {

    private static List<String> ignoreCommonProperties;

    static {
        appendCommonProperties();
    }

    private static void appendCommonProperties() {
        ignoreCommonProperties = new ArrayList<String>();
        ignoreCommonProperties.add("VALID_DATE");
        ignoreCommonProperties.add("EXPIRE_DATE");
        ignoreCommonProperties.add("CREATE_DATE");
        ignoreCommonProperties.add("CREATE_OP_ID");
        ignoreCommonProperties.add("CREATE_ORG_ID");
        ignoreCommonProperties.add("MGMT_DISTRICT");
        ignoreCommonProperties.add("MGMT_COUNTY");
        ignoreCommonProperties.add("REGION_ID");
    }

    /**
     * Matching is exact and case-sensitive, and null gives false.
     */
    public static Boolean exist(String commonProperty) {
        return ignoreCommonProperties.contains(commonProperty);
    }
}
