/*
 * Stand-in for the maker's PDF library: a PDF date.
 */
package com.valvotra.tgtext.text.pdf;

import java.util.Calendar;

public class PdfDate extends PdfObject {

    public PdfDate(Calendar date) {
        super(new com.lowagie.text.pdf.PdfDate(date));
    }
}
