package com.ai.abc.base.entry;

import java.io.Serializable;

/**
 * Stand-in for the host framework's base class of entries (stubs/, not the real framework).
 */
public class BaseEntry implements Serializable {
    private static final long serialVersionUID = 1L;
}
