/*
 * Holds the audit, validity and ownership columns that DTOs share. Each field maps to its column
 * through EDDLColumn, and EDDLAbstract marks the class itself. Subclasses inherit the fields with
 * plain getters and setters, which store and return values without checks or defaults.
 */
package com.ai.bss.dto;

import com.ai.bss.jpa.annotations.EDDLAbstract;
import com.ai.bss.jpa.annotations.EDDLColumn;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Base of the DTOs: the common columns every table carries, filled by TechnicalCommonData.
 */
@EDDLAbstract
public abstract class AbstractDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The annotation's name is the column the field maps to, for example dataStatus to
     * DATA_STATUS.
     */
    @EDDLColumn(name = "DATA_STATUS")
    private String dataStatus;
    /**
     * VALID_DATE and EXPIRE_DATE are held as java.sql.Timestamp, like every date column here.
     */
    @EDDLColumn(name = "VALID_DATE")
    private Timestamp validDate;
    @EDDLColumn(name = "EXPIRE_DATE")
    private Timestamp expireDate;
    /**
     * CREATE_DATE, CREATE_OP_ID and CREATE_ORG_ID: the ids are kept as strings, the date as a
     * Timestamp.
     */
    @EDDLColumn(name = "CREATE_DATE")
    private Timestamp createDate;
    @EDDLColumn(name = "CREATE_OP_ID")
    private String createOpId;
    @EDDLColumn(name = "CREATE_ORG_ID")
    private String createOrgId;
    @EDDLColumn(name = "OP_ID")
    private String opId;
    @EDDLColumn(name = "ORG_ID")
    private String orgId;
    /**
     * DONE_DATE is the column SqlGenerator.generateSqlSelectDoneDate reads back by primary key.
     */
    @EDDLColumn(name = "DONE_DATE")
    private Timestamp doneDate;
    /**
     * REGION_ID, MGMT_COUNTY and MGMT_DISTRICT are plain strings that nothing here checks or
     * formats.
     */
    @EDDLColumn(name = "REGION_ID")
    private String regionId;
    @EDDLColumn(name = "MGMT_COUNTY")
    private String mgmtCounty;
    @EDDLColumn(name = "MGMT_DISTRICT")
    private String mgmtDistrict;

    public String getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }

    /**
     * Getters return the stored Timestamp itself. A Timestamp is mutable, so a caller that changes
     * a returned value changes this DTO.
     */
    public Timestamp getValidDate() {
        return validDate;
    }

    public void setValidDate(Timestamp validDate) {
        this.validDate = validDate;
    }

    public Timestamp getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Timestamp expireDate) {
        this.expireDate = expireDate;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public String getCreateOpId() {
        return createOpId;
    }

    public void setCreateOpId(String createOpId) {
        this.createOpId = createOpId;
    }

    public String getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(String createOrgId) {
        this.createOrgId = createOrgId;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Timestamp getDoneDate() {
        return doneDate;
    }

    public void setDoneDate(Timestamp doneDate) {
        this.doneDate = doneDate;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getMgmtCounty() {
        return mgmtCounty;
    }

    public void setMgmtCounty(String mgmtCounty) {
        this.mgmtCounty = mgmtCounty;
    }

    public String getMgmtDistrict() {
        return mgmtDistrict;
    }

    public void setMgmtDistrict(String mgmtDistrict) {
        this.mgmtDistrict = mgmtDistrict;
    }
}
