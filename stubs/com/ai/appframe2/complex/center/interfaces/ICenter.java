package com.ai.appframe2.complex.center.interfaces;

import com.ai.appframe2.complex.center.CenterInfo;

/**
 * Stand-in for the host framework's center plug-in interface (stubs/, not the real framework).
 */
public interface ICenter {
    CenterInfo getCenterByValue(String value) throws Exception;
}
