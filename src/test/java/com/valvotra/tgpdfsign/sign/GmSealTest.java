/*
 * Signs a PDF end to end with a GM/T 0031 seal in the 2020 layout. The seal from GmTestData is
 * added to a one-page PDF, the bytes to sign are digested with SM3, and an SES_Signature over that
 * digest is built outside the signer and merged back. The test then checks the signature
 * dictionary, the widget size and position, the embedded picture and the verification report. It
 * also checks that an incremental update appended afterwards is reported as a modification.
 */
package com.valvotra.tgpdfsign.sign;

import static com.valvotra.tgpdfsign.TestSupport.*;
import static com.valvotra.tgpdfsign.sign.GmTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

class GmSealTest {

    @Test
    void gmSealSignedElsewhereAndVerified() throws Exception {
        byte[] png = Base64.getDecoder().decode(sealPng());
        long now = System.currentTimeMillis();
        // The seal is 40 by 30 mm and valid from a day ago to 30 days ahead, so verification at
        // test time falls inside that window.
        byte[] seal = seal(V2020, png, 40, 30, new Date(now - DAY), new Date(now + 30 * DAY), SM2_CERT);
        PdfSealSigner signer = new PdfSealSigner();
        assertEquals(0, signer.openPdf(pdf(page("gm@100,700"))));
        SignatureInfo info = new SignatureInfo();
        info.setPosPage("1");
        info.setPosX(200);
        info.setPosY(300);
        assertEquals(0, signer.addSignature(Base64.getEncoder().encodeToString(seal), info));
        assertEquals(0, signer.sign());
        // The SM3 digest of getSignedPdfData is what the SES_Signature signs.
        byte[] hash = PdfSealSigner.sm3Digest(signer.getSignedPdfData());
        byte[] ses = sesSignature(seal, new Date(), hash, SM2_KEYS.getPrivate(), SM2_CERT);
        assertEquals(0, signer.mergeSignature(Base64.getEncoder().encodeToString(ses), "hash"));
        byte[] out = signer.getSignedPdfBytes();

        AcroFields fields = new PdfReader(out).getAcroFields();
        String name = fields.getSignedFieldNames().get(0);
        PdfDictionary dict = fields.getSignatureDictionary(name);
        assertEquals(new PdfName("GM.SealSign"), dict.getAsName(PdfName.FILTER));
        assertEquals(new PdfName("GM.sm2sealv4"), dict.getAsName(PdfName.SUBFILTER));
        // The positions are the page followed by llx, lly, urx and ury, so pos[3] - pos[1] is the
        // width and pos[4] - pos[2] the height.
        float[] pos = fields.getFieldPositions(name);
        // 40 x 30 mm seal: ceil(mm * 3.9 * 0.78) points
        assertEquals(122, pos[3] - pos[1], 0.01);
        // 30 * 3.9 * 0.78 = 91.26 rounds up to 92, just as 40 mm gives 121.68 and 122 for the
        // width.
        assertEquals(92, pos[4] - pos[2], 0.01);
        // The field is centred on the requested x of 200.
        assertEquals(200, (pos[1] + pos[3]) / 2, 0.01);
        // 120 is sealPng's pixel width, so the normal appearance draws the seal picture itself.
        assertTrue(hasImage(fields.getFieldItem(name).getWidget(0).getAsDict(PdfName.AP).getAsStream(PdfName.N), 120));

        List<Element> infos = signInfos(out);
        assertEquals(1, infos.size());
        Element e = infos.get(0);
        assertEquals("0", text(e, "verifyCode"));
        assertEquals("1", text(e, "verify"));
        assertEquals("0", text(e, "modify"));
        // The digest stored in the signature matches the one computed from the document.
        assertEquals(text(e, "docHash"), text(e, "hash"));
        assertEquals("Test Seal", text(e, "sealName"));
        // A fresh sealPng is compared because it returns the same Base64 text on every call.
        assertEquals(sealPng(), text(e, "sealB64"));
        assertEquals("GM Signer", text(e, "certcn"));

        // changed appends a revision after signing, so the report must now flag a modification
        // with that verifyCode.
        e = signInfos(changed(out)).get(0);
        assertEquals("1", text(e, "modify"));
        assertEquals("610011", text(e, "verifyCode"));
    }

    /** Whether the form XObject draws, maybe nested, an image of that pixel width. */
    private static boolean hasImage(PdfDictionary xobj, int width) {
        // Only XObject resources are searched. Image XObjects match on /Width, and any other
        // XObject is searched through its own resources after getPdfObject resolves the reference.
        PdfDictionary res = xobj.getAsDict(PdfName.RESOURCES);
        PdfDictionary xobjs = res == null ? null : res.getAsDict(PdfName.XOBJECT);
        if (xobjs == null) {
            return false;
        }
        for (PdfName key : xobjs.getKeys()) {
            PdfDictionary x = (PdfDictionary) PdfReader.getPdfObject(xobjs.get(key));
            if (PdfName.IMAGE.equals(x.getAsName(PdfName.SUBTYPE)) ? x.getAsNumber(PdfName.WIDTH).intValue() == width
                    : hasImage(x, width)) {
                return true;
            }
        }
        return false;
    }
}
