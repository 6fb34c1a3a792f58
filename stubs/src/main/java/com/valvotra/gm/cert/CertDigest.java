/*
 * Stand-in for the maker's GM/T 0031 code: one entry of a seal's certificate digest list
 * (GB/T 38540: CertDigestObj ::= SEQUENCE { type PrintableString, value OCTET STRING }).
 */
package com.valvotra.gm.cert;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1PrintableString;
import org.bouncycastle.asn1.ASN1Sequence;

public class CertDigest {

    private final byte[] value;

    private CertDigest(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("CertDigestObj: bad size " + seq.size());
        }
        ASN1PrintableString.getInstance(seq.getObjectAt(0));
        value = ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets();
    }

    public static CertDigest getInstance(Object obj) {
        return new CertDigest(ASN1Sequence.getInstance(obj));
    }

    /** The digest value itself (not its encoding). */
    public byte[] getEncoded() throws IOException {
        return value.clone();
    }
}
