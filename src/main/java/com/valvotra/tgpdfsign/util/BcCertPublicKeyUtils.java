/*
 * Reads a certificate's public key by parsing its DER encoding again with Bouncy Castle into an
 * ASN.1 Certificate structure and passing that to o.a. Any Throwable along the way, errors
 * included, is logged and gives null.
 */
package com.valvotra.tgpdfsign.util;

import com.valvotra.ec.j;
import com.valvotra.o;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.Certificate;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BcCertPublicKeyUtils {
    private static final Logger logger = LoggerFactory.getLogger(BcCertPublicKeyUtils.class);

    /**
     * 解析证书结构，获取其中的公钥
     *
     * @param signCert 证书对象
     * @return 公钥，失败时为null
     */
    public static PublicKey getPublicKey(X509Certificate signCert) {
        j pK = null;
        try {
            ASN1InputStream ais = new ASN1InputStream(signCert.getEncoded());
            // The cast expects the top-level object to be a sequence; anything else throws
            // ClassCastException, which the catch turns into a null result.
            ASN1Sequence aseq = (ASN1Sequence) ais.readObject();
            Certificate cert = Certificate.getInstance(aseq);
            pK = o.a(cert);
        } catch (Throwable e) {
            logger.error("获取公钥失败", e);
        }
        return pK;
    }

}
