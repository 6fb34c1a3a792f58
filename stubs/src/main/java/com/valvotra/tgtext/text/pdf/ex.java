/*
 * Stand-in for the maker's PDF library: a PDF string.
 */
package com.valvotra.tgtext.text.pdf;

public class ex extends PdfObject {

    public ex(byte[] bytes) {
        super(new com.lowagie.text.pdf.PdfString(bytes));
    }

    public ex(com.lowagie.text.pdf.PdfString core) {
        super(core);
    }

    private com.lowagie.text.pdf.PdfString str() {
        return (com.lowagie.text.pdf.PdfString) core;
    }

    /** Writes the string in hex; returns itself. */
    public ex a(boolean hex) {
        str().setHexWriting(hex);
        return this;
    }

    /** The string as Unicode text. */
    public String b() {
        return str().toUnicodeString();
    }

    /** The original bytes, as in the file. */
    public byte[] d() {
        return str().getOriginalBytes();
    }
}
