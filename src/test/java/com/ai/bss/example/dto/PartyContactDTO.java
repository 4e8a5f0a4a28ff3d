/*
 * Maps a PARTY_CONTACT row through the EDDL annotations: which DAO interface loads it, which DAO
 * methods each action calls, and how fields map to columns. CONTACT_ID comes from the DAO's
 * getNewId, and the contact value is also a global index column.
 */
package com.ai.bss.example.dto;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.bss.dto.AbstractDTO;
import com.ai.bss.global.index.annotations.IndexColumn;
import com.ai.bss.jpa.annotations.EDDLAction;
import com.ai.bss.jpa.annotations.EDDLColumn;
import com.ai.bss.jpa.annotations.EDDLDAOInterface;

@EDDLDAOInterface(name = "com.ai.bss.example.dao.interfaces.IPartyContactDAO", load = "load", sharding = "partyid")
public class PartyContactDTO extends AbstractDTO {
    /**
     * The action decides which of create, update or delete is called on the DAO.
     */
    @EDDLAction(create = "create", update = "update", delete = "delete")
    private CRUDAction action;
    @EDDLColumn(name = "CONTACT_ID", primaryKey = "CONTACT_ID", keyGenerator = "getNewId")
    private Long contactId;
    /**
     * Foreign key to the parent party, which persist fills from the party's PARTY_ID, as
     * PersistTest checks.
     */
    @EDDLColumn(name = "PARTY_ID", foreignKey = "PARTY_ID")
    private Long partyId;
    @EDDLColumn(name = "CONTACT_VALUE")
    @IndexColumn(columnName = "CONTACT_VALUE", prefix = "C", length = 4)
    private String contactValue;

    public PartyContactDTO() {
    }

    /**
     * Leaves both keys null for persist to fill.
     */
    public PartyContactDTO(CRUDAction action, String contactValue) {
        this.action = action;
        this.contactValue = contactValue;
    }

    public CRUDAction getAction() {
        return action;
    }

    public void setAction(CRUDAction action) {
        this.action = action;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public Long getPartyId() {
        return partyId;
    }

    public void setPartyId(Long partyId) {
        this.partyId = partyId;
    }

    public String getContactValue() {
        return contactValue;
    }

    public void setContactValue(String contactValue) {
        this.contactValue = contactValue;
    }
}
