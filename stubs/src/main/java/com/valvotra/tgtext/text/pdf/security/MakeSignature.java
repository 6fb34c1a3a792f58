/*
 * Stand-in for the maker's PDF library: signing with a signature container, and deferred signing (filling the
 * blank /Contents of an already prepared signature in place).
 */
package com.valvotra.tgtext.text.pdf.security;

import com.valvotra.tgtext.text.DocumentException;
import com.valvotra.tgtext.text.pdf.PdfDate;
import com.valvotra.tgtext.text.pdf.PdfSignature;
import com.valvotra.tgtext.text.pdf.PdfSignatureAppearance;
import com.valvotra.tgtext.text.pdf.cf;
import com.valvotra.tgtext.text.pdf.df;
import com.valvotra.tgtext.text.pdf.ek;
import com.valvotra.tgtext.text.pdf.ex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;

public class MakeSignature {

    /** Signs the appearance's document with the container, reserving size bytes for the signature. */
    public static void a(PdfSignatureAppearance appearance, p container, int size)
            throws IOException, DocumentException, GeneralSecurityException {
        PdfSignature dic = new PdfSignature(null, null);
        if (appearance.c() != null) {
            dic.c(appearance.c());
        }
        if (appearance.d() != null) {
            dic.b(appearance.d());
        }
        if (appearance.f() != null) {
            dic.e(appearance.f());
        }
        dic.a(new PdfDate(appearance.g()));
        container.modifySigningDictionary(dic);
        appearance.a(dic);
        HashMap<df, Integer> exclusions = new HashMap<>();
        exclusions.put(df.bH, size * 2 + 2);
        appearance.a(exclusions);
        byte[] signature = container.sign(appearance.h());
        if (signature.length > size) {
            throw new IOException("Not enough space for the signature.");
        }
        byte[] padded = new byte[size];
        System.arraycopy(signature, 0, padded, 0, signature.length);
        cf update = new cf();
        update.b(df.bH, new ex(padded).a(true));
        appearance.b(update);
    }

    /** Deferred signing: copies the file to os with the container's signature in the field's blank /Contents. */
    public static void a(ek reader, String fieldName, OutputStream os, p container)
            throws IOException, DocumentException, GeneralSecurityException {
        com.lowagie.text.pdf.AcroFields fields = reader.core.getAcroFields();
        com.lowagie.text.pdf.PdfDictionary v = fields.getSignatureDictionary(fieldName);
        if (v == null) {
            throw new DocumentException("No signature field " + fieldName + ".");
        }
        if (!fields.signatureCoversWholeDocument(fieldName)) {
            throw new DocumentException("The signature " + fieldName + " is not the last one.");
        }
        com.lowagie.text.pdf.PdfArray range = v.getAsArray(com.lowagie.text.pdf.PdfName.BYTERANGE);
        if (range == null || range.size() != 4 || range.getAsNumber(0).intValue() != 0) {
            throw new DocumentException("Only one exclusion space is supported.");
        }
        int gapStart = range.getAsNumber(1).intValue();
        int gapEnd = range.getAsNumber(2).intValue();
        byte[] file = fileBytes(reader);
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        signed.write(file, 0, gapStart);
        signed.write(file, gapEnd, file.length - gapEnd);
        byte[] signature = container.sign(new ByteArrayInputStream(signed.toByteArray()));
        int space = gapEnd - gapStart - 2;
        if ((space & 1) != 0 || space / 2 < signature.length) {
            throw new DocumentException("Not enough space for the signature.");
        }
        StringBuilder hex = new StringBuilder(space);
        for (byte b : signature) {
            hex.append(String.format("%02x", b & 0xff));
        }
        while (hex.length() < space) {
            hex.append('0');
        }
        os.write(file, 0, gapStart + 1);
        os.write(hex.toString().getBytes(StandardCharsets.ISO_8859_1));
        os.write(file, gapEnd - 1, file.length - gapEnd + 1);
        os.flush();
    }

    private static byte[] fileBytes(ek reader) throws IOException {
        com.lowagie.text.pdf.RandomAccessFileOrArray file = reader.core.getSafeFile();
        file.reOpen();
        try {
            byte[] bytes = new byte[file.length()];
            file.readFully(bytes);
            return bytes;
        } finally {
            file.close();
        }
    }
}
