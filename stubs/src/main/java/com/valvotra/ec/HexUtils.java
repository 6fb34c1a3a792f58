/*
 * Stand-in for the maker's hex helpers.
 */
package com.valvotra.ec;

import org.bouncycastle.util.encoders.Hex;

public class HexUtils {

    /** Lower-case hex. */
    public static String encodeHex(byte[] data) {
        return Hex.toHexString(data);
    }

    /** Upper-case hex. */
    public static String toHexString(byte[] data) {
        return Hex.toHexString(data).toUpperCase();
    }
}
