/*
 * Stand-in for the maker's SM2 helper: verifies SM3withSM2 signatures with Bouncy Castle,
 * using the default user id of GM/T 0009 (1234567812345678).
 */
package com.valvotra;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class Sm2Verifier {

    private static final byte[] USER_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private Sm2Verifier() {
    }

    /** Verifies a DER signature with the certificate's public key; alg e.g. "SM3WithSM2". */
    public static boolean verifyWithCert(byte[] certDer, byte[] data, byte[] sig, String alg)
            throws GeneralSecurityException {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                .generateCertificate(new ByteArrayInputStream(certDer));
        Signature s = Signature.getInstance(alg, "BC");
        if (alg.toUpperCase().endsWith("SM2")) {
            s.setParameter(new SM2ParameterSpec(USER_ID));
        }
        s.initVerify(cert.getPublicKey());
        s.update(data);
        return s.verify(sig);
    }

    /** Verifies a raw r||s signature (64 bytes) with a raw uncompressed sm2p256v1 point 04||X||Y. */
    public static boolean verifyWithPublicKey(byte[] raw65ByteKey, byte[] data, byte[] sig64) {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECPublicKeyParameters key = new ECPublicKeyParameters(x9.getCurve().decodePoint(raw65ByteKey),
                new ECDomainParameters(x9));
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        signer.init(false, new ParametersWithID(key, USER_ID));
        signer.update(data, 0, data.length);
        return signer.verifySignature(sig64);
    }
}
