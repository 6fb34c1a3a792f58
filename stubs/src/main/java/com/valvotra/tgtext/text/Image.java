/*
 * Stand-in for the maker's PDF library: an image to place, an OpenPDF image under the maker's member names.
 */
package com.valvotra.tgtext.text;

import java.io.IOException;

public class Image extends Rectangle {

    public final com.lowagie.text.Image core;

    private byte[] rawData;

    public Image(com.lowagie.text.Image core) {
        super(0, 0, core.getWidth(), core.getHeight());
        this.core = core;
    }

    /** An image from PNG or JPEG bytes (a PNG's alpha becomes a soft mask). */
    public static Image a(byte[] data) throws DocumentException, IOException {
        try {
            Image image = new u(com.lowagie.text.Image.getInstance(data));
            image.rawData = data;
            return image;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** The PNG or JPEG bytes the image was made from. */
    public byte[] getRawData() {
        return rawData;
    }

    /** Sets the absolute position. */
    public void a(float x, float y) {
        core.setAbsolutePosition(x, y);
    }
}
