package com.ai.appframe2.complex.center;

/**
 * Stand-in for the host framework's CenterInfo (stubs/, not the real framework): the center a
 * sharding value belongs to.
 */
public class CenterInfo {
    private final String center;
    private final String region;

    public CenterInfo(String center, String region) {
        this.center = center;
        this.region = region;
    }

    public String getCenter() {
        return center;
    }

    public String getRegion() {
        return region;
    }
}
