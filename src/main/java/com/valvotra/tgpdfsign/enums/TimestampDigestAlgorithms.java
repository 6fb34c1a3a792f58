/*
 * Timestamp digest choices, each holding a standard algorithm name string. getDigest(String)
 * resolves loosely written input to one of the constants.
 */
package com.valvotra.tgpdfsign.enums;

/**
 * Timestamp Digest Algorithms
 */
public enum TimestampDigestAlgorithms {
    SHA256("SHA-256"), SM3("SM3"), SHA1("SHA-1");

    private String digest;

    TimestampDigestAlgorithms(String digest) {
        this.digest = digest;
    }

    public String getDigest() {
        return digest;
    }

    public static TimestampDigestAlgorithms getDigest(String digest) {
        for (TimestampDigestAlgorithms timestampDigestAlgorithms : TimestampDigestAlgorithms.values()) {
            // Accepts either the constant name or the digest string in any case, so "sm3", "SHA-1"
            // and "sha1" all resolve. Null or unknown input matches nothing and yields SHA256.
            if (timestampDigestAlgorithms.name().equalsIgnoreCase(digest)
                 || timestampDigestAlgorithms.getDigest().equalsIgnoreCase(digest)) {
                return timestampDigestAlgorithms;
            }
        }
        return SHA256;
    }

}
