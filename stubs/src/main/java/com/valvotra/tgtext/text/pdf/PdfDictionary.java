/*
 * Stand-in for the maker's PDF library: a PDF dictionary under its readable name.
 */
package com.valvotra.tgtext.text.pdf;

public class PdfDictionary extends cf {

    public PdfDictionary() {
        super();
    }

    public PdfDictionary(com.lowagie.text.pdf.PdfDictionary core) {
        super(core);
    }
}
