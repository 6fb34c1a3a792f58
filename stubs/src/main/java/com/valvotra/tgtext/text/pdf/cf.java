/*
 * Stand-in for the maker's PDF library: a PDF dictionary. Reads resolve indirect references.
 */
package com.valvotra.tgtext.text.pdf;

public class cf extends PdfObject {

    public cf() {
        this(new com.lowagie.text.pdf.PdfDictionary());
    }

    public cf(com.lowagie.text.pdf.PdfDictionary core) {
        super(core);
    }

    public com.lowagie.text.pdf.PdfDictionary dict() {
        return (com.lowagie.text.pdf.PdfDictionary) core;
    }

    /** Puts a value. */
    public void b(df key, PdfObject value) {
        dict().put(key.name(), unwrap(value));
    }

    /** Gets a value. */
    public PdfObject e(df key) {
        return wrap(com.lowagie.text.pdf.PdfReader.getPdfObject(dict().get(key.name())));
    }

    /** Gets a value as a dictionary. */
    public cf i(df key) {
        PdfObject o = e(key);
        return o instanceof cf ? (cf) o : null;
    }

    /** Gets a value as an array. */
    public bl j(df key) {
        PdfObject o = e(key);
        return o instanceof bl ? (bl) o : null;
    }

    /** Gets a value as a stream. */
    public ew k(df key) {
        PdfObject o = e(key);
        return o instanceof ew ? (ew) o : null;
    }

    /** Gets a value as a string. */
    public ex l(df key) {
        PdfObject o = e(key);
        return o instanceof ex ? (ex) o : null;
    }
}
