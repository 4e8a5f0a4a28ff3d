package com.ai.appframe2.complex.center;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.complex.center.interfaces.ICenter;

/**
 * Stand-in for the host framework's CenterFactory (stubs/, not the real framework). The ICenter of
 * a type is the class named by appframe.center.&lt;type&gt; in application.properties; the center
 * it gives is kept for the current thread.
 */
public class CenterFactory {
    private static final ThreadLocal<CenterInfo> CENTER_INFO = new ThreadLocal<CenterInfo>();

    public static void setCenterInfoByTypeAndValue(String type, String value) throws Exception {
        String centerClass = ServiceManager.getSetting("appframe.center." + type);
        if (null == centerClass) {
            throw new Exception("No center configured for type " + type);
        }
        ICenter center = (ICenter) Class.forName(centerClass).getDeclaredConstructor().newInstance();
        CENTER_INFO.set(center.getCenterByValue(value));
    }

    public static CenterInfo getCenterInfo() {
        return CENTER_INFO.get();
    }
}
