/*
 * Stand-in for the maker's PDF library: a graphics state (an OpenPDF PdfGState, a dictionary).
 */
package com.valvotra.tgtext.text.pdf;

public class PdfGState extends PdfDictionary {

    public PdfGState() {
        super(new com.lowagie.text.pdf.PdfGState());
    }
}
