/*
 * Stand-in for the maker's PDF library: a PDF array.
 */
package com.valvotra.tgtext.text.pdf;

public class bl extends PdfObject {

    public bl(com.lowagie.text.pdf.PdfArray core) {
        super(core);
    }

    /** The numbers of the array. */
    public long[] f() {
        com.lowagie.text.pdf.PdfArray array = (com.lowagie.text.pdf.PdfArray) core;
        long[] values = new long[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (long) array.getAsNumber(i).doubleValue();
        }
        return values;
    }
}
