/*
 * Stand-in for the maker's certificate helper: the public key of a certificate.
 */
package com.valvotra;

import com.valvotra.ec.j;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class o {

    public static j a(Certificate cert) throws java.io.IOException {
        return new j(BouncyCastleProvider.getPublicKey(cert.getSubjectPublicKeyInfo()));
    }
}
