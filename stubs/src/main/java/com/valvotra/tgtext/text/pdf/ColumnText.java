/*
 * Stand-in for the maker's PDF library: text placing.
 */
package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.Phrase;

public class ColumnText {

    /** Shows one line aligned at (x, y). */
    public static void a(PdfTemplate canvas, int alignment, Phrase phrase, float x, float y, float rotation) {
        com.lowagie.text.pdf.ColumnText.showTextAligned(canvas.core, alignment, phrase.core, x, y, rotation);
    }
}
