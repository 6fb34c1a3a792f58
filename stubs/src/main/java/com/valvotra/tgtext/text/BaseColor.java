/*
 * Stand-in for the maker's PDF library: a colour under its readable name.
 */
package com.valvotra.tgtext.text;

public class BaseColor extends e {

    public static final BaseColor e = new BaseColor(0, 0, 0);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
