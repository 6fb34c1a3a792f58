/*
 * Stand-in for the maker's PDF library: a signature container that signs the byte ranges of a PDF.
 */
package com.valvotra.tgtext.text.pdf.security;

import com.valvotra.tgtext.text.pdf.PdfDictionary;

import java.io.InputStream;
import java.security.GeneralSecurityException;

public interface p {

    /** The signature (e.g. a detached CMS) of the data. */
    byte[] sign(InputStream data) throws GeneralSecurityException;

    /** Puts the container's entries (filter, sub-filter) into the signature dictionary. */
    void modifySigningDictionary(PdfDictionary signDic);
}
