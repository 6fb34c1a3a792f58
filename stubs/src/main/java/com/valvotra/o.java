/*
 * Stand-in for the maker's certificate helper: the public key of a certificate.
 */
package com.valvotra;

import com.valvotra.ec.j;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class o {

    static {
        if (java.security.Security.getProvider("BC") == null) {
            java.security.Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static j a(Certificate cert) throws java.io.IOException {
        java.security.PublicKey key = BouncyCastleProvider.getPublicKey(cert.getSubjectPublicKeyInfo());
        return key == null ? null : new j(key);
    }
}
