/*
 * Stand-in for the maker's PDF library: the AcroForm of an open PDF (handing on to OpenPDF's PRAcroForm).
 */
package com.valvotra.tgtext.text.pdf;

import com.lowagie.text.pdf.PRAcroForm;

import java.util.ArrayList;
import java.util.List;

public class bc {

    private final ek reader;

    public bc(ek reader) {
        this.reader = reader;
    }

    /** The fields of the form, one per widget of a field. */
    public List<a> b() {
        List<a> fields = new ArrayList<>();
        PRAcroForm form = reader.core.getAcroForm();
        if (form != null) {
            for (PRAcroForm.FieldInformation info : form.getFields()) {
                fields.add(new a(info));
            }
        }
        return fields;
    }

    /** One field of the form. */
    public static class a {

        private final PRAcroForm.FieldInformation info;

        a(PRAcroForm.FieldInformation info) {
            this.info = info;
        }

        /** The full field name. */
        public String b() {
            return info.getName();
        }

        /** The field's indirect reference. */
        public cw d() {
            return new cw(info.getRef());
        }
    }
}
