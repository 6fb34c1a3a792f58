/*
 * Stand-in for the maker's PDF library: one shown glyph, its Unicode text and its box in the page's user space.
 */
package com.valvotra.tgtext.text.pdf.parser;

public class ab {

    final String text;
    final float llx;
    final float lly;
    final float urx;
    final float ury;

    ab(String text, float llx, float lly, float urx, float ury) {
        this.text = text;
        this.llx = llx;
        this.lly = lly;
        this.urx = urx;
        this.ury = ury;
    }
}
