/*
 * Stand-in for the maker's GM/T 0031 code: an electronic seal, read with Bouncy Castle.
 * Reads the GM/T 0031-2014 layout and the GB/T 38540-2020 layout.
 */
package com.valvotra.gm.seal;

import java.text.ParseException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DEROctetString;

import com.valvotra.gm.cert.CertDigest;

public class SESeal {

    private final SealInfo sealInfo;

    private SESeal(ASN1Sequence seq) {
        if (seq.size() == 2) {
            // 2014: signInfo SES_SignInfo ::= SEQUENCE { cert OCTET STRING, signatureAlgorithm OID, signData BIT STRING }
            ASN1Sequence signInfo = ASN1Sequence.getInstance(seq.getObjectAt(1));
            if (signInfo.size() != 3) {
                throw new IllegalArgumentException("SES_SignInfo: bad size " + signInfo.size());
            }
            checkSignInfo(signInfo, 0);
        } else if (seq.size() == 4) {
            // 2020: cert OCTET STRING, signAlgID OID, signedValue BIT STRING
            checkSignInfo(seq, 1);
        } else {
            throw new IllegalArgumentException("SESeal: bad size " + seq.size());
        }
        sealInfo = new SealInfo(ASN1Sequence.getInstance(seq.getObjectAt(0)));
    }

    private static void checkSignInfo(ASN1Sequence seq, int from) {
        ASN1OctetString.getInstance(seq.getObjectAt(from));
        ASN1ObjectIdentifier.getInstance(seq.getObjectAt(from + 1));
        ASN1BitString.getInstance(seq.getObjectAt(from + 2));
    }

    /** From the DER bytes of a seal or from an ASN.1 object. */
    public static SESeal getInstance(Object obj) {
        if (obj instanceof byte[]) {
            try {
                obj = ASN1Primitive.fromByteArray((byte[]) obj);
            } catch (java.io.IOException e) {
                throw new IllegalArgumentException("SESeal: not DER", e);
            }
        }
        return new SESeal(ASN1Sequence.getInstance(obj));
    }

    public SealInfo getSealInfo() {
        return sealInfo;
    }

    private static DEROctetString[] octets(ASN1Sequence seq) {
        DEROctetString[] res = new DEROctetString[seq.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = new DEROctetString(ASN1OctetString.getInstance(seq.getObjectAt(i)).getOctets());
        }
        return res;
    }

    private static ASN1GeneralizedTime time(ASN1Encodable obj) {
        if (obj instanceof ASN1GeneralizedTime) {
            return (ASN1GeneralizedTime) obj;
        }
        try {
            return new ASN1GeneralizedTime(ASN1UTCTime.getInstance(obj).getAdjustedDate());
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad UTCTime", e);
        }
    }

    /** SES_SealInfo ::= SEQUENCE { header, esID IA5String, property, picture, extDatas OPTIONAL (SEQUENCE or tagged) } */
    public static class SealInfo {
        private final ASN1IA5String sealId;
        private final Property property;
        private final Picture picture;

        private SealInfo(ASN1Sequence seq) {
            if (seq.size() != 4 && seq.size() != 5) {
                throw new IllegalArgumentException("SES_SealInfo: bad size " + seq.size());
            }
            // SES_Header ::= SEQUENCE { ID IA5String "ES", version INTEGER, Vid IA5String }
            ASN1Sequence header = ASN1Sequence.getInstance(seq.getObjectAt(0));
            if (header.size() != 3 || !"ES".equals(ASN1IA5String.getInstance(header.getObjectAt(0)).getString())) {
                throw new IllegalArgumentException("SES_Header: not an ES header");
            }
            ASN1Integer.getInstance(header.getObjectAt(1));
            ASN1IA5String.getInstance(header.getObjectAt(2));
            sealId = ASN1IA5String.getInstance(seq.getObjectAt(1));
            property = new Property(ASN1Sequence.getInstance(seq.getObjectAt(2)));
            picture = new Picture(ASN1Sequence.getInstance(seq.getObjectAt(3)));
            if (seq.size() == 5 && !(seq.getObjectAt(4) instanceof ASN1Sequence
                    || seq.getObjectAt(4) instanceof org.bouncycastle.asn1.ASN1TaggedObject)) {
                throw new IllegalArgumentException("SES_SealInfo: bad extDatas");
            }
        }

        public ASN1IA5String getSealId() {
            return sealId;
        }

        public Property getProperty() {
            return property;
        }

        public Picture getPicture() {
            return picture;
        }
    }

    /**
     * SES_ESPropertyInfo. 2014: { type INTEGER, name UTF8String, certList SEQUENCE OF OCTET STRING,
     * createDate, validStart, validEnd UTCTime }. 2020: { type, name, certListType INTEGER, certList,
     * createDate, validStart, validEnd GeneralizedTime }. Either time type is accepted in both.
     */
    public static class Property {
        private final ASN1Integer type;
        private final ASN1UTF8String name;
        private DEROctetString[] certList;
        private ASN1Integer certListType;
        private CertInfo certInfo;
        private final ASN1GeneralizedTime validStart;
        private final ASN1GeneralizedTime validEnd;

        private Property(ASN1Sequence seq) {
            type = ASN1Integer.getInstance(seq.getObjectAt(0));
            name = ASN1UTF8String.getInstance(seq.getObjectAt(1));
            int t;
            if (seq.size() == 6 && seq.getObjectAt(2) instanceof ASN1Sequence) {
                certList = octets((ASN1Sequence) seq.getObjectAt(2));
                t = 3;
            } else if (seq.size() == 7 && seq.getObjectAt(2) instanceof ASN1Integer) {
                certListType = (ASN1Integer) seq.getObjectAt(2);
                certInfo = new CertInfo(certListType.intValueExact(), ASN1Sequence.getInstance(seq.getObjectAt(3)));
                t = 4;
            } else {
                throw new IllegalArgumentException("SES_ESPropertyInfo: unknown layout");
            }
            time(seq.getObjectAt(t));
            validStart = time(seq.getObjectAt(t + 1));
            validEnd = time(seq.getObjectAt(t + 2));
        }

        public ASN1Integer getType() {
            return type;
        }

        public ASN1UTF8String getName() {
            return name;
        }

        /** 2014 layout: the certificates; null in the 2020 layout. */
        public DEROctetString[] getCertList() {
            return certList;
        }

        /** 2020 layout: 1 certificates, 2 certificate digests; null in the 2014 layout. */
        public ASN1Integer getCertListType() {
            return certListType;
        }

        /** 2020 layout: the certificate list; null in the 2014 layout. */
        public CertInfo getCertInfo() {
            return certInfo;
        }

        public ASN1GeneralizedTime getValidStart() {
            return validStart;
        }

        public ASN1GeneralizedTime getValidEnd() {
            return validEnd;
        }
    }

    /** SES_CertList (2020): certs SEQUENCE OF OCTET STRING (type 1) or SEQUENCE OF CertDigestObj (type 2). */
    public static class CertInfo {
        private DEROctetString[] certs = new DEROctetString[0];
        private CertDigest[] certDigests = new CertDigest[0];

        private CertInfo(int listType, ASN1Sequence seq) {
            if (listType == 1) {
                certs = octets(seq);
            } else if (listType == 2) {
                certDigests = new CertDigest[seq.size()];
                for (int i = 0; i < certDigests.length; i++) {
                    certDigests[i] = CertDigest.getInstance(seq.getObjectAt(i));
                }
            } else {
                throw new IllegalArgumentException("certListType " + listType);
            }
        }

        public DEROctetString[] getCerts() {
            return certs;
        }

        public CertDigest[] getCertDigests() {
            return certDigests;
        }
    }

    /** SES_ESPictrueInfo ::= SEQUENCE { type IA5String, data OCTET STRING, width INTEGER, height INTEGER } (mm) */
    public static class Picture {
        private final DEROctetString data;
        private final ASN1Integer width;
        private final ASN1Integer height;

        private Picture(ASN1Sequence seq) {
            if (seq.size() != 4) {
                throw new IllegalArgumentException("SES_ESPictrueInfo: bad size " + seq.size());
            }
            ASN1IA5String.getInstance(seq.getObjectAt(0));
            data = new DEROctetString(ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets());
            width = ASN1Integer.getInstance(seq.getObjectAt(2));
            height = ASN1Integer.getInstance(seq.getObjectAt(3));
        }

        public DEROctetString getData() {
            return data;
        }

        public ASN1Integer getWidth() {
            return width;
        }

        public ASN1Integer getHeight() {
            return height;
        }
    }
}
