/*
 * Gets a certificate's public key by encoding it and parsing the bytes again with the JDK's X.509
 * CertificateFactory. Failures are logged and give null.
 */
package com.valvotra.tgpdfsign.util;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertPublicKeyUtils {
    private static final Logger logger = LoggerFactory.getLogger(CertPublicKeyUtils.class);

    /**
     * 从证书里面获取公钥
     *
     * @param signCert
     * @return
     */
    public static PublicKey getPublicKey2(X509Certificate signCert) {
        PublicKey publicKey = null;
        try {
            ByteArrayInputStream bIn = new ByteArrayInputStream(signCert.getEncoded());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Reads certificates until the stream is drained and keeps the last one's key; for a
            // single certificate encoding this loop runs once.
            while (bIn.available() > 0) {
                Certificate cc = cf.generateCertificate(bIn);
                publicKey = cc.getPublicKey();
            }
        } catch (Exception ex) {
            logger.error("获取公钥失败", ex);
        }
        return publicKey;
    }
}
