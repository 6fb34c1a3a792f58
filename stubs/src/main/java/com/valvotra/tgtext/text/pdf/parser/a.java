/*
 * Stand-in for the maker's PDF library: the content bytes of a content object.
 */
package com.valvotra.tgtext.text.pdf.parser;

import com.valvotra.tgtext.text.pdf.PdfObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfReader;

public class a {

    /** The decoded bytes of a stream, or of the streams of an array joined. */
    public static byte[] a(PdfObject obj) throws IOException {
        return bytes(obj.core);
    }

    private static byte[] bytes(com.lowagie.text.pdf.PdfObject obj) throws IOException {
        obj = PdfReader.getPdfObject(obj);
        if (obj instanceof PRStream) {
            return PdfReader.getStreamBytes((PRStream) obj);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (obj instanceof PdfArray) {
            for (com.lowagie.text.pdf.PdfObject element : ((PdfArray) obj).getElements()) {
                out.write(bytes(element));
                out.write('\n');
            }
        }
        return out.toByteArray();
    }
}
