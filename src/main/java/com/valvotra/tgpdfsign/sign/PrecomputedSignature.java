/*
 * Wraps a byte array given at construction as an external signature container that adds nothing to
 * the signature dictionary.
 */
package com.valvotra.tgpdfsign.sign;

import com.valvotra.tgtext.text.pdf.PdfDictionary;
import com.valvotra.tgtext.text.pdf.security.ExternalSignatureContainer;

import java.io.InputStream;

/**
 * Returns an already computed signature instead of signing the data.
 */
public class PrecomputedSignature implements ExternalSignatureContainer
{
    protected byte[] signature;

    public PrecomputedSignature(byte[] signature)
    {
        this.signature = signature;
    }

    @Override
    public void modifySigningDictionary(PdfDictionary sig)
    {

    }

    /**
     * The data stream is never read; the stored array is returned as is.
     */
    @Override
    public byte[] sign(InputStream data)
    {
        return signature;
    }
}
