package com.valvotra.tgpdfsign.sign;

/**
 * 签署方式，val() 即 signType.
 */
public enum SignPolicy {

    Single(1), // 单页签署
    Multi(2), // 多页同一位置签署
    Edges(3); // 骑缝签署

    /**
     * Each number is the signType its constant stands for. Changing one changes what callers
     * receive.
     */
    private int val;

    SignPolicy(int val) {
        this.val = val;
    }

    public int val() {
        return val;
    }
}
