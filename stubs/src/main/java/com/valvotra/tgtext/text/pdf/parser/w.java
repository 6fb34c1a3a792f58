/*
 * Stand-in for the maker's PDF library: a listener to what a content stream draws (text blocks, text, images).
 */
package com.valvotra.tgtext.text.pdf.parser;

public interface w {

    /** A text block begins (BT). */
    void a();

    /** A piece of text (one glyph) is shown. */
    void a(ab info);

    /** A text block ends (ET). */
    void b();

    /** An image XObject is drawn. */
    void a(h info);
}
