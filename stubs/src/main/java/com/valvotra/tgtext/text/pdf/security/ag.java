/*
 * Stand-in for the maker's PDF library: a time-stamp authority client.
 */
package com.valvotra.tgtext.text.pdf.security;

import java.io.IOException;

import org.bouncycastle.tsp.TSPException;

public interface ag {

    /** The encoded RFC 3161 time-stamp token for the imprint; digestAlg "SHA-1", "SHA-256" or "SM3". */
    byte[] a(byte[] imprint, String digestAlg) throws IOException, TSPException;
}
