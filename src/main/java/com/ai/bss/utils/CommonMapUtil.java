/*
 * Builds a query option map with a paging flag and a data state entry.
 */
package com.ai.bss.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于构建Map的通用方法类
 */
public class CommonMapUtil {

    public static Map getEffPageMap(String pageFlag, String effFlag) throws Exception {
        Map ret = new HashMap();
        if( "1".equals(pageFlag) ){
            // PAGIN_FLAG is true only for pageFlag "1"; null or any other value gives false.
            ret.put("PAGIN_FLAG",true);
        }else{
            ret.put("PAGIN_FLAG",false);
        }
        // DATA_STATE keeps the string DATA_STATUS unless effFlag is "0", which replaces it with
        // false.
        ret.put("DATA_STATE", "DATA_STATUS");
        if( "0".equals(effFlag) ){
            ret.put("DATA_STATE",false);
        }
        return ret;
    }


}
