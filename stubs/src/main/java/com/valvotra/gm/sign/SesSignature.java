/*
 * Stand-in for the maker's GM/T 0031 code: an electronic seal signature in the GB/T 38540-2020 layout,
 * and the parser that tells it from the GM/T 0031-2014 layout.
 * SES_Signature ::= SEQUENCE { toSign TBS_Sign, cert OCTET STRING, signatureAlgID OBJECT IDENTIFIER,
 *                              signature BIT STRING, timeStamp [0] EXPLICIT BIT STRING OPTIONAL }
 * TBS_Sign ::= SEQUENCE { version INTEGER, eseal SESeal, timeInfo GeneralizedTime, dataHash BIT STRING
 *                         (OCTET STRING accepted), propertyInfo IA5String, extDatas OPTIONAL (SEQUENCE or tagged) }
 */
package com.valvotra.gm.sign;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;

import com.valvotra.gm.seal.SESeal;
import com.valvotra.gm.v0031.SesSignatureV0031;

public class SesSignature extends ASN1Object {

    private final ASN1Sequence seq;
    private final TbsSign tbsSign;
    private final DEROctetString cert;
    private final DERBitString signature;
    private DERBitString timestamp;

    private SesSignature(ASN1Sequence seq) {
        if (seq.size() != 4 && seq.size() != 5) {
            throw new IllegalArgumentException("SES_Signature: bad size " + seq.size());
        }
        this.seq = seq;
        tbsSign = new TbsSign(ASN1Sequence.getInstance(seq.getObjectAt(0)));
        cert = new DEROctetString(ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets());
        ASN1ObjectIdentifier.getInstance(seq.getObjectAt(2));
        signature = bits(seq.getObjectAt(3));
        if (seq.size() == 5) {
            ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(seq.getObjectAt(4), BERTags.CONTEXT_SPECIFIC, 0);
            timestamp = bits(ASN1BitString.getInstance(tagged, true));
        }
    }

    /** A SesSignatureV0031 (2014 layout) or a SesSignature (2020 layout); IllegalArgumentException otherwise. */
    public static ASN1Object parse(ASN1Primitive obj) {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj);
        if (seq.size() == 2) {
            return new SesSignatureV0031(seq);
        }
        return new SesSignature(seq);
    }

    private static DERBitString bits(ASN1Encodable obj) {
        ASN1BitString bs = ASN1BitString.getInstance(obj);
        return new DERBitString(bs.getBytes(), bs.getPadBits());
    }

    public TbsSign getTbsSign() {
        return tbsSign;
    }

    public DEROctetString getCert() {
        return cert;
    }

    public DERBitString getSignature() {
        return signature;
    }

    /** The time-stamp token (DER of the CMS ContentInfo) carried in the bit string, or null. */
    public DERBitString getTimestamp() {
        return timestamp;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return seq;
    }

    public static class TbsSign extends ASN1Object {
        private final ASN1Sequence seq;
        private final SESeal eseal;
        private final ASN1GeneralizedTime timeInfo;
        private final DERBitString dataHash;

        private TbsSign(ASN1Sequence seq) {
            if (seq.size() != 5 && seq.size() != 6) {
                throw new IllegalArgumentException("TBS_Sign: bad size " + seq.size());
            }
            this.seq = seq;
            ASN1Integer.getInstance(seq.getObjectAt(0));
            eseal = SESeal.getInstance(seq.getObjectAt(1));
            if (eseal.getSealInfo().getProperty().getCertInfo() == null) {
                throw new IllegalArgumentException("TBS_Sign: seal not in the 2020 layout");
            }
            timeInfo = ASN1GeneralizedTime.getInstance(seq.getObjectAt(2));
            ASN1Encodable hash = seq.getObjectAt(3);
            dataHash = hash instanceof ASN1OctetString
                    ? new DERBitString(((ASN1OctetString) hash).getOctets()) : bits(hash);
            ASN1IA5String.getInstance(seq.getObjectAt(4));
            if (seq.size() == 6 && !(seq.getObjectAt(5) instanceof ASN1Sequence
                    || seq.getObjectAt(5) instanceof ASN1TaggedObject)) {
                throw new IllegalArgumentException("TBS_Sign: bad extDatas");
            }
        }

        public SESeal getEseal() {
            return eseal;
        }

        public ASN1GeneralizedTime getTimeInfo() {
            return timeInfo;
        }

        public DERBitString getDataHash() {
            return dataHash;
        }

        /** The signed structure, as read. */
        @Override
        public ASN1Primitive toASN1Primitive() {
            return seq;
        }
    }
}
