package com.ai.appframe2.complex.self.po;

/**
 * Stand-in for the host framework's id-generator entry of a table (stubs/, not the real framework).
 */
public class IdGeneratorBean {
    private final String hisDataFlag;

    public IdGeneratorBean(String hisDataFlag) {
        this.hisDataFlag = hisDataFlag;
    }

    public String getHisDataFlag() {
        return hisDataFlag;
    }
}
