/*
 * Checks how PdfKeywordUtils turns a keyword hit into a seal position and keeps areas on the page.
 * It covers each page rotation, crop and media boxes, and both origins. Every reader opens a
 * one-page PDF whose page has been given a rotation and an optional box by pages, so each expected
 * number can be traced from the page size.
 */
package com.valvotra.tgpdfsign.util;

import static com.valvotra.tgpdfsign.PdfEdits.*;
import static com.valvotra.tgpdfsign.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfName;
import com.valvotra.tgpdfsign.enums.OriginPageType;
import com.valvotra.tgpdfsign.sign.PagePosition;
import com.valvotra.tgpdfsign.sign.PdfSealSigner;
import com.valvotra.tgpdfsign.sign.SignatureInfo;
import com.valvotra.tgtext.text.Rectangle;
import com.valvotra.tgtext.text.an;
import com.valvotra.tgtext.text.pdf.ek;

/** A4 pages (595 x 842); a keyword hit at (100, 200) of page 1, the seal offset by (10, 20). */
class PdfKeywordUtilsTest {

    /**
     * Page number, x and y of the hit, as strings.
     */
    private static final String[] HIT = {"1", "100", "200"};

    /**
     * When box is given, rect holds its llx, lly, urx and ury.
     */
    private static ek reader(int rotate, PdfName box, float... rect) throws Exception {
        PdfSealSigner signer = new PdfSealSigner();
        assertEquals(0, signer.openPdf(pages(pdf(page("a@100,700")), rotate, box, rect)));
        return signer.getReader();
    }

    @Test
    void buildSignatureFromAKeywordHit() throws Exception {
        PdfSealSigner signer = new PdfSealSigner();
        signer.openPdf(pages(pdf(page("a@100,700")), 90, null));
        // On the page turned 90 degrees, the hit plus offset becomes x = 200 + 10 = 210 and y =
        // 595 - 100 + 20 = 515, the same as the 90 row below.
        SignatureInfo info = signer.buildSignature(4, HIT, 10, 20, "sid-7", true);
        assertEquals(4, info.getSignType());
        assertEquals("sid-7", info.getSignId());
        assertTrue(info.getAddSignTime());
        assertEquals(210, info.getPosX(), 0.01);
        assertEquals(515, info.getPosY(), 0.01);
    }

    @Test
    void signPositionForEachRotationAndOrigin() throws Exception {
        int lb = OriginPageType.LeftBottomCorner.getType();
        int tl = OriginPageType.TopLeftCorner.getType();
        // rotation, x and y seen from the lower left corner of the turned page, y with the top left origin
        float[][] cases = {{0, 110, 220, 180}, {90, 210, 515, 475}, {180, 505, 662, 622}, {270, 652, 120, 80}};
        for (float[] c : cases) {
            ek reader = reader((int) c[0], null);
            PagePosition pos = PdfKeywordUtils.getSignPosition(reader, HIT, 10, 20, lb);
            assertEquals(1, pos.getPage());
            assertEquals(c[1], pos.getPosX(), 0.01, "rotation " + c[0]);
            assertEquals(c[2], pos.getPosY(), 0.01, "rotation " + c[0]);
            assertEquals(c[3], PdfKeywordUtils.getSignPosition(reader, HIT, 10, 20, tl).getPosY(), 0.01);
        }
        // the crop box's origin is taken off
        PagePosition cropped = PdfKeywordUtils.getSignPosition(reader(0, PdfName.CROPBOX, 50, 60, 545, 780), HIT, 10, 20, lb);
        assertEquals(60, cropped.getPosX(), 0.01);
        assertEquals(160, cropped.getPosY(), 0.01);
    }

    @Test
    void adjustSignPositionKeepsTheSealOnThePage() throws Exception {
        ek upright = reader(0, null);
        // a 100 x 100 seal is drawn 78 x 78, 16 higher with the sign time
        assertAdjusted(upright, 0, false, 590, 840, 556, 803);
        assertAdjusted(upright, 0, false, 5, 3, 39, 39);
        assertAdjusted(upright, 0, true, 5, 3, 39, 47);
        assertAdjusted(upright, 0, false, 300, 400, 300, 400);
        // On a page turned 90 degrees the limits swap to 842 wide by 595 high, giving 803 and 556.
        assertAdjusted(reader(90, null), 90, false, 840, 590, 803, 556);
        // A 1000 x 1000 seal drawn at the same 0.78 scale is 780 wide, half 390. That is more than
        // the page can hold, so the lower bound wins and both coordinates end at 390.
        PagePosition big = PdfKeywordUtils.adjustSignPosition(new PagePosition(1, 300, 400), false, upright, 1000, 1000, 0);
        assertEquals(390, big.getPosX(), 0.01);
        assertEquals(390, big.getPosY(), 0.01);
    }

    private static void assertAdjusted(ek reader, int rotation, boolean time, float x, float y, float ex, float ey) {
        PagePosition pos = PdfKeywordUtils.adjustSignPosition(new PagePosition(1, x, y), time, reader, 100, 100, rotation);
        assertEquals(ex, pos.getPosX(), 0.01, x + "," + y);
        assertEquals(ey, pos.getPosY(), 0.01, x + "," + y);
    }

    @Test
    void clipAreaToPage() throws Exception {
        ek upright = reader(0, null);
        // The area is shifted, not cut: each result keeps its size. An area larger than the page
        // is pinned to the origin, and one past the upper right is pulled back until its corner
        // meets (595, 842).
        assertRect(0, 0, 1000, 1000, PdfKeywordUtils.clipAreaToPage(new Rectangle(10, 10, 1010, 1010), upright, 1));
        assertRect(495, 742, 595, 842, PdfKeywordUtils.clipAreaToPage(new Rectangle(550, 800, 650, 900), upright, 1));
        assertRect(0, 0, 100, 100, PdfKeywordUtils.clipAreaToPage(new Rectangle(-20, -30, 80, 70), upright, 1));
        // On the page turned 90 degrees the page is 842 x 595, so the area ends at (842, 595).
        assertRect(742, 495, 842, 595, PdfKeywordUtils.clipAreaToPage(new Rectangle(800, 560, 900, 660), reader(90, null), 1));
        // a media box not at the origin: the clipped area is moved with it, keeping its size
        ek moved = reader(0, PdfName.MEDIABOX, 100, 100, 695, 942);
        // Media box (100, 100)-(695, 942): the area's upper right meets 695, 942, and its lower
        // left is 100 less.
        assertRect(595, 842, 695, 942, PdfKeywordUtils.clipAreaToPage(new Rectangle(550, 800, 650, 900), moved, 1));
    }

    private static void assertRect(float llx, float lly, float urx, float ury, an r) {
        // All four values are compared within 0.01.
        assertArrayEquals(new float[] {llx, lly, urx, ury}, new float[] {r.aq(), r.au(), r.ar(), r.at()}, 0.01f);
    }
}
