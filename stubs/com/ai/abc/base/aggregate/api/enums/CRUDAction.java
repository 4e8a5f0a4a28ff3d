package com.ai.abc.base.aggregate.api.enums;

/**
 * Stand-in for the host framework's CRUD action enum (stubs/, not the real framework).
 */
public enum CRUDAction {
    CREATE, UPDATE, DELETE, DEFAULT
}
