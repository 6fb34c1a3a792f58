/*
 * Stand-in for the maker's PDF library: an open PDF under its readable name.
 */
package com.valvotra.tgtext.text.pdf;

import java.io.IOException;

public class PdfReader extends ek {

    public PdfReader(String path) throws IOException {
        super(path);
    }

    /** The same document as the given one. */
    public PdfReader(ek reader) {
        super(reader.core);
    }
}
