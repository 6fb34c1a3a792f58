/*
 * Tests the XML entry points of signing. A SignRequest is built in code, serialised with toXml,
 * loaded through loadXml and signed. The test then checks the return codes of importXmlInfo,
 * SignRequest.parseFromXml and the seal parsers when parts are missing or malformed. The signed
 * result is checked by its widget position, by the colours in the seal image and by parsing the
 * seal back out of the signature XML.
 */
package com.valvotra.tgpdfsign.sign;

import static com.valvotra.tgpdfsign.TestSupport.*;
import static com.valvotra.tgpdfsign.sign.SignKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.valvotra.tgpdfsign.seal.SealBean;
import com.valvotra.tgpdfsign.seal.SealInfo;
import com.valvotra.tgpdfsign.signature.SignRequest;

import esign.utils.exception.ErrorsDiscriptor;
import esign.utils.exception.SuperException;

class SignXmlTest {

    private static Element xml(String text) throws Exception {
        return com.valvotra.tgtext.util.e.a(text).getDocumentElement();
    }

    private static String request() throws Exception {
        SignRequest request = new SignRequest(1, "2", 250, 350);
        request.setSid("sid-9");
        request.setCertB64(Base64.getEncoder().encodeToString(CERT.getEncoded()));
        request.setSealData(seal("1", 0, 0).getSealBase64());
        // The watermark colour (0, 0, 255) is what the blue-pixel count below looks for.
        request.setWaterMark(new WaterMark("COPY", 0, 0, 255));
        return request.toXml();
    }

    @Test
    void requestBuiltWithToXmlSigns() throws Exception {
        PdfSealSigner signer = new PdfSealSigner();
        signer.openPdf(pages(2));
        assertEquals(0, signer.loadXml(request()));
        assertEquals(0, signer.sign());
        byte[] out = finish(signer);
        // The request puts a 78-point seal on page 2 centred at (250, 350): 250 ± 39 and 350 ± 39.
        assertArrayEquals(new float[] {2, 211, 311, 289, 389}, widgets(out).get("Signature1"));
        Element info = signInfos(out).get(0);
        assertEquals("1", text(info, "verify"));
        // the red seal now carries the blue watermark text
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(text(info, "sealB64"))));
        int blue = 0;
        // Each int is packed ARGB, with blue in the low byte and red in bits 16 to 23, so a pixel
        // counts when blue is above 200 and red below 60.
        for (int p : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())) {
            blue += (p & 255) > 200 && (p >> 16 & 255) < 60 ? 1 : 0;
        }
        assertTrue(blue > 100, blue + " blue");
        // the seal of the signature XML reads back
        String sealXml = text(xml(signer.getSignature2().getSignXml()), "seal");
        SealBean seal = new SealBean();
        assertEquals(0, seal.parse(sealXml));
        assertEquals(sealPng(), seal.getSealData().getPicture().getData());
        assertEquals(100f, seal.getSealData().getPicture().getWidth());
    }

    @Test
    void xmlErrorCodes() throws Exception {
        String request = request();
        SignatureInfo info = new SignatureInfo();
        assertEquals(0, info.importXmlInfo(request));
        // Dropping sid, certB64 or sealData gives 1; a sealData that decodes to a seal without its
        // content gives 2.
        assertEquals(1, info.importXmlInfo(request.replaceAll("<sid>.*</sid>", "")));
        assertEquals(1, info.importXmlInfo(request.replaceAll("<certB64>.*</certB64>", "")));
        assertEquals(1, info.importXmlInfo(request.replaceAll("<sealData>.*</sealData>", "")));
        String badSeal = Base64.getEncoder().encodeToString("<Seal><SealInfo/></Seal>".getBytes());
        assertEquals(2, info.importXmlInfo(request.replaceAll("<sealData>.*</sealData>", "<sealData>" + badSeal + "</sealData>")));
        // loadXml throws paramInvalid where importXmlInfo would return 1.
        assertEquals(ErrorsDiscriptor.paramInvalid.code(), assertThrows(SuperException.class,
                () -> new PdfSealSigner().loadXml(request.replaceAll("<sid>.*</sid>", ""))).getCode());

        SignRequest parsed = new SignRequest();
        // parseFromXml gives 0 with sid, certId and data present, 2 without certId and 3 without
        // data.
        assertEquals(0, parsed.parseFromXml(xml("<r><sid>1</sid><certId>c</certId><data>d</data></r>")));
        assertEquals("1", parsed.getSid());
        assertEquals(2, new SignRequest().parseFromXml(xml("<r><sid>1</sid><data>d</data></r>")));
        assertEquals(3, new SignRequest().parseFromXml(xml("<r><sid>1</sid><certId>c</certId></r>")));

        // an encoded seal parses back, escaped text included
        SealBean seal = new SealBean();
        assertEquals(0, seal.parse(seal("1", 0, 0).getSealBase64()));
        // The name holds &, < and >, so the round trip through getEncoded checks that they are
        // escaped and read back.
        seal.getSealData().getProperty().setName("A & <B>");
        SealBean again = new SealBean();
        assertEquals(0, again.parse(seal.getEncoded()));
        assertEquals("A & <B>", again.getSealData().getProperty().getName());
        assertEquals("seal-1", again.getSealData().getEsID());

        assertEquals(2, new SealInfo().parse(xml("<SealInfo><PropertyInfo><type>1</type><name>n</name></PropertyInfo></SealInfo>")));
        // This SignatureInfo is the seal package's class, a different type from the SignatureInfo
        // in the signing package.
        assertEquals(2, new com.valvotra.tgpdfsign.seal.SignatureInfo().parse(
                xml("<Seal><SignInfo><cert/><signatureAlgorithm/></SignInfo></Seal>")));
    }
}
