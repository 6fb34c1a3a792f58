/*
 * Stand-in for the maker's PDF library: an annotation, an OpenPDF annotation (a dictionary) under the maker's names.
 */
package com.valvotra.tgtext.text.pdf;

public class PdfAnnotation extends PdfDictionary {

    /** The normal appearance (/N). */
    public static final PdfName p = new PdfName(com.lowagie.text.pdf.PdfAnnotation.APPEARANCE_NORMAL);
    /** A highlight mode (invert). */
    public static final PdfName a_4 = new PdfName(com.lowagie.text.pdf.PdfAnnotation.HIGHLIGHT_INVERT);

    public PdfAnnotation(com.lowagie.text.pdf.PdfAnnotation core) {
        super(core);
    }

    public com.lowagie.text.pdf.PdfAnnotation annot() {
        return (com.lowagie.text.pdf.PdfAnnotation) core;
    }
}
