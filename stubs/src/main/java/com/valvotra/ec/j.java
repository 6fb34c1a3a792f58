/*
 * Stand-in for the maker's public key type: the public key of a certificate (SM2/EC or RSA).
 */
package com.valvotra.ec;

import java.security.PublicKey;

public class j implements PublicKey {

    private final PublicKey key;

    public j(PublicKey key) {
        this.key = key;
    }

    @Override
    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    @Override
    public String getFormat() {
        return key.getFormat();
    }

    @Override
    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
