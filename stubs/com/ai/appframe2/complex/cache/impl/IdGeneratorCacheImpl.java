package com.ai.appframe2.complex.cache.impl;

/**
 * Stand-in for the host framework's id-generator cache (stubs/, not the real framework): its
 * entries are IdGeneratorBeans keyed by table name.
 */
public class IdGeneratorCacheImpl {
}
