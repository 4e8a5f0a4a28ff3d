package com.ai.appframe2.privilege;

/**
 * Stand-in for the host framework's session user (stubs/, not the real framework).
 */
public interface UserInfoInterface {
    long getID();

    long getOrgId();

    Object get(String key);
}
