/*
 * Checks PdfSealSigner's keyword search on a three-page PDF with Latin and Chinese text. Exact
 * search gives each word's centre, findKeywordPositions gives its end, a page list limits the
 * search, and a miss gives an empty string. Expected x values come from Helvetica widths at size
 * 12. SignDemo's printed output for a keyword must match the exact search result.
 */
package com.valvotra.tgpdfsign.sign;

import static com.valvotra.tgpdfsign.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.BaseFont;
import com.valvotra.tgpdfsign.test.SignDemo;

class KeywordTest {

    @TempDir
    File dir;

    @Test
    void findKeywordsOnTheirPagesAndPlaces() throws Exception {
        byte[] pdf = pdf(page("Hello World@100,700", "中文关键字@300,500"), page("nothing here@100,700"),
                page("World again@50,100"));
        // The width of "Hello " includes the space, so "World" starts at 100 + hello.
        float hello = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false).getWidthPoint("Hello ", 12);
        float world = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false).getWidthPoint("World", 12);

        // Hits come as "page,x,y" joined by "|", in page order.
        String centres = open(pdf).findKeywordPositionsExact("World");
        String[] hits = centres.split("\\|");
        assertEquals(2, hits.length, centres);
        assertAt(hits[0], 1, 100 + hello + world / 2, 700);
        assertAt(hits[1], 3, 50 + world / 2, 100);
        assertEquals(centres, open(pdf).findKeywordPosition("World"));

        hits = open(pdf).findKeywordPositions("World").split("\\|");
        assertEquals(2, hits.length);
        // Here x is the end of the word, not its centre.
        assertAt(hits[0], 1, 100 + hello + world, 700);
        assertAt(hits[1], 3, 50 + world, 100);

        hits = open(pdf).findKeywordPositionsInPages("World", "2,3").split("\\|");
        assertEquals(1, hits.length);
        assertAt(hits[0], 3, 50 + world / 2, 100);

        String chinese = open(pdf).findKeywordPositionsExact("关键字");
        // Each CJK character is 12 wide, so 关键字 starts 24 after x 300 and its centre lies 18
        // further on, at 342 in all.
        assertAt(chinese, 1, 300 + 24 + 18, 500);
        assertEquals("", open(pdf).findKeywordPositionsExact("absent"));
        // 中文 appears only on page 1, so searching page 2 finds nothing.
        assertEquals("", open(pdf).findKeywordPositionsInPages("中文", "2"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 buffer to capture the demo's output, and the finally
        // block restores it.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            SignDemo.main(new String[] {write(dir, "in.pdf", pdf).getPath(), "关键字"});
        } finally {
            System.setOut(out);
        }
        assertEquals(chinese, printed.toString("UTF-8").trim());
    }

    private static PdfSealSigner open(byte[] pdf) {
        PdfSealSigner signer = new PdfSealSigner();
        assertEquals(0, signer.openPdf(pdf));
        return signer;
    }

    /** "page,x,y" is that page, x there, y within the line of text 12 high at that baseline. */
    private static void assertAt(String hit, int page, float x, float baseline) {
        String[] p = hit.split(",");
        assertEquals(3, p.length, hit);
        assertEquals(page, Integer.parseInt(p[0]), hit);
        assertEquals(x, Float.parseFloat(p[1]), 1, hit);
        float y = Float.parseFloat(p[2]);
        // y must lie strictly above the baseline and less than 9 points above it, so a baseline of
        // 700 needs a value between 700 and 709; x may be off by up to 1 point.
        assertTrue(y > baseline && y < baseline + 9, hit);
    }
}
