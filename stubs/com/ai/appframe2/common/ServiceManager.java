package com.ai.appframe2.common;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for the host framework's ServiceManager (stubs/, not the real framework). Each thread's
 * session holds one H2 connection to the URL set by appframe.db.url in application.properties. As
 * in the host, the session owns it: a caller's close() leaves it open.
 */
public class ServiceManager {
    private static final Properties SETTINGS = new Properties();
    private static final ThreadLocal<Session> SESSION = ThreadLocal.withInitial(Session::new);

    static {
        try (InputStream in = ServiceManager.class.getResourceAsStream("/application.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getSetting(String key) {
        return SETTINGS.getProperty(key);
    }

    public static Session getSession() {
        return SESSION.get();
    }

    public static class Session {
        private Connection connection;

        public Connection getConnection() throws SQLException {
            if (null == connection) {
                Connection target = DriverManager.getConnection(getSetting("appframe.db.url"));
                connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] {Connection.class}, (proxy, method, args) -> {
                    if ("close".equals(method.getName())) {
                        return null;
                    }
                    try {
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
            }
            return connection;
        }
    }
}
