package com.valvotra.tgpdfsign.sign;

import static com.valvotra.tgpdfsign.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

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
        byte[] toSign = signer.getSignedPdfData();
        assertEquals(0, signer.mergeSignature(cms(toSign), "hash"));
        byte[] out = signer.getSignedPdfBytes();
        write(dir, "out.pdf", out);

        List<Element> infos = signInfos(out);
        assertEquals(1, infos.size());
        Element info = infos.get(0);
        assertEquals("1", text(info, "verify"));
        assertEquals("0", text(info, "modify"));
        assertEquals("0", text(info, "verifyCode"));
        assertEquals(text(info, "docHash"), text(info, "hash"));
        assertEquals("Test Signer", text(info, "certcn"));
        assertEquals("2", text(info, "pageno"));
        assertFalse(text(info, "sealB64").isEmpty());
    }
}
