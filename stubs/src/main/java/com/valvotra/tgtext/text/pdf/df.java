/*
 * Stand-in for the maker's PDF library: a PDF name, with the name constants that the project uses.
 */
package com.valvotra.tgtext.text.pdf;

public class df extends PdfObject {

    public static final PdfName bH = new PdfName(com.lowagie.text.pdf.PdfName.CONTENTS);
    public static final PdfName aD = new PdfName(com.lowagie.text.pdf.PdfName.BYTERANGE);
    public static final PdfName lm = new PdfName(com.lowagie.text.pdf.PdfName.SUBFILTER);
    public static final PdfName bF = new PdfName(com.lowagie.text.pdf.PdfName.CONTACTINFO);
    public static final PdfName gF = new PdfName(com.lowagie.text.pdf.PdfName.M);
    public static final PdfName M = new PdfName(com.lowagie.text.pdf.PdfName.AP);
    public static final PdfName hc = new PdfName(com.lowagie.text.pdf.PdfName.N);
    public static final PdfName jL = new PdfName(com.lowagie.text.pdf.PdfName.RESOURCES);
    public static final PdfName kJ = new PdfName(com.lowagie.text.pdf.PdfName.SMASK);
    public static final PdfName mW = new PdfName(com.lowagie.text.pdf.PdfName.V);
    public static final PdfName aw = new PdfName(com.lowagie.text.pdf.PdfName.BM);
    public static final PdfName r = new PdfName(com.lowagie.text.pdf.PdfName.ADOBE_PPKLITE);
    public static final PdfName l = new PdfName(com.lowagie.text.pdf.PdfName.ADBE_PKCS7_DETACHED);
    public static final PdfName o = new PdfName(com.lowagie.text.pdf.PdfName.ADBE_PKCS7_SHA1);
    /** GM/T 0031 seal signatures: the filter and three sub-filters. */
    public static final PdfName w = new PdfName("GM.SealSign");
    public static final PdfName u = new PdfName("GM.sm2seal");
    public static final PdfName v = new PdfName("GM.sm2sealv4");
    public static final PdfName x = new PdfName("ETSI.GM.SealSign");

    public df(com.lowagie.text.pdf.PdfName core) {
        super(core);
    }

    public com.lowagie.text.pdf.PdfName name() {
        return (com.lowagie.text.pdf.PdfName) core;
    }
}
