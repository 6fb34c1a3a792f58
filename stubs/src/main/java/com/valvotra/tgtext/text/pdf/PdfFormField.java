/*
 * Stand-in for the maker's PDF library: a form field, handing on to OpenPDF's PdfFormField.
 */
package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.Rectangle;

public class PdfFormField extends PdfAnnotation {

    public PdfFormField(com.lowagie.text.pdf.PdfFormField core) {
        super(core);
    }

    private com.lowagie.text.pdf.PdfFormField field() {
        return (com.lowagie.text.pdf.PdfFormField) core;
    }

    /** A new signature field. */
    public static PdfFormField d(PdfWriter writer) {
        return new PdfFormField(com.lowagie.text.pdf.PdfFormField.createSignature(writer.core));
    }

    /** Sets the annotation flags. */
    public void a(int flags) {
        field().setFlags(flags);
    }

    /** Sets the field name. */
    public void l(String name) {
        field().setFieldName(name);
    }

    /** Sets the page. */
    public void b(int page) {
        field().setPage(page);
    }

    /** Makes it a widget with that rectangle and highlight mode (null: default). */
    public void a(Rectangle rect, PdfName highlight) {
        field().setWidget(new com.lowagie.text.Rectangle(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop()),
                highlight == null ? null : highlight.name());
    }

    /** Sets an appearance. */
    public void a(PdfName type, PdfTemplate template) {
        field().setAppearance(type.name(), template.core);
    }
}
