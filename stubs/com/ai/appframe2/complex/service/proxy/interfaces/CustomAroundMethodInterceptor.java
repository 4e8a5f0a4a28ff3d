package com.ai.appframe2.complex.service.proxy.interfaces;

import java.util.HashMap;

/**
 * Stand-in for the host framework's service interceptor plug-in (stubs/, not the real framework).
 */
public interface CustomAroundMethodInterceptor {
    void init(HashMap map) throws Exception;

    void beforeInterceptor(Object obj, String methodName, Object[] objectArray) throws Exception;

    void afterInterceptor(Object obj, String methodName, Object[] objectArray) throws Exception;

    void exceptionInterceptor(Object obj, String methodName, Object[] objectArray) throws Exception;
}
