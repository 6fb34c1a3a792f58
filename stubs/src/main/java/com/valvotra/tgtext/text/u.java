/*
 * Stand-in for the maker's PDF library: an image as the signature appearance hands it back.
 */
package com.valvotra.tgtext.text;

public class u extends Image {

    public u(com.lowagie.text.Image core) {
        super(core);
    }
}
