/*
 * Stand-in for the maker's PDF library: PDF dates (handing on to OpenPDF's PdfDate).
 */
package com.valvotra.tgtext.text.pdf;

import java.util.Calendar;

public class cb {

    /** A PDF date string (D:YYYYMMDDHHmmSSOHH'mm') as a Calendar, null if it is none. */
    public static Calendar b(String date) {
        return com.lowagie.text.pdf.PdfDate.decode(date);
    }
}
