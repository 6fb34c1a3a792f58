/*
 * Stand-in for the maker's PDF library: a blank signature container (reserves the signature, signs nothing).
 */
package com.valvotra.tgtext.text.pdf.security;

import com.valvotra.tgtext.text.pdf.PdfDictionary;
import com.valvotra.tgtext.text.pdf.df;

import java.io.InputStream;

public class l implements ExternalSignatureContainer {

    private final df filter;
    private final df subFilter;

    public l(df filter, df subFilter) {
        this.filter = filter;
        this.subFilter = subFilter;
    }

    @Override
    public byte[] sign(InputStream data) {
        return new byte[0];
    }

    @Override
    public void modifySigningDictionary(PdfDictionary signDic) {
        signDic.dict().put(com.lowagie.text.pdf.PdfName.FILTER, filter.name());
        signDic.dict().put(com.lowagie.text.pdf.PdfName.SUBFILTER, subFilter.name());
    }
}
