/*
 * Chooses which page corner serves as the coordinate origin, bottom-left as code 1 or top-left as
 * code 2. getType(int) looks codes up linearly and defaults unmatched ones to LeftBottomCorner.
 */
package com.valvotra.tgpdfsign.enums;

public enum OriginPageType {
    LeftBottomCorner(1), // 左下角作为坐标原点
    TopLeftCorner(2); // 左上角作为坐标原点

    private int type;

    OriginPageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static OriginPageType getType(int type) {
        for (OriginPageType originPageType : OriginPageType.values()) {
            if (originPageType.getType() == type) {
                return originPageType;
            }
        }
        return LeftBottomCorner;
    }

}
