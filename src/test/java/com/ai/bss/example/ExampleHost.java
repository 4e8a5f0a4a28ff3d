/*
 * Boots the application and loads schema.sql on the first call only. Every call then signs in a
 * user with id 7, org 8 and session attributes such as REGION_ID 571 and TRACE_ID.
 */
package com.ai.bss.example;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.bss.utils.AppConfig;

import java.util.Map;

/**
 * The host's part: starts the application, creates the caller's tables and signs a user in.
 */
public class ExampleHost {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            AppConfig.main(new String[0]);
            // Runs on the session's own connection, so the tables exist where the DAOs later read
            // and write.
            ServiceManager.getSession().getConnection().createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            started = true;
        }
        Map<String, Object> attributes = Map.of("REGION_ID", "571", "MGMT_COUNTY", "10", "MGMT_DISTRICT", "20", "TRACE_ID", "trace-1");
        SessionManager.setUser(new UserInfoInterface() {
            public long getID() {
                return 7L;
            }

            public long getOrgId() {
                return 8L;
            }

            public Object get(String key) {
                return attributes.get(key);
            }
        });
    }
}
