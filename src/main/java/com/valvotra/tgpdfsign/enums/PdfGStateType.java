/*
 * Pairs each PDF blend-mode label with a pdfName value read from static fields of cr. Callers use
 * getType for the label and getPdfName for that stored df value.
 */
package com.valvotra.tgpdfsign.enums;

import com.valvotra.tgtext.text.pdf.cr;
import com.valvotra.tgtext.text.pdf.df;

/**
 * pdf图层混合模式
 */
public enum PdfGStateType {

    BM_NORMAL("BM_NORMAL", cr.a),
    BM_MULTIPLY("BM_MULTIPLY", cr.c);

    private String type;
    private df pdfName;

    PdfGStateType(String type, df pdfName) {
        this.type = type;
        this.pdfName = pdfName;
    }

    public String getType() {
        return type;
    }

    public df getPdfName() {
        return pdfName;
    }

}
