/*
 * Stand-in for the maker's Base64 helpers.
 */
package com.valvotra;

public class Base64Utils {

    public static String encode(byte[] data) {
        return com.valvotra.tgtext.util.b.a(data);
    }

    /** The decoded bytes, null where the text is not Base64. */
    public static byte[] decode(String base64) {
        try {
            return com.valvotra.tgtext.util.b.a(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
