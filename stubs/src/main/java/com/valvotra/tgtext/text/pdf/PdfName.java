/*
 * Stand-in for the maker's PDF library: a PDF name under its readable name.
 */
package com.valvotra.tgtext.text.pdf;

public class PdfName extends df {

    public PdfName(String name) {
        super(new com.lowagie.text.pdf.PdfName(name));
    }

    public PdfName(com.lowagie.text.pdf.PdfName core) {
        super(core);
    }
}
