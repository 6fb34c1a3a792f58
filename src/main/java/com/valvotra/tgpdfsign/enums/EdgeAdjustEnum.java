/*
 * Defines edge adjustment modes keyed by codes 1 to 3. getAdjustEnum falls back to NONE for an
 * unmatched code, and rotateAdjust turns a raw mode code into a seal rotation angle.
 */
package com.valvotra.tgpdfsign.enums;

/**
 * 模式印章由顶部还是底部来计算，默认 NONE
 */
public enum EdgeAdjustEnum {

    NONE(1),
    TOP(2),
    BOTTOM(3);

    private int type;

    EdgeAdjustEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static EdgeAdjustEnum getAdjustEnum(int type) {
        for (EdgeAdjustEnum adjustEnum : EdgeAdjustEnum.values()) {
            if (adjustEnum.getType() == type) {
                return adjustEnum;
            }
        }
        return NONE;
    }

    /**
     * 调整特殊类型边缘
     *
     * @param adjustType 边缘类型
     * @param horizontal 是否水平
     * @param rotate     旋转角度
     * @return 调整后的旋转角度
     */
    public static int rotateAdjust(int adjustType, boolean horizontal, int rotate) {
        // A non-horizontal call with rotation 0 returns 0 before the code is checked. Otherwise
        // code 2 forces 270 and code 3 forces 90, so (2, true, 0) gives 270, while code 1 or any
        // other code keeps the given angle.
        if (rotate == 0 && !horizontal) {
            return rotate;
        }
        switch (adjustType) {
            case 2: // TOP
                rotate = 270;
                break;
            case 3: // BOTTOM
                rotate = 90;
                break;
        }
        return rotate;
    }
}
