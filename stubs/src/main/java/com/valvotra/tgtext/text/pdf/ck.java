/*
 * Stand-in for the maker's PDF library: what the permission bits of an encrypted PDF allow
 * (handing on to OpenPDF's PdfEncryptor).
 */
package com.valvotra.tgtext.text.pdf;

import com.lowagie.text.pdf.PdfEncryptor;

public class ck {

    /** Printing. */
    public static boolean b(int permissions) {
        return PdfEncryptor.isPrintingAllowed(permissions);
    }

    /** Modifying the contents. */
    public static boolean c(int permissions) {
        return PdfEncryptor.isModifyContentsAllowed(permissions);
    }

    /** Copying. */
    public static boolean d(int permissions) {
        return PdfEncryptor.isCopyAllowed(permissions);
    }

    /** Modifying annotations. */
    public static boolean e(int permissions) {
        return PdfEncryptor.isModifyAnnotationsAllowed(permissions);
    }

    /** Filling in form fields. */
    public static boolean f(int permissions) {
        return PdfEncryptor.isFillInAllowed(permissions);
    }

    /** Screen readers. */
    public static boolean g(int permissions) {
        return PdfEncryptor.isScreenReadersAllowed(permissions);
    }

    /** Assembly. */
    public static boolean h(int permissions) {
        return PdfEncryptor.isAssemblyAllowed(permissions);
    }

    /** Degraded printing. */
    public static boolean i(int permissions) {
        return PdfEncryptor.isDegradedPrintingAllowed(permissions);
    }
}
