/*
 * Chooses whether a seal's position refers to its center (code 1) or its top-left corner (code 2).
 * getType(int) returns CentralPoint for any code it cannot match.
 */
package com.valvotra.tgpdfsign.enums;

public enum OriginSignType {

    CentralPoint(1), // 中心点作为坐标原点
    TopLeftCorner(2); // 左上角作为坐标原点

    private int type;

    OriginSignType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static OriginSignType getType(int type) {
        for (OriginSignType originSignType : OriginSignType.values()) {
            if (originSignType.getType() == type) {
                return originSignType;
            }
        }
        return CentralPoint;
    }

}
