package com.valvotra.tgpdfsign.test;

import com.valvotra.tgpdfsign.sign.PdfSealSigner;

public class SignDemo {

    public static void main( String[] args ) {
        PdfSealSigner pdfSign = new PdfSealSigner();
        pdfSign.openPdf("D://merge.pdf");
        System.out.println(pdfSign.findKeywordPositionsExact("出借风险提"));
    }
}
