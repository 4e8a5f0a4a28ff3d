/*
 * Fills the common status, date, operator and region fields of an AbstractDTO, writing only fields
 * that are still null or empty. Both fill variants follow the same order: default the status, read
 * the current system date through DateUtil, read the session user, then copy dates and user
 * attributes into empty fields. The two-argument variant limits most of these defaults to CREATE.
 * Only status, opId/orgId and doneDate are defaulted for any action.
 */
package com.ai.bss.dao;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.bss.dto.AbstractDTO;
import com.ai.bss.infrastructrue.datatype.TimestampUtil;
import com.asiainfo.busiframe.util.DateUtil;

import java.text.ParseException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TechnicalCommonData {
    private static Logger log = Logger.getLogger(TechnicalCommonData.class);

    /**
     * Applies every default whatever the operation. String fields count as empty per commons-lang
     * StringUtils.isEmpty (null or "").
     */
    public static void fill(AbstractDTO qdto){

		/*1-有效 0-无效*/
        if(StringUtils.isEmpty(qdto.getDataStatus())){
            qdto.setDataStatus("1");
        }

        // get database system date
        String now =  null;
        try {
            // If reading the system date throws, the error is only logged and now stays null. The
            // date fields below are then converted from null, and any ParseException from a
            // conversion is likewise only logged.
            now = DateUtil.getDefaultSysDate().toString();
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        /*validDate */
        if(qdto.getValidDate() == null){
            try {
                qdto.setValidDate(TimestampUtil.dateToTimestamp(TimestampUtil.dateTimeStringToDate(now)));
            } catch (ParseException e) {
                log.error(e.getMessage());
            }
        }
        /*expireDate */
        if(qdto.getExpireDate() == null){
            try {
                // Expiry defaults to a fixed far-future timestamp, parsed from text on each call.
                qdto.setExpireDate(TimestampUtil.dateToTimestamp(TimestampUtil.dateTimeStringToDate("2099-12-31 23:59:59.000")));
            } catch (ParseException e) {
                log.error(e.getMessage());
            }
        }

        //员工代码
        UserInfoInterface userinfo = SessionManager.getUser();
        String opId = null;
        String orgId = null;
        String county = null;
        String district = null;
        String regionId = null;
        // With no session user, all five values stay null. String.valueOf turns an attribute for
        // which get returns null into the text "null", which counts as non-empty.
        if (userinfo != null) {
            opId = userinfo.getID() + "";
            orgId = userinfo.getOrgId() + "";
            county=String.valueOf(userinfo.get("MGMT_COUNTY"));
            district=String.valueOf(userinfo.get("MGMT_DISTRICT"));
            regionId=String.valueOf(userinfo.get("REGION_ID"));
        }

        /*公共部份 opId,orgId*/
        if (StringUtils.isEmpty(qdto.getOpId())) {
            // opId and orgId are set as a pair, gated only on opId. An existing orgId is
            // overwritten whenever opId is empty, possibly with null.
            qdto.setOpId(opId);
            qdto.setOrgId(orgId);
        }
        /*createDate */
        if(qdto.getCreateDate() == null){
            try {
                qdto.setCreateDate(TimestampUtil.dateToTimestamp(TimestampUtil.dateTimeStringToDate(now)));
            } catch (ParseException e) {
                log.error(e.getMessage());
            }
        }
        /*doneDate*/
        if(qdto.getDoneDate() == null){
            try {
                qdto.setDoneDate(TimestampUtil.dateToTimestamp(TimestampUtil.dateTimeStringToDate(now)));
            } catch (ParseException e) {
                log.error(e.getMessage());
            }
        }
        /*createOpId,createOrgId*/
        if(StringUtils.isEmpty(qdto.getCreateOpId())){
            qdto.setCreateOpId(opId);
        }
        if(StringUtils.isEmpty(qdto.getCreateOrgId())){
            qdto.setCreateOrgId(orgId);
        }
        /*regionId*/
        if(StringUtils.isEmpty(qdto.getRegionId())){
            // Falls back to "0" only when there is no session user. A user without REGION_ID
            // yields the text "null" instead.
            qdto.setRegionId(null == regionId ? "0" : regionId);
        }
        /*mgmt_county,mgmt_district*/
        if(StringUtils.isEmpty(qdto.getMgmtCounty())){
            qdto.setMgmtCounty(county);
        }
        if(StringUtils.isEmpty(qdto.getMgmtDistrict())){
            qdto.setMgmtDistrict(district);
        }
    }

    /**
     * 按CRUD操作类型为公共字段赋值
     *
     * @param qdto
     */
    public static void fill(AbstractDTO qdto, CRUDAction crudAction) {

		/*1-有效 0-无效*/
        if (StringUtils.isEmpty(qdto.getDataStatus())) {
            // Status, opId/orgId and doneDate are defaulted for any action, including a null one.
            // Every other default below is guarded by CRUDAction.CREATE.equals, which is false for
            // null, so those fields stay empty on UPDATE, DELETE or a null action.
            qdto.setDataStatus("1");
        }

        // get database system date
        String now = null;
        try {
            now = DateUtil.getDefaultSysDate().toString();
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        /*validDate */
        if (qdto.getValidDate() == null) {
            try {
                // 新增时才赋值
                if (CRUDAction.CREATE.equals(crudAction)) {
                    // On any action other than CREATE, an empty validDate stays null, but now has
                    // still been read above.
                    qdto.setValidDate(TimestampUtil.dateToTimestamp(TimestampUtil.dateTimeStringToDate(now)));
                }
            } catch (ParseException e) {
                log.error(e.getMessage());
            }
        }
        /*expireDate */
        if (qdto.getExpireDate() == null) {
            try {
                // 新增时才赋值
                if (CRUDAction.CREATE.equals(crudAction)) {
                    qdto.setExpireDate(TimestampUtil.dateToTimestamp(TimestampUtil.dateTimeStringToDate("2099-12-31 23:59:59.000")));
                }
            } catch (ParseException e) {
                log.error(e.getMessage());
            }
        }

        //员工代码
        UserInfoInterface userinfo = SessionManager.getUser();
        String opId = null;
        String orgId = null;
        String county = null;
        String district = null;
        String regionId = null;
        if (userinfo != null) {
            opId = userinfo.getID() + "";
            orgId = userinfo.getOrgId() + "";
            county = String.valueOf(userinfo.get("MGMT_COUNTY"));
            district = String.valueOf(userinfo.get("MGMT_DISTRICT"));
            regionId = String.valueOf(userinfo.get("REGION_ID"));
        }

        /*公共部份 opId,orgId*/
        if (StringUtils.isEmpty(qdto.getOpId())) {
            qdto.setOpId(opId);
            qdto.setOrgId(orgId);
        }
        /*createDate */

        if (qdto.getCreateDate() == null) {
            try {
                // 新增时才赋值
                if (CRUDAction.CREATE.equals(crudAction)) {
                    qdto.setCreateDate(TimestampUtil.dateToTimestamp(TimestampUtil.dateTimeStringToDate(now)));
                }
            } catch (ParseException e) {
                log.error(e.getMessage());
            }
        }

        /*doneDate*/
        if (qdto.getDoneDate() == null) {
            try {
                // 任何操作下都赋值
                qdto.setDoneDate(TimestampUtil.dateToTimestamp(TimestampUtil.dateTimeStringToDate(now)));
            } catch (ParseException e) {
                log.error(e.getMessage());
            }
        }

        /*createOpId,createOrgId*/
        if (StringUtils.isEmpty(qdto.getCreateOpId()) && CRUDAction.CREATE.equals(crudAction)) {
            qdto.setCreateOpId(opId);
        }
        if (StringUtils.isEmpty(qdto.getCreateOrgId()) && CRUDAction.CREATE.equals(crudAction)) {
            qdto.setCreateOrgId(orgId);
        }
        /*regionId*/
        if (StringUtils.isEmpty(qdto.getRegionId()) && CRUDAction.CREATE.equals(crudAction)) {
            // Unlike the one-argument fill, there is no "0" fallback here: without a session user,
            // regionId is set to null.
            qdto.setRegionId(regionId);
        }
        /*mgmt_county,mgmt_district*/
        if (StringUtils.isEmpty(qdto.getMgmtCounty()) && CRUDAction.CREATE.equals(crudAction)) {
            qdto.setMgmtCounty(county);
        }
        if (StringUtils.isEmpty(qdto.getMgmtDistrict()) && CRUDAction.CREATE.equals(crudAction)) {
            qdto.setMgmtDistrict(district);
        }
    }
}
