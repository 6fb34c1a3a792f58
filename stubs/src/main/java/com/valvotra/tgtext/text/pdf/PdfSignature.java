/*
 * Stand-in for the maker's PDF library: a signature dictionary (an OpenPDF PdfSignature).
 */
package com.valvotra.tgtext.text.pdf;

public class PdfSignature extends PdfDictionary {

    public PdfSignature(df filter, df subFilter) {
        super(new com.lowagie.text.pdf.PdfSignature(filter == null ? null : filter.name(),
                subFilter == null ? null : subFilter.name()));
    }

    private com.lowagie.text.pdf.PdfSignature sig() {
        return (com.lowagie.text.pdf.PdfSignature) core;
    }

    /** Sets the signing date. */
    public void a(PdfDate date) {
        sig().setDate((com.lowagie.text.pdf.PdfDate) date.core);
    }

    /** Sets the signer's name. */
    public void a(String name) {
        sig().setName(name);
    }

    /** Sets the location. */
    public void b(String location) {
        sig().setLocation(location);
    }

    /** Sets the reason. */
    public void c(String reason) {
        sig().setReason(reason);
    }

    /** Sets the name of the signing application (/Prop_Build /App /Name). */
    public void d(String creator) {
        com.lowagie.text.pdf.PdfDictionary app = new com.lowagie.text.pdf.PdfDictionary();
        app.put(com.lowagie.text.pdf.PdfName.NAME, new com.lowagie.text.pdf.PdfName(creator));
        com.lowagie.text.pdf.PdfDictionary build = new com.lowagie.text.pdf.PdfDictionary();
        build.put(com.lowagie.text.pdf.PdfName.APP, app);
        sig().put(com.lowagie.text.pdf.PdfName.PROP_BUILD, build);
    }

    /** Sets the contact information. */
    public void e(String contact) {
        sig().setContact(contact);
    }
}
