/*
 * Tests where PdfSealSigner puts seal widgets and how it splits edge seals across pages. Each case
 * sets a SignatureInfo and signs with sign(), signSingleDeferred() or signMultiple(). It then
 * merges a CMS over the hand-out bytes through finish() and reads widgets back as {page, llx, lly,
 * urx, ury}. Expected rectangles follow from the 78-point seal and the 595 x 842 A4 page, and by
 * default (x, y) is the seal's centre.
 */
package com.valvotra.tgpdfsign.sign;

import static com.valvotra.tgpdfsign.TestSupport.*;
import static com.valvotra.tgpdfsign.sign.SignKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import esign.utils.exception.ErrorsDiscriptor;
import esign.utils.exception.SuperException;

class SealSignTest {

    @TempDir
    File dir;

    @Test
    void singlePageSealTwoPhase() throws Exception {
        File src = write(dir, "in.pdf", pdf(page("first@100,700"), page("second@100,700")));
        PdfSealSigner signer = new PdfSealSigner();
        assertEquals(0, signer.openPdf(src.getPath()));
        signer.setSignature(seal("-1", 200, 300));
        assertEquals(0, signer.sign());
        assertEquals("Test Signer", signer.getSignerName());
        byte[] toSign = signer.getSignedPdfData();
        // The Base64 text, the byte array and the stream all give the same hand-out bytes.
        assertEquals(Base64.getEncoder().encodeToString(toSign), signer.getSignedPdfContent());
        assertArrayEquals(toSign, signer.getSignedPdfStream().readAllBytes());
        // The CMS is made over exactly the bytes handed out, which is what makes verify "1" and
        // docHash equal to hash below.
        assertEquals(0, signer.mergeSignature(cms(toSign), "hash"));
        byte[] out = Base64.getDecoder().decode(signer.getSignedPdfBase64());

        List<Element> infos = signInfos(out);
        assertEquals(1, infos.size());
        Element info = infos.get(0);
        assertEquals("1", text(info, "verify"));
        assertEquals("0", text(info, "modify"));
        assertEquals("0", text(info, "verifyCode"));
        assertEquals(text(info, "docHash"), text(info, "hash"));
        assertEquals("Test Signer", text(info, "certcn"));
        // posPage "-1" counts from the end, so on two pages it is page 2.
        assertEquals("2", text(info, "pageno"));
        assertFalse(text(info, "sealB64").isEmpty());
        assertTrue(new PdfReader(out).getAcroFields().signatureCoversWholeDocument("Signature1"));
        // Centre (200, 300) and half-size 39 give x 161 to 239 and y 261 to 339.
        assertArrayEquals(new float[] {2, 161, 261, 239, 339}, widgets(out).get("Signature1"));
    }

    /** Where the seal of a single-page signature lands, as {page, llx, lly, urx, ury}; seal 78 x 78 points. */
    private float[] placed(int pages, Consumer<SignatureInfo> how) throws Exception {
        // Page "1" and centre (200, 300) are the base that each lambda then changes.
        SignatureInfo info = seal("1", 200, 300);
        how.accept(info);
        return widgets(signed(pages, 0, info)).get("Signature1");
    }

    @Test
    void sealPlacement() throws Exception {
        // page from the end, y from the page's top edge (A4: 842 high)
        assertArrayEquals(new float[] {2, 161, 503, 239, 581}, placed(3, i -> {
            i.setPosPage("-2");
            i.setOriginPageType(2);
        }));
        // (x, y) is the seal's top-left corner
        assertArrayEquals(new float[] {1, 100, 722, 178, 800}, placed(1, i -> {
            // With the top-left corner at (100, 800), the box spans x 100 to 178 and y 800 - 78 =
            // 722 to 800.
            i.setOriginSignType(2);
            i.setPosX(100);
            i.setPosY(800);
        }));
        // fractions of the page (595 x 842)
        assertArrayEquals(new float[] {1, 258.5f, 171.5f, 336.5f, 249.5f}, placed(1, i -> {
            // 0.5 × 595 = 297.5 and 0.25 × 842 = 210.5; each ± 39 gives the expected box.
            i.setCoordinateType(2);
            i.setPosX(0.5f);
            i.setPosY(0.25f);
        }));
        // the sign time: 16 points taller, with the time written under the seal
        SignatureInfo info = seal("1", 200, 300);
        info.setAddSignTime(true);
        byte[] out = signed(1, 0, info);
        // The box grows to 94 points high but stays centred at y 300: 300 ± 47 gives 253 to 347,
        // and the width is unchanged.
        assertArrayEquals(new float[] {1, 161, 253, 239, 347}, widgets(out).get("Signature1"));
        assertTrue(appearance(out, "Signature1").contains("(" + info.getSignDate() + ")Tj"));
        assertTrue(appearance(out, "Signature1").contains(" Do"));
        // a page cropped away from the origin: sign() and signSingleDeferred() put the seal at one place
        byte[] cropped = com.valvotra.tgpdfsign.PdfEdits.pages(pages(1), 0, PdfName.CROPBOX, 50, 40, 545, 800);
        for (int how = 0; how < 2; how++) {
            PdfSealSigner signer = new PdfSealSigner();
            signer.openPdf(cropped);
            signer.setSignature(seal("1", 200, 300));
            assertEquals(0, how == 0 ? signer.sign() : signer.signSingleDeferred());
            assertArrayEquals(new float[] {1, 211, 301, 289, 379}, widgets(finish(signer)).get("Signature1"));
        }
    }

    /** One signature reported (the _QF_ widgets are skipped), of that type and pages; one value in all widgets. */
    private static void assertOneSignature(byte[] out, String type, String pages) throws Exception {
        // Several widgets may exist, but signInfos must report them as a single signature.
        List<Element> infos = signInfos(out);
        assertEquals(1, infos.size());
        assertEquals(type, text(infos.get(0), "signType"));
        assertEquals(pages, text(infos.get(0), "pageno"));
        assertEquals("1", text(infos.get(0), "verify"));
        assertEquals(1, values(out).size());
    }

    @Test
    void multiPageAndEdgeSeals() throws Exception {
        // type 2 through sign(): the seal at one place on each listed page
        SignatureInfo info = seal("1-3,5", 200, 300);
        info.setSignType(2);
        byte[] out = signed(6, 0, info);
        Map<String, float[]> w = widgets(out);
        assertEquals(List.of("Signature1", "Signature1_QF_MULTI_2", "Signature1_QF_MULTI_3", "Signature1_QF_MULTI_5"),
                new ArrayList<>(w.keySet()));
        for (float[] p : w.values()) {
            assertArrayEquals(new float[] {161, 261, 239, 339}, Arrays.copyOfRange(p, 1, 5));
        }
        assertOneSignature(out, "2", "1,2,3,5");

        // type 2, "0" = every page, through signSingleDeferred()
        info = seal("0", 200, 300);
        info.setSignType(2);
        assertOneSignature(signed(3, 1, info), "2", "1,2,3");

        // type 3 through signMultiple(): groups of 3 pages, each page one third of the seal at its right edge
        info = seal("0", 200, 300);
        info.setSignType(3);
        info.setCustomPerSealNum(3);
        out = signed(6, 2, info);
        w = widgets(out);
        assertEquals(6, w.size());
        for (float[] p : w.values()) {
            assertArrayEquals(new float[] {566.33f, 261, 595, 339}, Arrays.copyOfRange(p, 1, 5), 0.01f);
        }
        assertOneSignature(out, "3", "1,2,3,4,5,6");

        // type 3 on pages whose media box starts at (0, 100), half way up: every strip at one height
        PdfSealSigner signer = new PdfSealSigner();
        // The media box starts at y 100 and is 842 high, so y fraction 0.5 is 100 + 421 = 521, and
        // 521 ± 39 gives 482 to 560.
        signer.openPdf(com.valvotra.tgpdfsign.PdfEdits.pages(pages(3), 0, PdfName.MEDIABOX, 0, 100, 595, 942));
        info = seal("0", 200, 0.5f);
        info.setSignType(3);
        info.setCoordinateType(2);
        signer.setSignature(info);
        assertEquals(0, signer.sign());
        for (float[] p : widgets(finish(signer)).values()) {
            assertArrayEquals(new float[] {482, 560}, new float[] {p[2], p[4]}, 0.01f);
        }
    }

    /** Signs an edge seal over n pages; returns the strip width on each page. */
    private List<Float> strips(SignatureInfo info, int n) throws Exception {
        // Each widget's width, rounded to two decimals, is stored at index page - 1, which assumes
        // one strip per page.
        info.setSignType(3);
        List<Float> widths = new ArrayList<>(java.util.Collections.nCopies(n, 0f));
        for (float[] p : widgets(signed(n, 0, info)).values()) {
            widths.set((int) p[0] - 1, Math.round((p[3] - p[1]) * 100) / 100f);
        }
        return widths;
    }

    @Test
    void edgeSealLayout() throws Exception {
        // strip width for k strips of a 78-point seal: (78 + 4 (k - 1)) / k
        float k2 = 41, k3 = 28.67f, k4 = 22.5f, k5 = 18.8f;
        // In the 11-page case the last group has only 3 pages and uses k3. The 7-page case ends
        // with groups of 2, 2 and 3 pages. The rangeSize 10 case uses k5 widths over just 3 pages.
        Object[][] cases = {
            // pages, customPerSealNum, rangeSize of a SignPageState (0: none), groups, strips per group, widths
            {4, 0, 0, 1, 4, List.of(k4, k4, k4, k4)},
            {6, 0, 0, 2, 3, List.of(k3, k3, k3, k3, k3, k3)},
            {11, 0, 0, 3, 4, List.of(k4, k4, k4, k4, k4, k4, k4, k4, k3, k3, k3)},
            {7, 3, 0, 3, 2, List.of(k2, k2, k2, k2, k3, k3, k3)},
            {3, 0, 10, 1, 5, List.of(k5, k5, k5)},
        };
        for (Object[] c : cases) {
            SignatureInfo info = seal("0", 200, 300);
            info.setCustomPerSealNum((int) c[1]);
            if ((int) c[2] > 0) {
                SignPageState state = new SignPageState();
                state.setRangeSize((int) c[2]);
                info.setMergeEdgeSign(state);
            }
            assertEquals(c[5], strips(info, (int) c[0]), Arrays.toString(c));
            // Signing writes sealCount and perSealNum back into the SignatureInfo, which is why
            // they are read after strips() returns.
            assertEquals(c[3], info.getSealCount(), Arrays.toString(c));
            assertEquals(c[4], info.getPerSealNum(), Arrays.toString(c));
        }
    }

    /**
     * Gives the signer's return code, or the code of a thrown SuperException, so one assertion
     * covers both ways an error is reported.
     */
    private int signCode(int type, String pages, boolean multiple) throws Exception {
        PdfSealSigner signer = new PdfSealSigner();
        signer.openPdf(pages(3));
        SignatureInfo info = seal(pages, 200, 300);
        info.setSignType(type);
        try {
            if (multiple) {
                signer.setSignatures(new ArrayList<>(List.of(info)));
                return signer.signMultiple();
            }
            signer.setSignature(info);
            return signer.sign();
        } catch (SuperException e) {
            return e.getCode();
        }
    }

    @Test
    void pageLists() throws Exception {
        SignatureInfo info = seal("1,-1", 200, 300);
        info.setSignType(2);
        // "-1" means the last page, so "1,-1" on 3 pages becomes pages 1 and 3.
        assertEquals("1,3", text(signInfos(signed(3, 0, info)).get(0), "pageno"));

        int outOfRange = ErrorsDiscriptor.PAGE_OUT_OF_RANGE.code();
        // Any page past the third fails with the same code for types 1, 2 and 3.
        assertEquals(outOfRange, signCode(1, "4", true));
        assertEquals(outOfRange, signCode(2, "5-7", true));
        assertEquals(outOfRange, signCode(3, "4-6", true));
        for (boolean multiple : new boolean[] {false, true}) {
            // For type 1, "0" (every page) is rejected with PAGE_ERROR by both sign() and
            // signMultiple().
            assertEquals(ErrorsDiscriptor.PAGE_ERROR.code(), signCode(1, "0", multiple));
        }
    }
}
