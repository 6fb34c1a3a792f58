/*
 * Builds GM/T 0031 test data with Bouncy Castle ASN.1 classes: an SM2 key pair with a self-signed
 * certificate, seals in the three forms V2014, V2020 and V2020_DIGESTS, SES_Signatures over a
 * document hash, and a PDF changed after signing. seal signs its seal info with SM2_KEYS and
 * always names SM2_CERT as maker. sesSignature picks its layout from the size of the seal's outer
 * sequence, so any seal from seal can be passed straight in.
 */
package com.valvotra.tgpdfsign.sign;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.valvotra.tgpdfsign.TestSupport;

/** GM/T 0031 seals and SES_Signatures made with Bouncy Castle, as a seal maker and a signing service would; changed PDFs. */
final class GmTestData {

    static final long DAY = 24L * 3600 * 1000;
    /**
     * SM2_KEYS is initialised before SM2_CERT, which TestSupport.certificate signs with SM3withSM2
     * because these keys report "EC".
     */
    static final KeyPair SM2_KEYS = sm2Keys();
    static final X509Certificate SM2_CERT = TestSupport.certificate(SM2_KEYS, "CN=GM Signer,O=tgpdfsign", -1, 365);

    /** Seal forms: the 2014 layout, the 2020 layout listing certificates, the 2020 layout listing SM3 digests. */
    static final int V2014 = 0, V2020 = 1, V2020_DIGESTS = 2;

    private GmTestData() {
    }

    static KeyPair sm2Keys() {
        try {
            // The "BC" provider must already be registered when this runs; TestSupport's class
            // initialiser registers it.
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", "BC");
            gen.initialize(new ECGenParameterSpec("sm2p256v1"));
            return gen.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A seal named "Test Seal" with that picture and size (mm), valid between the dates, listing the certificates. */
    static byte[] seal(int form, byte[] png, int wMm, int hMm, Date from, Date to, X509Certificate... certs)
            throws Exception {
        ASN1EncodableVector list = new ASN1EncodableVector();
        for (X509Certificate c : certs) {
            // V2020_DIGESTS lists each certificate as a sequence of the text "SM3" and the SM3
            // digest of its DER; the other forms list the DER itself.
            list.add(form == V2020_DIGESTS ? seq(new DERPrintableString("SM3"),
                    new DEROctetString(PdfSealSigner.sm3Digest(c.getEncoded()))) : new DEROctetString(c.getEncoded()));
        }
        ASN1Encodable type = new ASN1Integer(form == V2014 ? 2 : 1); // the 2014 seal a personal one
        ASN1Encodable name = new DERUTF8String("Test Seal");
        // The 2014 property holds type, name, the certificate list and three UTCTimes for
        // creation, start and end. The 2020 property puts the form number, 1 or 2, after the name
        // and uses GeneralizedTime. Creation and start are both set to from.
        DERSequence property = form == V2014
                ? seq(type, name, new DERSequence(list), new DERUTCTime(from), new DERUTCTime(from), new DERUTCTime(to))
                : seq(type, name, new ASN1Integer(form), new DERSequence(list),
                        new DERGeneralizedTime(from), new DERGeneralizedTime(from), new DERGeneralizedTime(to));
        // Then come the header sequence, the seal id "seal-001", the property and a picture
        // sequence of type, bytes, and width and height in millimetres.
        DERSequence info = seq(seq(new DERIA5String("ES"), new ASN1Integer(4), new DERIA5String("tg")),
                new DERIA5String("seal-001"), property,
                seq(new DERIA5String("png"), new DEROctetString(png), new ASN1Integer(wMm), new ASN1Integer(hMm)));
        DEROctetString maker = new DEROctetString(SM2_CERT.getEncoded());
        // The maker signs only the DER of info.
        DERBitString sig = new DERBitString(sign(info, SM2_KEYS.getPrivate()));
        // The 2014 form nests certificate, algorithm and signature in one inner sequence, so the
        // outer sequence has 2 elements; the 2020 form lists them flat, giving 4.
        return (form == V2014 ? seq(info, seq(maker, GMObjectIdentifiers.sm2sign_with_sm3, sig))
                : seq(info, maker, GMObjectIdentifiers.sm2sign_with_sm3, sig)).getEncoded();
    }

    /** An SES_Signature in the seal's form over that data hash, signed with the key, carrying the certificate. */
    static byte[] sesSignature(byte[] seal, Date time, byte[] hash, PrivateKey key, X509Certificate cert)
            throws Exception {
        ASN1Primitive eseal = ASN1Primitive.fromByteArray(seal);
        DEROctetString certOctets = new DEROctetString(cert.getEncoded());
        // Two elements means a 2014 seal, whose to-be-signed part has version 1 and carries the
        // certificate and algorithm itself.
        if (DERSequence.getInstance(eseal).size() == 2) {
            DERSequence tbs = seq(new ASN1Integer(1), eseal, new DERGeneralizedTime(time), new DERBitString(hash),
                    new DERIA5String("tgpdfsign"), certOctets, GMObjectIdentifiers.sm2sign_with_sm3);
            return seq(tbs, new DERBitString(sign(tbs, key))).getEncoded();
        }
        // The 2020 to-be-signed part has version 4, with certificate, algorithm and signature
        // following it in the outer sequence.
        DERSequence tbs = seq(new ASN1Integer(4), eseal, new DERGeneralizedTime(time), new DERBitString(hash),
                new DERIA5String("tgpdfsign"));
        return seq(tbs, certOctets, GMObjectIdentifiers.sm2sign_with_sm3, new DERBitString(sign(tbs, key)))
                .getEncoded();
    }

    /** The PDF with an incremental update appended (a square drawn on page 1), as a later editor would. */
    static byte[] changed(byte[] pdf) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Append mode (true) leaves the signed bytes untouched and adds the square as a new
        // revision; '\0' keeps the PDF version.
        PdfStamper stamper = new PdfStamper(new PdfReader(pdf), out, '\0', true);
        stamper.getOverContent(1).rectangle(10, 10, 20, 20);
        stamper.getOverContent(1).stroke();
        stamper.close();
        return out.toByteArray();
    }

    private static byte[] sign(ASN1Encodable obj, PrivateKey key) throws Exception {
        Signature s = Signature.getInstance("SM3withSM2", "BC");
        s.initSign(key);
        // The signature covers the DER encoding, which a verifier gets by re-encoding the same
        // structure.
        s.update(obj.toASN1Primitive().getEncoded("DER"));
        return s.sign();
    }

    private static DERSequence seq(ASN1Encodable... items) {
        return new DERSequence(items);
    }
}
