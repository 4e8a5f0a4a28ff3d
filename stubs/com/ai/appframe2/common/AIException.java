package com.ai.appframe2.common;

/**
 * Stand-in for the host framework's checked exception (stubs/, not the real framework).
 */
public class AIException extends Exception {
    private static final long serialVersionUID = 1L;

    public AIException(String message) {
        super(message);
    }
}
