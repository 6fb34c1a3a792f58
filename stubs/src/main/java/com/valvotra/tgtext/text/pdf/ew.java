/*
 * Stand-in for the maker's PDF library: a PDF stream.
 */
package com.valvotra.tgtext.text.pdf;

public class ew extends cf {

    public ew(com.lowagie.text.pdf.PdfStream core) {
        super(core);
    }
}
