/*
 * Stand-in for the maker's PDF library (an iText-5-like fork that cannot be had): the common base of the
 * PDF objects. It holds the OpenPDF object it stands for; objects read from a document are the document's own.
 */
package com.valvotra.tgtext.text.pdf;

public class PdfObject {

    public final com.lowagie.text.pdf.PdfObject core;

    public PdfObject(com.lowagie.text.pdf.PdfObject core) {
        this.core = core;
    }

    /** The object's bytes. */
    public byte[] e() {
        return core.getBytes();
    }

    /** The stand-in for an OpenPDF object, of the most specific type that the callers use. */
    public static PdfObject wrap(com.lowagie.text.pdf.PdfObject o) {
        if (o == null) {
            return null;
        }
        if (o instanceof com.lowagie.text.pdf.PdfName) {
            return new PdfName((com.lowagie.text.pdf.PdfName) o);
        }
        if (o instanceof com.lowagie.text.pdf.PRStream) {
            return new be((com.lowagie.text.pdf.PRStream) o);
        }
        if (o instanceof com.lowagie.text.pdf.PdfStream) {
            return new ew((com.lowagie.text.pdf.PdfStream) o);
        }
        if (o instanceof com.lowagie.text.pdf.PdfDictionary) {
            return new PdfDictionary((com.lowagie.text.pdf.PdfDictionary) o);
        }
        if (o instanceof com.lowagie.text.pdf.PdfString) {
            return new ex((com.lowagie.text.pdf.PdfString) o);
        }
        if (o instanceof com.lowagie.text.pdf.PdfArray) {
            return new bl((com.lowagie.text.pdf.PdfArray) o);
        }
        if (o instanceof com.lowagie.text.pdf.PdfIndirectReference) {
            return new cw((com.lowagie.text.pdf.PdfIndirectReference) o);
        }
        return new PdfObject(o);
    }

    public static com.lowagie.text.pdf.PdfObject unwrap(PdfObject o) {
        return o == null ? null : o.core;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PdfObject && core.equals(((PdfObject) obj).core);
    }

    @Override
    public int hashCode() {
        return core.hashCode();
    }

    @Override
    public String toString() {
        return core.toString();
    }
}
