/*
 * Builds test inputs without files or outside services: PDFs with text at exact places, an RSA key
 * pair with a self-signed certificate, a red seal PNG, seal requests and detached CMS signatures.
 * It also collects the signInfo elements that PdfSealSigner reports. The static block registers
 * the Bouncy Castle provider before KEYS and CERT are initialised, because certificate and cms
 * look the provider up by the name "BC".
 */
package com.valvotra.tgpdfsign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.valvotra.tgpdfsign.sign.PdfSealSigner;
import com.valvotra.tgpdfsign.sign.SignatureInfo;

/**
 * Data the tests make for themselves: PDFs, keys and certificates, seal pictures, detached CMS signatures.
 */
public final class TestSupport {

    static {
        // Static initialisers run in text order, so this runs before CERT needs the provider; the
        // check skips registration when a provider named BC is already installed.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static final KeyPair KEYS = rsaKeys();

    /**
     * The certificate is valid from one day before class load to 365 days after, so it is already
     * valid when the tests sign.
     */
    public static final X509Certificate CERT = certificate(KEYS, "CN=Test Signer,O=tgpdfsign", -1, 365);

    private TestSupport() {
    }

    /** The texts of a test page, each "words@x,y". */
    public static String[] page(String... texts) {
        // Varargs turn page("a@1,2", "b@3,4") into an array, which pdf takes as one page.
        return texts;
    }

    /** What getSignatureInfos reports on a PDF, one element for each signature. */
    public static List<Element> signInfos(byte[] pdf) throws Exception {
        PdfSealSigner signer = new PdfSealSigner();
        // A PDF that fails to open fails the test here, not later through empty XML.
        assertEquals(0, signer.openPdf(pdf));
        String xml = signer.getSignatureInfos();
        signer.close();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("signInfo");
        List<Element> infos = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            infos.add((Element) nodes.item(i));
        }
        return infos;
    }

    public static String text(Element info, String name) {
        // Takes the first matching descendant; a missing name throws NullPointerException.
        return info.getElementsByTagName(name).item(0).getTextContent();
    }

    /**
     * A PDF with one A4 page for each argument; each text "words@x,y" is shown with its baseline start at (x, y).
     */
    public static byte[] pdf(String[]... pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(doc, out);
        doc.open();
        BaseFont latin = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
        BaseFont chinese = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false);
        for (int p = 0; p < pages.length; p++) {
            if (p > 0) {
                doc.newPage();
            }
            PdfContentByte cb = writer.getDirectContent();
            // The tiny stroked square makes each page non-empty, so doc.newPage really adds a page
            // even after a page with no texts, and page() with no texts still yields a page.
            cb.rectangle(0, 0, 1, 1);
            cb.stroke();
            for (String item : pages[p]) {
                // The last '@' splits text from coordinates, so the text may itself contain '@';
                // "Hello World@100,700" gives the text "Hello World" at x 100 and y 700.
                String text = item.substring(0, item.lastIndexOf('@'));
                String[] xy = item.substring(item.lastIndexOf('@') + 1).split(",");
                // All-ASCII text uses Helvetica with WinAnsi encoding, and any other text uses the
                // CJK font STSongStd-Light, both at size 12.
                boolean ascii = text.chars().allMatch(c -> c < 128);
                cb.beginText();
                cb.setFontAndSize(ascii ? latin : chinese, 12);
                // The text matrix puts the baseline start at (x, y) in user space, whose origin is
                // the page's bottom-left.
                cb.setTextMatrix(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                cb.showText(text);
                cb.endText();
            }
        }
        doc.close();
        return out.toByteArray();
    }

    public static File write(File dir, String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(data);
        }
        return f;
    }

    /** A round red seal picture with a transparent background, as Base64 PNG. */
    public static String sealPng() throws Exception {
        // A 120 by 120 canvas with a red disc of diameter 100 inset 10 pixels; everything outside
        // the disc stays transparent. GmSealTest relies on the 120-pixel width and on identical
        // text from every call.
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.RED);
        g.fillOval(10, 10, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** A signature request for a coordinate seal of 100 x 100 on the given page. */
    public static SignatureInfo seal(String page, float x, float y) throws Exception {
        SignatureInfo info = new SignatureInfo();
        // The picture becomes the seal's data with a size of 100 by 100, and x and y go into the
        // request as given.
        info.getSeal().getSealInfo().getPicture().setData(sealPng());
        info.getSeal().getSealInfo().getPicture().setWidth(100);
        info.getSeal().getSealInfo().getPicture().setHeight(100);
        info.setPosPage(page);
        info.setPosX(x);
        info.setPosY(y);
        info.setSignId("seal-1");
        // The certificate goes in as Base64 DER, and KEYS holds the private key that cms signs
        // with.
        info.setCertB64(Base64.getEncoder().encodeToString(CERT.getEncoded()));
        return info;
    }

    public static KeyPair rsaKeys() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            return gen.generateKeyPair();
        } catch (Exception e) {
            // Checked exceptions become IllegalStateException so the method can initialise static
            // fields.
            throw new IllegalStateException(e);
        }
    }

    /** A self-signed certificate valid from {@code fromDays} to {@code toDays} days from now. */
    public static X509Certificate certificate(KeyPair keys, String dn, int fromDays, int toDays) {
        try {
            // day is a long, so fromDays * day is computed in long; -1 gives now minus 86,400,000.
            long day = 24L * 3600 * 1000;
            long now = System.currentTimeMillis();
            // SM2 keys report "EC", so any key that is not RSA is signed with SM3withSM2.
            String alg = keys.getPublic().getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SM3withSM2";
            // Issuer and subject share the name and the certificate is signed with its own key,
            // which makes it self-signed; the current milliseconds serve as the serial number.
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(dn),
                    BigInteger.valueOf(now), new Date(now + fromDays * day), new Date(now + toDays * day),
                    new X500Name(dn), keys.getPublic());
            return new JcaX509CertificateConverter().setProvider("BC")
                    .getCertificate(builder.build(new JcaContentSignerBuilder(alg).setProvider("BC").build(keys.getPrivate())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A detached CMS signature over the data, Base64, signed elsewhere as the signing service would. */
    public static String cms(byte[] data) throws Exception {
        // The default signer uses KEYS and CERT with SHA-256 and RSA.
        return cms(data, KEYS.getPrivate(), CERT, "SHA256withRSA");
    }

    public static String cms(byte[] data, PrivateKey key, X509Certificate cert, String alg) throws Exception {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                .build(new JcaContentSignerBuilder(alg).setProvider("BC").build(key), cert));
        gen.addCertificates(new JcaCertStore(java.util.Collections.singletonList(cert)));
        // false keeps the data out of the CMS structure, so the signature is detached; the signer
        // certificate is embedded for verifiers.
        return Base64.getEncoder().encodeToString(gen.generate(new CMSProcessableByteArray(data), false).getEncoded());
    }
}
