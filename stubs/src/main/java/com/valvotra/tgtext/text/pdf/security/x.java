/*
 * Stand-in for the maker's PDF library: the PKCS#7 (CMS) of a signature read from a document, checked against
 * the document's signed byte ranges with Bouncy Castle's CMS.
 */
package com.valvotra.tgtext.text.pdf.security;

import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfString;
import com.valvotra.tgtext.text.pdf.ek;
import com.valvotra.tgtext.text.pdf.fk;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jcajce.util.MessageDigestUtils;
import org.bouncycastle.tsp.TimeStampToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;

public class x {

    static {
        if (java.security.Security.getProvider("BC") == null) {
            java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
    }

    private final ek reader;
    private final long[] ranges;
    private final byte[] contents;
    private final SignerInformation signer;
    private final X509Certificate cert;
    private final String reason;
    private final Calendar signDate;
    private final TimeStampToken token;
    /** The messageDigest signed attribute (read by reflection by the project). */
    private byte[] k;

    /** The PKCS#7 of the signature dictionary v of the document reader. */
    public x(PdfDictionary v, ek reader) {
        this.reader = reader;
        PdfArray br = v.getAsArray(PdfName.BYTERANGE);
        ranges = new long[br.size()];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = (long) br.getAsNumber(i).doubleValue();
        }
        contents = v.getAsString(PdfName.CONTENTS).getOriginalBytes();
        PdfString r = v.getAsString(PdfName.REASON);
        reason = r == null ? null : r.toUnicodeString();
        try {
            CMSSignedData signed = new CMSSignedData(contents);
            signer = signed.getSignerInfos().getSigners().iterator().next();
            Collection<X509CertificateHolder> certs = signed.getCertificates().getMatches(signer.getSID());
            cert = certs.isEmpty() ? null
                    : new JcaX509CertificateConverter().setProvider("BC").getCertificate(certs.iterator().next());
            AttributeTable signedAttrs = signer.getSignedAttributes();
            Calendar date = null;
            if (signedAttrs != null) {
                Attribute digest = signedAttrs.get(CMSAttributes.messageDigest);
                if (digest != null) {
                    k = ASN1OctetString.getInstance(digest.getAttrValues().getObjectAt(0)).getOctets();
                }
                Attribute time = signedAttrs.get(CMSAttributes.signingTime);
                if (time != null) {
                    date = Calendar.getInstance();
                    date.setTime(Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate());
                }
            }
            if (date == null && v.getAsString(PdfName.M) != null) {
                date = PdfDate.decode(v.getAsString(PdfName.M).toString());
            }
            signDate = date;
            AttributeTable unsignedAttrs = signer.getUnsignedAttributes();
            Attribute ts = unsignedAttrs == null ? null
                    : unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            token = ts == null ? null
                    : new TimeStampToken(ContentInfo.getInstance(ts.getAttrValues().getObjectAt(0)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not a PKCS#7 signature: " + e.getMessage(), e);
        }
    }

    /** The signed byte ranges of the document as a stream. */
    private InputStream rangeStream() {
        return new com.valvotra.tgtext.text.io.k(new com.valvotra.tgtext.text.io.m().a(new fk(reader).b(), ranges));
    }

    /** Verifies the signature value and that it signed the document's byte ranges. */
    public boolean n() throws GeneralSecurityException {
        try {
            CMSSignedData signed = new CMSSignedData(contents);
            if (signed.getSignedContent() != null) {
                // adbe.pkcs7.sha1: the signed content is the SHA-1 digest of the byte ranges
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                try (InputStream in = rangeStream()) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        md.update(buf, 0, n);
                    }
                }
                if (!Arrays.equals(md.digest(), (byte[]) signed.getSignedContent().getContent())) {
                    return false;
                }
            } else {
                signed = new CMSSignedData(new CMSProcessable() {
                    @Override
                    public void write(OutputStream out) throws IOException {
                        try (InputStream in = rangeStream()) {
                            in.transferTo(out);
                        }
                    }

                    @Override
                    public Object getContent() {
                        return null;
                    }
                }, contents);
            }
            SignerInformation s = signed.getSignerInfos().getSigners().iterator().next();
            return s.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert.getPublicKey()));
        } catch (CMSSignerDigestMismatchException e) {
            return false;
        } catch (CMSException | IOException | org.bouncycastle.operator.OperatorCreationException e) {
            throw new SignatureException(e);
        }
    }

    /** The raw signature value. */
    public byte[] k() {
        return signer.getSignature();
    }

    /** The signing certificate. */
    public X509Certificate r() {
        return cert;
    }

    /** The sign date: the signingTime attribute, else the dictionary's /M. */
    public Calendar d() {
        return signDate;
    }

    /** The time-stamp token's time, null without a token. */
    public Calendar x() {
        if (token == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(token.getTimeStampInfo().getGenTime());
        return c;
    }

    /** The time-stamp token, null without one. */
    public TimeStampToken w() {
        return token;
    }

    /** The digest algorithm's name, for MessageDigest.getInstance(name, "BC"). */
    public String h() {
        return MessageDigestUtils.getDigestName(signer.getDigestAlgorithmID().getAlgorithm());
    }

    /** The reason in the signature dictionary. */
    public String b() {
        return reason;
    }
}
