/*
 * Covers the other ways PdfSealSigner places signatures: seals found by keyword, with text and
 * image descriptions attached; several signatures in one pass; blank fields already in the PDF;
 * and deferred signing. Deferred signing writes a blank signature to a file or stream, and a CMS
 * is merged into it later through several merge methods. A last test builds signatures from an XML
 * of ready-made CMS blobs. Results are read back with OpenPDF and with signInfos, whose verify and
 * modify flags show each signature still holds.
 */
package com.valvotra.tgpdfsign.sign;

import static com.valvotra.tgpdfsign.TestSupport.*;
import static com.valvotra.tgpdfsign.sign.SignKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfRectangle;
import com.valvotra.tgpdfsign.PdfEdits;
import com.valvotra.tgpdfsign.seal.SealOptions;

import esign.utils.exception.ErrorsDiscriptor;
import esign.utils.exception.SuperException;

class SignModesTest {

    @TempDir
    File dir;

    /**
     * Returns "page,cx,cy" with one decimal, shifting the widget's centre y by -dy so it can be
     * compared with a keyword hit.
     */
    private static String centre(float[] p, float dy) {
        return String.format("%d,%.1f,%.1f", (int) p[0], (p[1] + p[3]) / 2, (p[2] + p[4]) / 2 - dy);
    }

    @Test
    void keywordSealsAndDescriptions() throws Exception {
        // Page 1 holds the keyword twice and page 2 once, and page 2 is rotated by 90 degrees.
        byte[] pdf = rotate(pdf(page("Party A@100,700", "Party A@300,200"), page("Party A@100,500")), 2, 90);
        // page 1 cropped away from the origin: positions stay those of the user space
        pdf = PdfEdits.edit(pdf, (s, r) -> r.getPageN(1).put(PdfName.CROPBOX, new PdfRectangle(50, 60, 545, 782)));
        PdfSealSigner signer = new PdfSealSigner();
        signer.openPdf(pdf);
        Set<String> hits = new TreeSet<>();
        // The hits come as "page,x,y" entries separated by "|".
        for (String hit : signer.findKeywordPositionsExact("Party A").split("\\|")) {
            String[] h = hit.split(",");
            float x = Float.parseFloat(h[1]), y = Float.parseFloat(h[2]);
            // page 2 turns by 90 degrees: the viewer sees user (x, y) at (y, 595 - x)
            hits.add(h[0] + String.format(",%.1f,%.1f", h[0].equals("2") ? y : x, h[0].equals("2") ? 595 - x : y));
        }
        SignatureInfo info = seal("1", 0, 0);
        // Type 4 puts one seal centred on each keyword hit, as the check that hits equal seals
        // requires.
        info.setSignType(4);
        info.setKeyword("Party A");
        SealOptions text = new SealOptions();
        text.setDescription("approved");
        text.setFontSize(12);
        // Page "0" attaches the text description to every page.
        text.setPage("0");
        text.setPosX(50);
        text.setPosY(100);
        SealOptions image = new SealOptions();
        image.setDescriptionType(2);
        image.setDescription(sealPng());
        image.setImgWidth(40);
        image.setImgHeight(40);
        image.setPosType(2);
        image.setKeyWord("Party A");
        // centre(..., -50) adds 50 back, so each image's centre lies 50 points below its keyword
        // hit.
        image.setPosY(-50);
        info.setDescriptionInfoList(List.of(text, image));
        signer.setSignatures(new ArrayList<>(List.of(info)));
        assertEquals(0, signer.signMultiple());
        byte[] out = finish(signer);

        Set<String> seals = new TreeSet<>(), images = new TreeSet<>(), texts = new TreeSet<>();
        for (Map.Entry<String, float[]> w : widgets(out).entrySet()) {
            String ap = appearance(out, w.getKey());
            // _QF_Attached_Key_ is tested first because every such name also contains
            // _QF_Attached_.
            if (w.getKey().contains("_QF_Attached_Key_")) {
                images.add(centre(w.getValue(), -50));
            } else if (w.getKey().contains("_QF_Attached_")) {
                texts.add((int) w.getValue()[0] + (ap.contains("Tj") ? " text" : "") + (ap.contains(" Do") ? " image" : ""));
            } else {
                seals.add(centre(w.getValue(), 0));
            }
        }
        assertEquals(hits, seals);
        assertEquals(hits, images);
        // a text field on the upright page, a rendered picture of the text on the turned one
        assertEquals(Set.of("1 text", "2 image"), texts);
        // Seals and descriptions together show one distinct /V.
        assertEquals(1, values(out).size());

        signer = new PdfSealSigner();
        signer.openPdf(pdf);
        info.setKeyword("Party B");
        signer.setSignatures(new ArrayList<>(List.of(info)));
        // A keyword missing from the PDF makes signMultiToStream return KEYWORD_NOT_FOUND.
        assertEquals(ErrorsDiscriptor.KEYWORD_NOT_FOUND.code(), signer.signMultiToStream(new ByteArrayOutputStream(), "SHA-256"));
    }

    @Test
    void severalSignaturesInOnePass() throws Exception {
        SignatureInfo second = seal("1-2", 300, 400);
        second.setSignType(2);
        byte[] out = signed(2, 2, seal("1", 200, 300), second);
        Map<String, float[]> w = widgets(out);
        assertEquals(Set.of("Signature1", "Signature2", "Signature2_QF_MULTI_2"), w.keySet());
        assertArrayEquals(new float[] {1, 161, 261, 239, 339}, w.get("Signature1"));
        // The second signature, centred at (300, 400), spans 261 to 339 by 361 to 439 on both of
        // its pages.
        assertArrayEquals(new float[] {1, 261, 361, 339, 439}, w.get("Signature2"));
        assertArrayEquals(new float[] {2, 261, 361, 339, 439}, w.get("Signature2_QF_MULTI_2"));
        assertEquals(1, values(out).size());
        List<Element> infos = signInfos(out);
        assertEquals(2, infos.size());
        for (Element info : infos) {
            assertEquals("1", text(info, "verify"));
        }
    }

    @Test
    void signExistingBlankFields() throws Exception {
        // blankFields puts sigA at x 100 to 200 and sigB at x 250 to 350, both at y 100 to 180.
        byte[] pdf = blankFields(pages(1), "sigA", "sigB");
        PdfSealSigner signer = new PdfSealSigner();
        signer.openPdf(pdf);
        signer.setSignature(seal("1", 0, 0));
        assertEquals(0, signer.signNamed("sigB"));
        byte[] out = finish(signer);
        assertEquals("null", value(out, "sigA"));
        assertNotEquals("null", value(out, "sigB"));
        assertTrue(appearance(out, "sigB").contains(" Do"));
        // The seal fills sigB's existing rectangle, and the (0, 0) position is not used.
        assertArrayEquals(new float[] {1, 250, 100, 350, 180}, widgets(out).get("sigB"));
        assertEquals("1", text(signInfos(out).get(0), "verify"));

        signer = new PdfSealSigner();
        signer.openPdf(pdf);
        // Two SignatureInfos for two field names, so signMultiNamed fills both fields.
        signer.setSignatures(new ArrayList<>(List.of(seal("1", 0, 0), seal("1", 0, 0))));
        assertEquals(0, signer.signMultiNamed(List.of("sigA", "sigB")));
        out = finish(signer);
        assertEquals(value(out, "sigA"), value(out, "sigB"));
        assertNotEquals("null", value(out, "sigA"));
        assertTrue(appearance(out, "sigA").contains(" Do"));
        assertTrue(appearance(out, "sigB").contains(" Do"));
        assertEquals(2, signInfos(out).size());

        PdfSealSigner unknown = new PdfSealSigner();
        unknown.openPdf(pdf);
        unknown.setSignatures(new ArrayList<>(List.of(seal("1", 0, 0))));
        assertEquals(ErrorsDiscriptor.FIELD_NOT_EXIST.code(),
                assertThrows(SuperException.class, () -> unknown.signNamed("sigC")).getCode());
        // Two field names with only one SignatureInfo makes signMultiNamed throw code 600018.
        assertEquals(600018, assertThrows(SuperException.class, () -> unknown.signMultiNamed(List.of("sigA", "sigB"))).getCode());
    }

    /**
     * Brings the five merge overloads to one shape, so a single loop can run each of them.
     */
    private interface Merge {
        void into(PdfSealSigner signer, String sig, String blank, String out) throws Exception;
    }

    @Test
    void deferredSigning() throws Exception {
        String[] blanks = new String[4];
        // The SHA-1 cases give /adbe.pkcs7.sha1 and the SHA-256 cases /adbe.pkcs7.detached.
        String[] subFilters = {"/adbe.pkcs7.sha1", "/adbe.pkcs7.detached", "/adbe.pkcs7.detached", "/adbe.pkcs7.sha1"};
        for (int i = 0; i < 4; i++) {
            blanks[i] = new File(dir, "blank" + i + ".pdf").getPath();
            PdfSealSigner signer = new PdfSealSigner();
            signer.openPdf(pages(2));
            // signToFile / signToStream sign the first of the two
            signer.setSignatures(new ArrayList<>(List.of(seal("1", 200, 300), seal("2", 200, 300))));
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            assertEquals(0, i == 0 ? signer.signToFile(blanks[i], "SHA-1")
                    : i == 1 ? signer.signToStream(os, "SHA-256")
                    : i == 2 ? signer.signMultiToFile(blanks[i], "SHA-256")
                    : signer.signMultiToStream(os, "SHA-1"));
            // Only the stream variants fill os, so their output is saved under the blank file's
            // path here.
            if (os.size() > 0) {
                Files.write(new File(blanks[i]).toPath(), os.toByteArray());
            }
        }
        // With m % 4 the fifth merge reuses blank 0.
        Merge[] merges = {
            (s, sig, b, o) -> s.mergeSignatureIntoPdf(sig, b, o),
            (s, sig, b, o) -> s.mergeSignatureIntoPdf(sig, b, o, null, "Signature1"),
            (s, sig, b, o) -> s.mergeSignatureIntoPdf(sig, b, null, o, null, null, null),
            (s, sig, b, o) -> {
                try (FileInputStream in = new FileInputStream(b); FileOutputStream os = new FileOutputStream(o)) {
                    s.mergeSignatureIntoStream(sig, null, in, null, os, null, null, null);
                }
            },
            (s, sig, b, o) -> s.mergeSignatureIntoFile(sig, "Signature1", b, o, null, null),
        };
        for (int m = 0; m < merges.length; m++) {
            int i = m % 4;
            byte[] blank = Files.readAllBytes(new File(blanks[i]).toPath());
            AcroFields fields = new PdfReader(blank).getAcroFields();
            assertEquals(subFilters[i], fields.getSignatureDictionary("Signature1").get(PdfName.SUBFILTER).toString());
            byte[] contents = fields.getSignatureDictionary("Signature1").getAsString(PdfName.CONTENTS).getOriginalBytes();
            // Before merging, /Contents is an all-zero placeholder.
            assertArrayEquals(new byte[contents.length], contents, "blank signature");

            File out = new File(dir, "signed" + m + ".pdf");
            merges[m].into(new PdfSealSigner(), cms(signedRanges(blank, "Signature1")), blanks[i], out.getPath());
            byte[] signed = Files.readAllBytes(out.toPath());
            // Same length and same signed ranges: the merge fills /Contents in place without
            // moving any byte the signature covers.
            assertEquals(blank.length, signed.length);
            assertArrayEquals(signedRanges(blank, "Signature1"), signedRanges(signed, "Signature1"));
            List<Element> infos = signInfos(signed);
            // signToFile and signToStream sign only the first SignatureInfo, while the multi
            // variants sign both.
            assertEquals(i < 2 ? 1 : 2, infos.size());
            assertEquals("1", text(infos.get(0), "verify"), "merge " + m);
            assertEquals("0", text(infos.get(0), "modify"), "merge " + m);
        }
    }

    /**
     * Builds one signature entry carrying the certificate, a square rect at (x, y), the page, the
     * field name, the seal image and the Base64 CMS.
     */
    private static String mergeEntry(String field, int page, int x, int y, int size, String cms) throws Exception {
        return "<signature><signCert>" + Base64.getEncoder().encodeToString(CERT.getEncoded()) + "</signCert>"
                + "<rect><x>" + x + "</x><y>" + y + "</y><width>" + size + "</width><height>" + size + "</height></rect>"
                + "<pageNo>" + page + "</pageNo><fieldName>" + field + "</fieldName><signId>" + field + "</signId>"
                + "<mergeRange>0</mergeRange><dateTime>2024-01-02 03:04:05</dateTime>"
                + "<imageContent>" + sealPng() + "</imageContent><signContent>" + cms + "</signContent></signature>";
    }

    @Test
    void mergeSignaturesFromXml() throws Exception {
        File src = write(dir, "in.pdf", pages(2));
        String one = cms("one".getBytes()), two = cms("two".getBytes());
        String xml = "<merge>" + mergeEntry("First", 1, 150, 200, 100, one) + mergeEntry("Second", 2, 300, 400, 60, two)
                + "</merge>";
        File dst = new File(dir, "out.pdf");
        assertEquals(0, new PdfSealSigner().mergeSignaturesFromXml(src.getPath(), "", xml, dst.getPath()));
        byte[] out = Files.readAllBytes(dst.toPath());
        // The 100-point rect at (150, 200) comes out as a 78-point square centred there: 150 ± 39
        // and 200 ± 39.
        assertArrayEquals(new float[] {1, 111, 161, 189, 239}, widgets(out).get("First"));
        // The 60-point rect at (300, 400) comes out as a 47-point square centred there.
        assertArrayEquals(new float[] {2, 276.5f, 376.5f, 323.5f, 423.5f}, widgets(out).get("Second"));
        AcroFields fields = new PdfReader(out).getAcroFields();
        // Each entry adds its own revision, in the order the entries appear in the XML.
        assertEquals(2, fields.getTotalRevisions());
        assertEquals(1, fields.getRevision("First"));
        assertEquals(2, fields.getRevision("Second"));
        for (String[] f : new String[][] {{"First", one}, {"Second", two}}) {
            byte[] given = Base64.getDecoder().decode(f[1]);
            byte[] contents = fields.getSignatureDictionary(f[0]).getAsString(PdfName.CONTENTS).getOriginalBytes();
            // Only the leading bytes are compared, as /Contents may be longer than the given blob.
            assertArrayEquals(given, Arrays.copyOf(contents, given.length), f[0]);
        }
    }
}
