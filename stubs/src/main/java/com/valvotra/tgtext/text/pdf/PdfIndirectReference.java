/*
 * Stand-in for the maker's PDF library: an indirect reference.
 */
package com.valvotra.tgtext.text.pdf;

public class PdfIndirectReference extends PdfObject {

    public PdfIndirectReference(com.lowagie.text.pdf.PdfIndirectReference core) {
        super(core);
    }

    public com.lowagie.text.pdf.PdfIndirectReference ref() {
        return (com.lowagie.text.pdf.PdfIndirectReference) core;
    }
}
