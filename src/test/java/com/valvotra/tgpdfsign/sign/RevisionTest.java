/*
 * Tests two whole-file operations of PdfSealSigner: rolling a twice-signed PDF back to the
 * revision one signature covers, and removing link annotations from every page. Inputs are written
 * into the JUnit temporary directory, and results are compared as raw bytes or by counting links
 * and pages.
 */
package com.valvotra.tgpdfsign.sign;

import static com.valvotra.tgpdfsign.PdfEdits.*;
import static com.valvotra.tgpdfsign.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class RevisionTest {

    @TempDir
    File dir;

    @Test
    void revertToTheRevisionASignatureSigned() throws Exception {
        byte[] once = signed(pdf(page("a@100,700"), page("b@100,700")), false);
        // Signing the already signed bytes adds a second revision, so twice holds two signatures.
        byte[] twice = signed(once, false);
        List<Element> infos = signInfos(twice);
        assertEquals(2, infos.size());
        File file = write(dir, "twice.pdf", twice);

        // No signature has xref 99999, so the call returns 2 and leaves the file byte for byte
        // unchanged.
        assertEquals(2, new PdfSealSigner().revertToSignatureRevision(file.getPath(), 99999));
        assertArrayEquals(twice, Files.readAllBytes(file.toPath()));

        // The order of signInfos is not relied on, so the first signature is picked by its field
        // name.
        Element first = text(infos.get(0), "name").equals("Signature1") ? infos.get(0) : infos.get(1);
        // Reverting to the first signature's xref cuts the file back to exactly the once bytes,
        // and its signature then reports no modification.
        assertEquals(0, new PdfSealSigner().revertToSignatureRevision(file.getPath(),
                Integer.parseInt(text(first, "xrefId"))));
        assertArrayEquals(once, Files.readAllBytes(file.toPath()));
        assertEquals("0", text(signInfos(once).get(0), "modify"));
    }

    @Test
    void clearLinkAnnotationsOnEveryPage() throws Exception {
        byte[] linked = links(pdf(page("a@100,700"), page("b@100,700"), page("c@100,700")));
        assertEquals(3, linkCount(linked));
        File src = write(dir, "links.pdf", linked);
        File dst = new File(dir, "clean.pdf");
        assertEquals(0, new PdfSealSigner().clearLinkAnnots(src.getPath(), dst.getPath()));
        byte[] clean = Files.readAllBytes(dst.toPath());
        assertEquals(0, linkCount(clean));
        assertEquals(3, new com.lowagie.text.pdf.PdfReader(clean).getNumberOfPages());

        byte[] signedClean = signed(linked, true);
        assertEquals(0, linkCount(signedClean));
        assertEquals("1", text(signInfos(signedClean).get(0), "verify"));
        assertEquals(3, linkCount(signed(linked, false)));

        // An input that is already signed makes clearLinkAnnots return 1 instead of 0.
        File signedSrc = write(dir, "signed.pdf", signed(linked, false));
        assertEquals(1, new PdfSealSigner().clearLinkAnnots(signedSrc.getPath(), new File(dir, "x.pdf").getPath()));
    }
}
