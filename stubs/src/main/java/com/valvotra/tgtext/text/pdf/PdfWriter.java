/*
 * Stand-in for the maker's PDF library: the stamper's writer.
 */
package com.valvotra.tgtext.text.pdf;

public class PdfWriter {

    public final com.lowagie.text.pdf.PdfWriter core;

    public PdfWriter(com.lowagie.text.pdf.PdfWriter core) {
        this.core = core;
    }

    /** A fresh indirect reference. */
    public cw M() {
        return new cw(core.getPdfIndirectReference());
    }
}
