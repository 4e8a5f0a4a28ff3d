/*
 * PARTY_CONTACT's bean, reusing the PARTY rules for _DATE columns and unlisted names.
 */
package com.ai.bss.example.bo;

import java.util.Map;

public class BOPartyContactBean extends BOPartyBean {

    public BOPartyContactBean() {
        super("PARTY_CONTACT", Map.of("CONTACT_ID", "Long", "PARTY_ID", "Long", "CONTACT_VALUE", "String"));
    }
}
