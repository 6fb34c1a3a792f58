/*
 * Stand-in for the maker's PDF library: an image XObject drawn by a content stream.
 */
package com.valvotra.tgtext.text.pdf.parser;

import com.valvotra.tgtext.text.pdf.be;

public class h {

    private final be image;

    h(be image) {
        this.image = image;
    }

    /** The image. */
    public PdfImageObject a() {
        return new PdfImageObject(image);
    }
}
