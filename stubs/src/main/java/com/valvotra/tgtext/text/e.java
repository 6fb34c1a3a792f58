/*
 * Stand-in for the maker's PDF library: a colour.
 */
package com.valvotra.tgtext.text;

public class e {

    private final java.awt.Color color;

    public e(int red, int green, int blue) {
        this.color = new java.awt.Color(red, green, blue);
    }

    public int b() {
        return color.getRed();
    }

    public int c() {
        return color.getGreen();
    }

    public int d() {
        return color.getBlue();
    }

    public java.awt.Color awt() {
        return color;
    }
}
