/*
 * Stand-in for the maker's PDF library: the form fields of a stamper, handing on to OpenPDF's AcroFields.
 */
package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.Rectangle;

import java.util.ArrayList;
import java.util.List;

public class AcroFields {

    public final com.lowagie.text.pdf.AcroFields core;

    public AcroFields(com.lowagie.text.pdf.AcroFields core) {
        this.core = core;
    }

    /** One field. */
    public static class Item {

        public final com.lowagie.text.pdf.AcroFields.Item core;

        public Item(com.lowagie.text.pdf.AcroFields.Item core) {
            this.core = core;
        }

        /** Marks the field's objects used, so they are written in the update. */
        public void a(AcroFields fields, int writeFlags) {
            core.markUsed(fields.core, writeFlags);
        }

        /** Writes the key to all the field's widgets / values. */
        public void a(df key, PdfObject value, int writeFlags) {
            core.writeToAll(key.name(), PdfObject.unwrap(value), writeFlags);
        }

        /** Widget i's dictionary (the document's own). */
        public PdfDictionary b(int i) {
            return new PdfDictionary(core.getWidget(i));
        }
    }

    /** A widget position. */
    public static class FieldPosition {
        public int a;
        public Rectangle b;
    }

    /** The field of that name, or null. */
    public Item j(String name) {
        com.lowagie.text.pdf.AcroFields.Item item = core.getFieldItem(name);
        return item == null ? null : new Item(item);
    }

    /** The widget positions of a field (page rotation considered). */
    public List<FieldPosition> l(String name) {
        List<FieldPosition> list = new ArrayList<>();
        float[] pos = core.getFieldPositions(name);
        if (pos == null) {
            return list;
        }
        for (int k = 0; k + 4 < pos.length; k += 5) {
            FieldPosition fp = new FieldPosition();
            fp.a = (int) pos[k];
            fp.b = new Rectangle(pos[k + 1], pos[k + 2], pos[k + 3], pos[k + 4]);
            list.add(fp);
        }
        return list;
    }

    /** The names of the signed signature fields. */
    public List<String> d() {
        return core.getSignedFieldNames();
    }
}
