/*
 * Stand-in for the maker's PDF library: the blend mode names of a graphics state.
 */
package com.valvotra.tgtext.text.pdf;

public class cr {

    public static final PdfName a = new PdfName(com.lowagie.text.pdf.PdfGState.BM_NORMAL);
    public static final PdfName c = new PdfName(com.lowagie.text.pdf.PdfGState.BM_MULTIPLY);
}
