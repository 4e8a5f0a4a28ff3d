/*
 * Reads the current distributed transaction id by running select last_txc_xid() on the session
 * connection, then logs it at debug level with a caller-supplied hash code. The query runs only
 * when ServiceConfig.ALI_GTS_ENABLE is set.
 */
package com.ai.bss.utils;

import com.ai.appframe2.common.ServiceManager;
import com.ai.bss.config.ServiceConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class GTSUtil {
    private static Logger log = Logger.getLogger(GTSUtil.class);

    private void generateGTSId(int hashCode) throws SQLException {

        String gtsId = null;
        if (ServiceConfig.ALI_GTS_ENABLE) {
            ResultSet rs = null;
            PreparedStatement statement = null;
            try {
                // The connection belongs to the ServiceManager session, so only the result set and
                // statement are closed here.
                Connection conn = ServiceManager.getSession().getConnection();
                statement = conn.prepareStatement("select last_txc_xid()");
                rs = statement.executeQuery();

                // Only the first column of the first row is read; an empty result leaves gtsId
                // null and no debug line is written.
                if (rs.next())
                    gtsId = rs.getString(1);

            } catch (SQLException e) {
                // Query errors are logged and swallowed, while an SQLException from closing in
                // finally still propagates.
                log.error("GTSUtil.generateGTSId Exception:", e);
            } finally {
                if (rs != null) rs.close();
                if (statement != null) statement.close();
            }
        }

        if(log.isDebugEnabled() && gtsId != null)
            log.debug(String.format("Object Hash:%s GTSId: %s", hashCode, gtsId));
    }
}
