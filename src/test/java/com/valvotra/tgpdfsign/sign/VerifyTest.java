/*
 * Checks the per-signature report that signInfos builds from signed PDFs. It covers a clean
 * signature, one seal spanning two pages, a field filled by name, an altered document, a rewritten
 * /ByteRange, and a certificate that had expired before signing. The signed helper drives the
 * two-step flow: seal the PDF, sign the returned bytes outside with a given RSA key and
 * certificate, then merge the CMS. gmSignatureChecks tests verifyGbSignature on SES signatures
 * built by GmTestData, for each seal form it offers.
 */
package com.valvotra.tgpdfsign.sign;

import static com.valvotra.tgpdfsign.TestSupport.*;
import static com.valvotra.tgpdfsign.sign.GmTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.bouncycastle.asn1.ASN1Primitive;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.valvotra.gm.sign.SesSignature;
import com.valvotra.tgpdfsign.error.VerifyResultCode;

class VerifyTest {

    /** Signs a two-page PDF with the info, signed elsewhere with that key and certificate. */
    private static byte[] signed(SignatureInfo info, KeyPair keys, X509Certificate cert, byte[][] toSign) throws Exception {
        PdfSealSigner signer = new PdfSealSigner();
        assertEquals(0, signer.openPdf(pdf(page("one@100,700"), page("two@100,700"))));
        signer.setSignature(info);
        assertEquals(0, signer.sign());
        // toSign works as an out parameter: slot 0 receives the exact bytes the CMS covers, so
        // callers can compare them with the report's hash.
        toSign[0] = signer.getSignedPdfData();
        assertEquals(0, signer.mergeSignature(cms(toSign[0], keys.getPrivate(), cert, "SHA256withRSA"), "hash"));
        return signer.getSignedPdfBytes();
    }

    @Test
    void reportsEachSignature() throws Exception {
        byte[][] toSign = new byte[1][];
        byte[] out = signed(seal("1", 200, 300), KEYS, CERT, toSign);
        Element e = signInfos(out).get(0);
        assertEquals("1", text(e, "verify"));
        assertEquals("0", text(e, "modify"));
        assertEquals("0", text(e, "verifyCode"));
        // hash is the lowercase hex SHA-256 of exactly the bytes handed to the external signer.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(toSign[0])), text(e, "hash"));
        assertEquals(text(e, "hash"), text(e, "docHash"));
        assertEquals("Test Signer", text(e, "certcn"));
        assertEquals("Test Signer", text(e, "certIssuer"));
        // certsn is the serial in unpadded lowercase hex, as BigInteger.toString(16) gives it.
        assertEquals(CERT.getSerialNumber().toString(16), text(e, "certsn"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(f.format(CERT.getNotBefore()), text(e, "certSDate"));
        assertEquals(f.format(CERT.getNotAfter()), text(e, "certEDate"));
        // sealB64 must decode to an image that ImageIO can read.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(text(e, "sealB64")))));
        assertEquals("1", text(e, "signType"));
        assertEquals("1", text(e, "pageno"));
        // The seal is drawn 78 x 78 and the report gives its lower left corner: 200 - 39 = 161 and
        // 300 - 39 = 261. So the x and y passed to seal are the seal's centre.
        assertEquals(161, Float.parseFloat(text(e, "posx")), 0.01);
        assertEquals(261, Float.parseFloat(text(e, "posy")), 0.01);
        assertEquals(78, Float.parseFloat(text(e, "posw")), 0.01);
        assertEquals(78, Float.parseFloat(text(e, "posh")), 0.01);
        // SignResult reads the same element into typed getters.
        SignResult result = new SignResult(e);
        assertEquals(1, result.getSignInfo().getVerify());
        assertEquals(0, result.getSignInfo().getModify());
        assertEquals("Test Signer", result.getCertInfo().getCn());

        PdfSealSigner signer = new PdfSealSigner();
        signer.openPdf(out);
        assertEquals(1, signer.getSignatureCount());
        com.valvotra.tgtext.text.pdf.a form = signer.getReader().X();
        assertArrayEquals(toSign[0], signer.getSignedRangeData(form, text(e, "name")));
        // For the only signature, getPreSignHash matches the hex SHA-256 of the whole signed file.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(out)),
                PdfSealSigner.getPreSignHash(form, text(e, "name")));
    }

    @Test
    void edgeSealReportedOnceAndCountIgnoresOnlyQfWidgets() throws Exception {
        // Pages "1-2" with sign type 3 put one seal across both pages. It must be reported once
        // with pageno "1,2", and the count must still be one.
        SignatureInfo info = seal("1-2", 0, 400);
        info.setSignType(3);
        byte[] out = signed(info, KEYS, CERT, new byte[1][]);
        List<Element> infos = signInfos(out);
        assertEquals(1, infos.size());
        assertEquals("3", text(infos.get(0), "signType"));
        assertEquals("1,2", text(infos.get(0), "pageno"));
        PdfSealSigner signer = new PdfSealSigner();
        signer.openPdf(out);
        assertEquals(1, signer.getSignatureCount());

        // a blank field whose name holds an underscore, signed by name
        ByteArrayOutputStream blank = new ByteArrayOutputStream();
        PdfStamper stamper = new PdfStamper(new PdfReader(pdf(page("x@100,700"))), blank);
        PdfFormField field = PdfFormField.createSignature(stamper.getWriter());
        field.setFieldName("Signature_Buyer");
        field.setWidget(new Rectangle(100, 100, 200, 200), PdfAnnotation.HIGHLIGHT_INVERT);
        field.setFlags(PdfAnnotation.FLAGS_PRINT);
        stamper.addAnnotation(field, 1);
        stamper.close();
        signer = new PdfSealSigner();
        assertEquals(0, signer.openPdf(blank.toByteArray()));
        signer.setSignature(seal("1", 0, 0));
        // signNamed fills the existing field rather than adding one, so exactly one signature is
        // counted after the merge.
        assertEquals(0, signer.signNamed("Signature_Buyer"));
        assertEquals(0, signer.mergeSignature(cms(signer.getSignedPdfData()), "hash"));
        out = signer.getSignedPdfBytes();
        signer = new PdfSealSigner();
        signer.openPdf(out);
        assertEquals(1, signer.getSignatureCount());
    }

    @Test
    void changedOrTamperedDocuments() throws Exception {
        byte[] out = signed(seal("1", 200, 300), KEYS, CERT, new byte[1][]);

        // The copy returned by changed is reported with modify 1 and code 610011.
        Element e = signInfos(changed(out)).get(0);
        assertEquals("1", text(e, "modify"));
        assertEquals("610011", text(e, "verifyCode"));

        // the /ByteRange rewritten in place: its first range now stops a byte before the '<' of /Contents
        Matcher m = Pattern.compile("/ByteRange\\s*(\\[0 (\\d+) (\\d+ \\d+\\] +))").matcher(new String(out, StandardCharsets.ISO_8859_1));
        assertTrue(m.find());
        // For example, [0 1000 21002 3000] becomes [0 999 21002 3000]. Padding it with spaces to
        // the old span keeps every later byte in place.
        String moved = "[0 " + (Long.parseLong(m.group(2)) - 1) + " " + m.group(3).trim();
        byte[] tampered = out.clone();
        System.arraycopy(String.format("%-" + (m.end() - m.start(1)) + "s", moved).getBytes(StandardCharsets.ISO_8859_1),
                0, tampered, m.start(1), m.end() - m.start(1));
        e = signInfos(tampered).get(0);
        assertEquals("610002", text(e, "verifyCode"));
        assertEquals("1", text(e, "modify"));
        assertEquals("0", text(e, "verify"));
        assertEquals(0, new SignResult(e).getSignInfo().getVerify());
        assertEquals(1, new SignResult(e).getSignInfo().getModify());

        // the moved range signed anew: the signature value holds, yet the layout check still fails it
        int b = Integer.parseInt(m.group(2)), c = Integer.parseInt(m.group(3).split(" ")[0]);
        ByteArrayOutputStream ranges = new ByteArrayOutputStream();
        ranges.write(tampered, 0, b - 1);
        ranges.write(tampered, c, tampered.length - c);
        byte[] hex = HexFormat.of().formatHex(Base64.getDecoder().decode(cms(ranges.toByteArray()))).getBytes();
        // The digits between '<' at b and '>' at c - 1 are zeroed, then the fresh CMS hex is
        // written from b + 1, so the signature value matches the moved ranges.
        java.util.Arrays.fill(tampered, b + 1, c - 1, (byte) '0');
        System.arraycopy(hex, 0, tampered, b + 1, hex.length);
        e = signInfos(tampered).get(0);
        assertEquals("610002", text(e, "verifyCode"));
        assertEquals("0", text(e, "verify"));
    }

    @Test
    void certificateExpiredBeforeSigning() throws Exception {
        // Both validity offsets are negative, so the whole validity period lies before signing.
        // The report gives 610009 with verify 0.
        X509Certificate old = certificate(KEYS, "CN=Old Signer", -20, -10);
        Element e = signInfos(signed(seal("1", 200, 300), KEYS, old, new byte[1][])).get(0);
        assertEquals("610009", text(e, "verifyCode"));
        assertEquals(0, new SignResult(e).getSignInfo().getVerify());
    }

    @Test
    void gmSignatureChecks() throws Exception {
        // One instant anchors every date below, so the seal's validity, one DAY either side,
        // always contains signDate.
        long now = System.currentTimeMillis();
        byte[] png = Base64.getDecoder().decode(sealPng());
        byte[] data = "the signed ranges".getBytes(StandardCharsets.UTF_8);
        byte[] hash = PdfSealSigner.sm3Digest(data);
        Date from = new Date(now - DAY), to = new Date(now + DAY), signDate = new Date(now);
        KeyPair otherKeys = sm2Keys();
        X509Certificate other = certificate(otherKeys, "CN=Other", -1, 365);
        // This certificate shares the signer's SM2 key but lies wholly in the past. The seal is
        // built with it as well as SM2_CERT.
        X509Certificate expired = certificate(SM2_KEYS, "CN=GM Signer", -20, -10);
        // For each seal form, a valid signature must return 0. Then five failures follow: a
        // certificate missing from the seal, a key that is not the certificate's, a check time two
        // days on and past the seal's validity, a certificate expired at signing, and data whose
        // SM3 hash differs from the signed one.
        for (int form : new int[] {V2014, V2020, V2020_DIGESTS}) {
            byte[] seal = seal(form, png, 40, 40, from, to, SM2_CERT, expired);
            assertEquals(0, verify(sesSignature(seal, signDate, hash, SM2_KEYS.getPrivate(), SM2_CERT), data, signDate));
            assertEquals(VerifyResultCode.SEALCERT_NOTIN_SEALCERTLIST.getNCode(),
                    verify(sesSignature(seal, signDate, hash, otherKeys.getPrivate(), other), data, signDate), "form " + form);
            assertEquals(VerifyResultCode.SIGN_VERIFY_ERROR.getNCode(),
                    verify(sesSignature(seal, signDate, hash, otherKeys.getPrivate(), SM2_CERT), data, signDate));
            assertEquals(VerifyResultCode.SIGN_TIME_NOTIN_SEALVALITE.getNCode(),
                    verify(sesSignature(seal, signDate, hash, SM2_KEYS.getPrivate(), SM2_CERT), data, new Date(now + 2 * DAY)));
            assertEquals(VerifyResultCode.SIGN_TIME_NOTIN_CERTVALITE.getNCode(),
                    verify(sesSignature(seal, signDate, hash, SM2_KEYS.getPrivate(), expired), data, signDate));
            assertEquals(VerifyResultCode.HASH_COMPARE__ERROR.getNCode(),
                    verify(sesSignature(seal, signDate, hash, SM2_KEYS.getPrivate(), SM2_CERT), "other".getBytes(), signDate));
        }
        // The SM3 digest of "abc" must equal a fixed expected value.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                HexFormat.of().formatHex(PdfSealSigner.sm3Digest("abc".getBytes(StandardCharsets.US_ASCII))));
    }

    /**
     * Parses the DER bytes into a SesSignature and returns verifyGbSignature's code, where 0 means
     * success.
     */
    private static int verify(byte[] ses, byte[] data, Date signDate) throws Exception {
        return PdfSealSigner.verifyGbSignature(SesSignature.parse(ASN1Primitive.fromByteArray(ses)), data, signDate);
    }
}
