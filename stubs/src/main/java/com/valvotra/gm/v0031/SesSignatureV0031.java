/*
 * Stand-in for the maker's GM/T 0031 code: an electronic seal signature in the GM/T 0031-2014 layout.
 * SES_Signature ::= SEQUENCE { toSign TBS_Sign, signature BIT STRING }
 * TBS_Sign ::= SEQUENCE { version INTEGER, eseal SESeal, timeInfo BIT STRING, dataHash BIT STRING,
 *                         propertyInfo IA5String, cert OCTET STRING, signatureAlgorithm OBJECT IDENTIFIER }
 */
package com.valvotra.gm.v0031;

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
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;

import com.valvotra.gm.seal.SESeal;

public class SesSignatureV0031 extends ASN1Object {

    private final ASN1Sequence seq;
    private final TbsSign tbsSign;
    private final DERBitString signature;

    /** Throws IllegalArgumentException when the sequence is not in the 2014 layout. */
    public SesSignatureV0031(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("SES_Signature (2014): bad size " + seq.size());
        }
        this.seq = seq;
        tbsSign = new TbsSign(ASN1Sequence.getInstance(seq.getObjectAt(0)));
        ASN1BitString sig = ASN1BitString.getInstance(seq.getObjectAt(1));
        signature = new DERBitString(sig.getBytes(), sig.getPadBits());
    }

    public TbsSign getTbsSign() {
        return tbsSign;
    }

    public DERBitString getSignature() {
        return signature;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return seq;
    }

    public static class TbsSign extends ASN1Object {
        private final ASN1Sequence seq;
        private final SESeal eseal;
        private final DERBitString dataHash;
        private final DEROctetString cert;

        private TbsSign(ASN1Sequence seq) {
            if (seq.size() != 7) {
                throw new IllegalArgumentException("TBS_Sign (2014): bad size " + seq.size());
            }
            this.seq = seq;
            ASN1Integer.getInstance(seq.getObjectAt(0));
            eseal = SESeal.getInstance(seq.getObjectAt(1));
            if (eseal.getSealInfo().getProperty().getCertList() == null) {
                throw new IllegalArgumentException("TBS_Sign (2014): seal not in the 2014 layout");
            }
            ASN1Encodable time = seq.getObjectAt(2);
            if (!(time instanceof ASN1BitString || time instanceof ASN1UTCTime || time instanceof ASN1GeneralizedTime)) {
                throw new IllegalArgumentException("TBS_Sign (2014): bad timeInfo");
            }
            ASN1BitString hash = ASN1BitString.getInstance(seq.getObjectAt(3));
            dataHash = new DERBitString(hash.getBytes(), hash.getPadBits());
            ASN1IA5String.getInstance(seq.getObjectAt(4));
            cert = new DEROctetString(ASN1OctetString.getInstance(seq.getObjectAt(5)).getOctets());
            ASN1ObjectIdentifier.getInstance(seq.getObjectAt(6));
        }

        public SESeal getEseal() {
            return eseal;
        }

        public DERBitString getDataHash() {
            return dataHash;
        }

        public DEROctetString getCert() {
            return cert;
        }

        /** The signed structure, as read. */
        @Override
        public ASN1Primitive toASN1Primitive() {
            return seq;
        }
    }
}
