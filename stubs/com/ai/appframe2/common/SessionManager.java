package com.ai.appframe2.common;

import com.ai.appframe2.privilege.UserInfoInterface;

/**
 * Stand-in for the host framework's SessionManager (stubs/, not the real framework): the user of
 * the current thread, set by the host when a call comes in.
 */
public class SessionManager {
    private static final ThreadLocal<UserInfoInterface> USER = new ThreadLocal<UserInfoInterface>();

    public static UserInfoInterface getUser() {
        return USER.get();
    }

    public static void setUser(UserInfoInterface user) {
        USER.set(user);
    }
}
