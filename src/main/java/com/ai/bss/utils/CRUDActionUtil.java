/*
 * Maps a numeric action code string to a CRUDAction.
 */
package com.ai.bss.utils;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;

public class CRUDActionUtil {

    public static CRUDAction changeToCRUDaction(String action) {
        CRUDAction crudAction;
        // "1", "2" and "3" give CREATE, UPDATE and DELETE; "4" and any other string fall to
        // DEFAULT, but a null action throws NullPointerException from the string switch.
        switch(action) {
            case "1":
                crudAction = CRUDAction.CREATE;
                break;
            case "2":
                crudAction = CRUDAction.UPDATE;
                break;
            case "3":
                crudAction = CRUDAction.DELETE;
                break;
            case "4":
            default:
                crudAction = CRUDAction.DEFAULT;
                break;
        }
        return crudAction;
    }

}
