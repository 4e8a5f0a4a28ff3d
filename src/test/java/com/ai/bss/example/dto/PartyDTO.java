/*
 * Maps a PARTY row and its contacts through the EDDL annotations, and declares a global index over
 * name and key. PARTY_ID is both the generated primary key and the sharding key, and contacts are
 * persisted with the party as its members.
 */
package com.ai.bss.example.dto;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.bss.dto.AbstractDTO;
import com.ai.bss.global.index.annotations.GlobalIndex;
import com.ai.bss.global.index.annotations.Index;
import com.ai.bss.global.index.annotations.IndexColumn;
import com.ai.bss.jpa.annotations.EDDLAction;
import com.ai.bss.jpa.annotations.EDDLColumn;
import com.ai.bss.jpa.annotations.EDDLDAOInterface;
import com.ai.bss.jpa.annotations.EDDLMembers;

import java.util.ArrayList;
import java.util.List;

@EDDLDAOInterface(name = "com.ai.bss.example.dao.interfaces.IPartyDAO", load = "load", sharding = "partyid")
@GlobalIndex(indexes = @Index(name = "party_index", columnNames = {"PARTY_NAME", "PARTY_ID"}, uniqueColumnName = "PARTY_ID"))
public class PartyDTO extends AbstractDTO {
    @EDDLAction(create = "create", update = "update", delete = "delete")
    private CRUDAction action;
    // Null on create until persist fills it from IPartyDAO's getNewId.
    @EDDLColumn(name = "PARTY_ID", primaryKey = "PARTY_ID", keyGenerator = "getNewId", isShardingKey = true)
    @IndexColumn(columnName = "PARTY_ID", prefix = "P", length = 6)
    private Long partyId;
    @EDDLColumn(name = "PARTY_NAME")
    @IndexColumn(columnName = "PARTY_NAME", prefix = "N")
    private String partyName;
    // Members persisted with the party; the list starts empty, not null, so contacts can be added
    // right away.
    @EDDLMembers
    private List<PartyContactDTO> contacts = new ArrayList<PartyContactDTO>();

    public CRUDAction getAction() {
        return action;
    }

    public void setAction(CRUDAction action) {
        this.action = action;
    }

    public Long getPartyId() {
        return partyId;
    }

    public void setPartyId(Long partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public List<PartyContactDTO> getContacts() {
        return contacts;
    }

    public void setContacts(List<PartyContactDTO> contacts) {
        this.contacts = contacts;
    }
}
