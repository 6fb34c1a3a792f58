/*
 * Stand-in for the maker's PDF library: an appearance template.
 */
package com.valvotra.tgtext.text.pdf;

public class PdfAppearance extends PdfTemplate {

    public PdfAppearance(com.lowagie.text.pdf.PdfAppearance core) {
        super(core);
    }

    /** A new appearance of that size, written with the document. */
    public static PdfAppearance a(PdfWriter writer, float width, float height) {
        return new PdfAppearance(com.lowagie.text.pdf.PdfAppearance.createAppearance(writer.core, width, height));
    }
}
