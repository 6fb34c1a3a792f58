/*
 * Stand-in for the maker's PDF library: a font program, handing on to OpenPDF's BaseFont.
 */
package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.DocumentException;

import java.io.IOException;

public class BaseFont {

    public final com.lowagie.text.pdf.BaseFont core;

    public BaseFont(com.lowagie.text.pdf.BaseFont core) {
        this.core = core;
    }

    /** A font by name (a font file path, or a CJK font such as "STSongStd-Light") and encoding. */
    public static BaseFont a(String name, String encoding, boolean embedded) throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
