/*
 * Stand-in for the maker's PDF library: a PDF stream read from a file.
 */
package com.valvotra.tgtext.text.pdf;

public class be extends ew {

    public be(com.lowagie.text.pdf.PRStream core) {
        super(core);
    }

    public com.lowagie.text.pdf.PRStream stream() {
        return (com.lowagie.text.pdf.PRStream) core;
    }
}
