/*
 * Stand-in for the maker's utilities: Base64.
 */
package com.valvotra.tgtext.util;

import java.util.Base64;

public class b {

    /** Decodes Base64; line breaks are allowed. */
    public static byte[] a(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    /** Encodes Base64. */
    public static String a(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
