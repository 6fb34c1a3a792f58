/*
 * Stand-in for the maker's Base64 codec.
 */
package com.valvotra;

public class Base64Codec {

    public static String encode(byte[] data) {
        return com.valvotra.tgtext.util.b.a(data);
    }

    public static byte[] decode(String base64) {
        return Base64Utils.decode(base64);
    }
}
