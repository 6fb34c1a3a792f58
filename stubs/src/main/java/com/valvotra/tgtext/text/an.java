/*
 * Stand-in for the maker's PDF library: a rectangle as the reader hands it out.
 */
package com.valvotra.tgtext.text;

public class an extends Rectangle {

    public an(float llx, float lly, float urx, float ury) {
        super(llx, lly, urx, ury);
    }

    public an(com.lowagie.text.Rectangle rect) {
        super(rect);
    }
}
