/*
 * Stand-in for the maker's PDF library: an indirect reference as the writer hands it out.
 */
package com.valvotra.tgtext.text.pdf;

public class cw extends PdfIndirectReference {

    public cw(com.lowagie.text.pdf.PdfIndirectReference core) {
        super(core);
    }

    /** The object number. */
    public int b() {
        return ref().getNumber();
    }
}
