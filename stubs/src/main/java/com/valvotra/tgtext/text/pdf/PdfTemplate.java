/*
 * Stand-in for the maker's PDF library: a form XObject to draw in, holding an OpenPDF template that the
 * writer writes when the document closes.
 */
package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.DocumentException;
import com.valvotra.tgtext.text.Image;

public class PdfTemplate {

    public final com.lowagie.text.pdf.PdfTemplate core;

    public PdfTemplate(com.lowagie.text.pdf.PdfTemplate core) {
        this.core = core;
    }

    /** Draws an image with the given matrix. */
    public void a(Image image, float a, float b, float c, float d, float e, float f) throws DocumentException {
        try {
            core.addImage(image.core, a, b, c, d, e, f);
        } catch (com.lowagie.text.DocumentException ex) {
            throw new DocumentException(ex);
        }
    }

    /** The template's indirect reference. */
    public PdfIndirectReference an() {
        return new PdfIndirectReference(core.getIndirectReference());
    }
}
