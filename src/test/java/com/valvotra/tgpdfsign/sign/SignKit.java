package com.valvotra.tgpdfsign.sign;

import static com.valvotra.tgpdfsign.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

/** Helpers of the signing tests: PDFs to sign, the merge of a two-phase signing, widgets read back with OpenPDF. */
final class SignKit {

    private SignKit() {
    }

    static byte[] pages(int n) throws Exception {
        String[][] p = new String[n][];
        for (int i = 0; i < n; i++) {
            p[i] = page("page " + (i + 1) + "@100,700");
        }
        return pdf(p);
    }

    /** The signed PDF after the hand-out bytes were signed elsewhere and merged; OpenPDF finds each signature intact. */
    static byte[] finish(PdfSealSigner signer) throws Exception {
        signer.mergeSignature(cms(signer.getSignedPdfData()), "hash");
        byte[] out = signer.getSignedPdfBytes();
        AcroFields fields = new PdfReader(out).getAcroFields();
        for (String name : fields.getSignedFieldNames()) {
            assertTrue(fields.verifySignature(name).verify(), name);
        }
        return out;
    }

    /** A PDF of n pages signed with sign() (how 0), signSingleDeferred() (1) or signMultiple() (2), then merged. */
    static byte[] signed(int n, int how, SignatureInfo... infos) throws Exception {
        PdfSealSigner signer = new PdfSealSigner();
        signer.openPdf(pages(n));
        if (how == 2) {
            signer.setSignatures(new ArrayList<>(List.of(infos)));
        } else {
            signer.setSignature(infos[0]);
        }
        int rc = how == 0 ? signer.sign() : how == 1 ? signer.signSingleDeferred() : signer.signMultiple();
        if (rc != 0) {
            throw new AssertionError("signing returned " + rc);
        }
        return finish(signer);
    }

    /** Field name to {page, llx, lly, urx, ury} of its first widget, as a viewer sees the page. */
    static Map<String, float[]> widgets(byte[] pdf) throws Exception {
        AcroFields fields = new PdfReader(pdf).getAcroFields();
        Map<String, float[]> map = new TreeMap<>();
        for (String name : fields.getAllFields().keySet()) {
            map.put(name, fields.getFieldPositions(name));
        }
        return map;
    }

    /** The /V of a field's widget ("null" where it has none). */
    static String value(byte[] pdf, String field) throws Exception {
        return String.valueOf(new PdfReader(pdf).getAcroFields().getFieldItem(field).getWidget(0).get(PdfName.V));
    }

    /** The distinct /V of all fields. */
    static Set<String> values(byte[] pdf) throws Exception {
        Set<String> v = new LinkedHashSet<>();
        for (String name : new PdfReader(pdf).getAcroFields().getAllFields().keySet()) {
            v.add(value(pdf, name));
        }
        return v;
    }

    /** The bytes the /ByteRange of the signature field covers. */
    static byte[] signedRanges(byte[] pdf, String field) throws Exception {
        PdfArray range = new PdfReader(pdf).getAcroFields().getSignatureDictionary(field).getAsArray(PdfName.BYTERANGE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < range.size(); i += 2) {
            out.write(pdf, range.getAsNumber(i).intValue(), range.getAsNumber(i + 1).intValue());
        }
        return out.toByteArray();
    }

    /** The PDF with blank signature fields on page 1, the i-th at (100 + 150 i, 100) - (200 + 150 i, 180). */
    static byte[] blankFields(byte[] pdf, String... names) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfStamper stamper = new PdfStamper(reader, out);
        for (int i = 0; i < names.length; i++) {
            PdfFormField field = PdfFormField.createSignature(stamper.getWriter());
            field.setFieldName(names[i]);
            field.setWidget(new Rectangle(100 + 150 * i, 100, 200 + 150 * i, 180), null);
            field.setFlags(PdfAnnotation.FLAGS_PRINT);
            stamper.addAnnotation(field, 1);
        }
        stamper.close();
        return out.toByteArray();
    }

    /** The content of a field's normal appearance: an image is drawn by "Do", text by "Tj". */
    static String appearance(byte[] pdf, String field) throws Exception {
        PdfDictionary widget = new PdfReader(pdf).getAcroFields().getFieldItem(field).getWidget(0);
        PRStream n = (PRStream) PdfReader.getPdfObject(widget.getAsDict(PdfName.AP).get(PdfName.N));
        return new String(PdfReader.getStreamBytes(n), "ISO-8859-1");
    }

    /** The same PDF with page {@code page} turned by /Rotate {@code degrees}. */
    static byte[] rotate(byte[] pdf, int page, int degrees) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        reader.getPageN(page).put(PdfName.ROTATE, new PdfNumber(degrees));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PdfStamper(reader, out).close();
        return out.toByteArray();
    }
}
