package com.ai.appframe2.complex.center;

/**
 * Stand-in for the host framework's CenterInfo (stubs/, not the real framework): the center a
 * sharding value belongs to. Only the center is kept; the region is not read here.
 */
public class CenterInfo {
    private final String center;

    public CenterInfo(String center, String region) {
        this.center = center;
    }

    public String getCenter() {
        return center;
    }
}
