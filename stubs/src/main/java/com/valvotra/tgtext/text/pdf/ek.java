/*
 * Stand-in for the maker's PDF library: an open PDF, handing on to OpenPDF's PdfReader.
 */
package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.an;

import java.io.IOException;
import java.io.InputStream;

public class ek {

    static {
        if (java.security.Security.getProvider("BC") == null) {
            java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
    }

    public final com.lowagie.text.pdf.PdfReader core;

    public ek(String path) throws IOException {
        this(path, null);
    }

    public ek(String path, byte[] password) throws IOException {
        this(open(() -> new com.lowagie.text.pdf.PdfReader(path, password)));
    }

    public ek(byte[] data, byte[] password) throws IOException {
        this(open(() -> new com.lowagie.text.pdf.PdfReader(data, password)));
    }

    public ek(InputStream is) throws IOException {
        this(is, null);
    }

    public ek(InputStream is, byte[] password) throws IOException {
        this(open(() -> new com.lowagie.text.pdf.PdfReader(is, password)));
    }

    protected ek(com.lowagie.text.pdf.PdfReader core) {
        this.core = core;
    }

    private interface Opener {
        com.lowagie.text.pdf.PdfReader open() throws IOException;
    }

    private static com.lowagie.text.pdf.PdfReader open(Opener opener) throws IOException {
        try {
            return opener.open();
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            throw new com.valvotra.tgtext.text.exceptions.a(e.getMessage());
        }
    }

    /** The page count. */
    public int g() {
        return core.getNumberOfPages();
    }

    /** The page size (media box). */
    public an d(int page) {
        return new an(core.getPageSize(page));
    }

    /** The page size with the page's rotation. */
    public an c(int page) {
        return new an(core.getPageSizeWithRotation(page));
    }

    /** The page rotation. */
    public int b(int page) {
        return core.getPageRotation(page);
    }

    /** The named box ("crop", "trim", ...) of a page, null where the page has none. */
    public an a(int page, String box) {
        com.lowagie.text.Rectangle rect = core.getBoxSize(page, box);
        return rect == null ? null : new an(rect);
    }

    /** The crop box of a page, null where the page has none. */
    public an e(int page) {
        return a(page, "crop");
    }

    /** The permission bits. */
    public long I() {
        return core.getPermissions();
    }

    /** Whether the cross-reference table was rebuilt (then no append mode). */
    public boolean y() {
        return core.isRebuilt();
    }

    /** The form fields. */
    public a X() {
        return new a(this);
    }

    /** The AcroForm, null without a form. */
    public bc i() {
        return core.getCatalog().getAsDict(com.lowagie.text.pdf.PdfName.ACROFORM) == null ? null : new bc(this);
    }

    /** Random access over the file's bytes. */
    public fk f() {
        return new fk(this);
    }

    /** Removes the link annotations of a page. */
    public void p(int page) {
        com.lowagie.text.pdf.PdfDictionary pageDict = core.getPageN(page);
        com.lowagie.text.pdf.PdfArray annots = pageDict.getAsArray(com.lowagie.text.pdf.PdfName.ANNOTS);
        if (annots == null) {
            return;
        }
        for (int i = annots.size() - 1; i >= 0; i--) {
            com.lowagie.text.pdf.PdfDictionary annot = annots.getAsDict(i);
            if (annot != null && com.lowagie.text.pdf.PdfName.LINK.equals(annot.getAsName(com.lowagie.text.pdf.PdfName.SUBTYPE))) {
                annots.remove(i);
            }
        }
    }

    /** Closes the document. */
    public void V() {
        core.close();
    }
}
