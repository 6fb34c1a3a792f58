/*
 * Mutable process-wide static defaults for the signature algorithm, the hash multiplier and the
 * number of pages per seal group; any change affects every reader.
 */
package com.valvotra.tgpdfsign.config;

public class SystemConfig {

    public static SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.SGD_SHA256_RSA;

    public static int hashMultiplier = 31;

    // 骑缝章默认每组盖章页数
    public static int defaultPerSealNum = 5;

    public enum SignatureAlgorithm {
        SGD_SHA1_RSA,
        SGD_SM3_SM2,
        SGD_SHA256_RSA
    }
}
