/*
 * Stand-in for the maker's PDF library: the form fields of an open PDF, mainly its signatures (handing on to
 * OpenPDF's AcroFields of the reader; dictionaries handed out are the document's own).
 */
package com.valvotra.tgtext.text.pdf;

import com.lowagie.text.pdf.AcroFields;
import com.valvotra.tgtext.text.Rectangle;
import com.valvotra.tgtext.text.pdf.security.x;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class a {

    private final ek reader;
    private final AcroFields fields;

    public a(ek reader) {
        this.reader = reader;
        this.fields = reader.core.getAcroFields();
    }

    /** Names of the signed signature fields (a new list). */
    public List<String> d() {
        return new ArrayList<>(fields.getSignedFieldNames());
    }

    /** Names of the blank signature fields (a new list). */
    public List<String> e() {
        return new ArrayList<>(fields.getFieldNamesWithBlankSignatures());
    }

    /** The field of that name, null if there is none. */
    public Item j(String name) {
        AcroFields.Item item = fields.getFieldItem(name);
        return item == null ? null : new Item(item);
    }

    /** The widget positions of a field, null if there is no such field. */
    public List<a_2> l(String name) {
        float[] p = fields.getFieldPositions(name);
        if (p == null) {
            return null;
        }
        List<a_2> positions = new ArrayList<>();
        for (int i = 0; i + 4 < p.length; i += 5) {
            positions.add(new a_2((int) p[i], new Rectangle(p[i + 1], p[i + 2], p[i + 3], p[i + 4])));
        }
        return positions;
    }

    /** The signature dictionary (/V) of a signed field, null if there is none. */
    public cf o(String name) {
        com.lowagie.text.pdf.PdfDictionary v = fields.getSignatureDictionary(name);
        return v == null ? null : (cf) PdfObject.wrap(v);
    }

    /** Whether a signature field of that name exists, signed or blank. */
    public boolean p(String name) {
        return fields.getSignedFieldNames().contains(name) || fields.getFieldNamesWithBlankSignatures().contains(name);
    }

    /** Whether that signature covers the whole document. */
    public boolean r(String name) {
        return fields.signatureCoversWholeDocument(name);
    }

    /** The PKCS#7 of that signature, checked against the document; null if there is no such signature. */
    public x s(String name) {
        com.lowagie.text.pdf.PdfDictionary v = fields.getSignatureDictionary(name);
        return v == null ? null : new x(v, reader);
    }

    /** The revision of the document that the signature signed, null if there is no such signature. */
    public InputStream v(String name) throws IOException {
        return fields.extractRevision(name);
    }

    /** One field. */
    public static class Item {

        private final AcroFields.Item item;

        Item(AcroFields.Item item) {
            this.item = item;
        }

        /** Widget i's dictionary, the document's own. */
        public cf e(int i) {
            return (cf) PdfObject.wrap(item.getWidget(i));
        }
    }

    /** A widget position: page and rectangle. */
    public static class a_2 {

        public int a;
        public Rectangle b;

        public a_2(int page, Rectangle rect) {
            this.a = page;
            this.b = rect;
        }
    }
}
