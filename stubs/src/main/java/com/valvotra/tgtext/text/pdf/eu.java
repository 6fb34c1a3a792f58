/*
 * Stand-in for the maker's PDF library: a stamper made from an open PDF.
 */
package com.valvotra.tgtext.text.pdf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class eu extends PdfStamper {

    /** A plain stamper: the document is rewritten to the stream on close. */
    public eu(ek reader, OutputStream out) throws IOException {
        super(reader, out, '\0', false, false);
    }

    private eu(ek reader, OutputStream out, char version, boolean append) throws IOException {
        super(reader, out, version, append, true);
    }

    /** A stamper for one signature (append: an incremental update); the temp file is not used. */
    public static eu a(ek reader, OutputStream out, char version, File tmp, boolean append) throws IOException {
        return new eu(reader, out, version, append);
    }
}
