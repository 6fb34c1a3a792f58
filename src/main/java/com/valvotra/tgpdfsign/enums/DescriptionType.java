/*
 * Lists text and image description kinds, keyed by integer code. getType(int) returns the constant
 * whose code matches, and any unmatched code, such as 5, yields TEXT rather than null.
 */
package com.valvotra.tgpdfsign.enums;

/**
 * 描述类型
 */
public enum DescriptionType {
    TEXT(1),// 文本描述
    IMAGE(2); //图片描述
    private int type;

    DescriptionType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static DescriptionType getType(int type) {
        for (DescriptionType adjustEnum : DescriptionType.values()) {
            if (adjustEnum.getType() == type) {
                return adjustEnum;
            }
        }
        return TEXT;
    }
}
