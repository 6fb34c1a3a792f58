/*
 * Placement modes for a seal, by coordinates (1) or by keyword (2). getType(int) scans the
 * constants and returns COORDINATE when no code matches.
 */
package com.valvotra.tgpdfsign.enums;

public enum PosType {
    COORDINATE(1), // 坐标
    KEYWORD(2); // 关键字

    private int type;

    PosType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static PosType getType(int type) {
        for (PosType adjustEnum : PosType.values()) {
            if (adjustEnum.getType() == type) {
                return adjustEnum;
            }
        }
        return COORDINATE;
    }
}
