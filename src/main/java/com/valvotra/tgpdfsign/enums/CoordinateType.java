/*
 * Maps integer codes to coordinate kinds. getType(int) scans the constants for a matching code and
 * falls back to Coordinate, so an unknown code such as 0 never yields null.
 */
package com.valvotra.tgpdfsign.enums;

public enum CoordinateType {
    Coordinate(1), // 坐标
    Percentage(2); // 百分比

    private int type;

    CoordinateType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static CoordinateType getType(int type) {
        for (CoordinateType originType : CoordinateType.values()) {
            if (originType.getType() == type) {
                return originType;
            }
        }
        return Coordinate;
    }

}
