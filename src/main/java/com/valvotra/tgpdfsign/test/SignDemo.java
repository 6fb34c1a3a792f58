/*
 * Opens the PDF from the first argument (or a default path) and prints PdfSealSigner's exact
 * positions for the second argument's keyword.
 */
package com.valvotra.tgpdfsign.test;

import com.valvotra.tgpdfsign.sign.PdfSealSigner;

public class SignDemo {

    public static void main( String[] args ) {
        PdfSealSigner pdfSign = new PdfSealSigner();
        pdfSign.openPdf(args.length > 0 ? args[0] : "D://merge.pdf");
        System.out.println(pdfSign.findKeywordPositionsExact(args.length > 1 ? args[1] : "出借风险提"));
    }
}
