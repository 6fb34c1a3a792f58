/*
 * A two-state flag for x-position edge adjustment, with NONE as 1 and ADJUST as 2. getType(int)
 * resolves a code and treats any other value as NONE.
 */
package com.valvotra.tgpdfsign.enums;

public enum EdgePosXAdjustType {

    NONE(1),
    ADJUST(2);

    private int type;

    EdgePosXAdjustType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static EdgePosXAdjustType getType(int type) {
        for (EdgePosXAdjustType adjustEnum : EdgePosXAdjustType.values()) {
            if (adjustEnum.getType() == type) {
                return adjustEnum;
            }
        }
        return NONE;
    }
}
