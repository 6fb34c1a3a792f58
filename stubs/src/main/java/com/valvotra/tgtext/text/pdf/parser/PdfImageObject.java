/*
 * Stand-in for the maker's PDF library: an image XObject of a document, decoded to a BufferedImage
 * (JPEG through ImageIO; Flate/LZW with predictors in RGB, Gray or Indexed).
 */
package com.valvotra.tgtext.text.pdf.parser;

import com.valvotra.tgtext.text.pdf.be;
import com.valvotra.tgtext.text.pdf.cf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfString;

public class PdfImageObject {

    private final be image;

    public PdfImageObject(be image) {
        this.image = image;
    }

    /** The image's dictionary: the image stream itself. */
    public cf c() {
        return image;
    }

    /** The image decoded. */
    public BufferedImage e() throws IOException {
        PRStream stream = image.stream();
        PdfObject filter = PdfReader.getPdfObject(stream.get(PdfName.FILTER));
        if (filter instanceof PdfArray && ((PdfArray) filter).size() == 1) {
            filter = PdfReader.getPdfObject(((PdfArray) filter).getPdfObject(0));
        }
        if (PdfName.DCTDECODE.equals(filter)) {
            BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(PdfReader.getStreamBytesRaw(stream)));
            if (jpeg == null) {
                throw new IOException("unreadable JPEG image");
            }
            return jpeg;
        }
        byte[] data = PdfReader.getStreamBytes(stream);
        int width = stream.getAsNumber(PdfName.WIDTH).intValue();
        int height = stream.getAsNumber(PdfName.HEIGHT).intValue();
        PdfNumber bpcNumber = stream.getAsNumber(PdfName.BITSPERCOMPONENT);
        int bpc = bpcNumber == null ? 1 : bpcNumber.intValue();
        PdfObject colorSpace = PdfReader.getPdfObject(stream.get(PdfName.COLORSPACE));

        byte[] palette = null;
        int paletteComponents = 0;
        if (colorSpace instanceof PdfArray && PdfName.INDEXED.equals(((PdfArray) colorSpace).getAsName(0))) {
            PdfArray indexed = (PdfArray) colorSpace;
            paletteComponents = components(PdfReader.getPdfObject(indexed.getPdfObject(1)));
            PdfObject lookup = PdfReader.getPdfObject(indexed.getPdfObject(3));
            palette = lookup instanceof PRStream ? PdfReader.getStreamBytes((PRStream) lookup) : ((PdfString) lookup).getBytes();
        }
        int components = palette != null ? 1 : colorSpace == null ? 1 : components(colorSpace);

        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rowBytes = (width * components * bpc + 7) / 8;
        int max = bpc == 16 ? 255 : (1 << bpc) - 1;
        int[] c = new int[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int first = x * components;
                if (palette != null) {
                    int base = sample(data, y * rowBytes, first, bpc) * paletteComponents;
                    for (int i = 0; i < 3; i++) {
                        int at = base + (paletteComponents == 1 ? 0 : i);
                        c[i] = at < palette.length ? palette[at] & 0xFF : 0;
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        c[i] = sample(data, y * rowBytes, first + (components == 1 ? 0 : i), bpc) * 255 / max;
                    }
                }
                result.setRGB(x, y, (c[0] << 16) | (c[1] << 8) | c[2]);
            }
        }
        return result;
    }

    /** The number of colour components of a Gray or RGB colour space. */
    private static int components(PdfObject colorSpace) throws IOException {
        PdfObject name = colorSpace;
        if (colorSpace instanceof PdfArray) {
            PdfArray array = (PdfArray) colorSpace;
            name = array.getAsName(0);
            if (PdfName.ICCBASED.equals(name)) {
                PdfStream profile = (PdfStream) PdfReader.getPdfObject(array.getPdfObject(1));
                int n = profile.getAsNumber(PdfName.N).intValue();
                if (n == 1 || n == 3) {
                    return n;
                }
            }
        }
        if (PdfName.DEVICEGRAY.equals(name) || PdfName.CALGRAY.equals(name)) {
            return 1;
        }
        if (PdfName.DEVICERGB.equals(name) || PdfName.CALRGB.equals(name)) {
            return 3;
        }
        throw new IOException("unsupported image colour space " + colorSpace);
    }

    /** Sample number {@code index} of a row, {@code bpc} bits each. */
    private static int sample(byte[] data, int rowStart, int index, int bpc) {
        if (bpc == 8) {
            int at = rowStart + index;
            return at < data.length ? data[at] & 0xFF : 0;
        }
        if (bpc == 16) { // the high byte
            int at = rowStart + 2 * index;
            return at < data.length ? data[at] & 0xFF : 0;
        }
        int bit = index * bpc;
        int at = rowStart + bit / 8;
        if (at >= data.length) {
            return 0;
        }
        return ((data[at] & 0xFF) >> (8 - bpc - bit % 8)) & ((1 << bpc) - 1);
    }
}
