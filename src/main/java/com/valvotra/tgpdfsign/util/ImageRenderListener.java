/*
 * From the PdfImageObject reached through a(h), stores a BufferedImage in the public image field,
 * first merging in a mask image when the image dictionary holds one. Of the four methods
 * implementing w, only a(h) does work. applySoftMask folds the mask's red channel into the base
 * image's alpha, using hasAlpha2 and createArgbImage to decide where the merged pixels are
 * written.
 */
package com.valvotra.tgpdfsign.util;

import com.valvotra.tgtext.text.pdf.be;
import com.valvotra.tgtext.text.pdf.cf;
import com.valvotra.tgtext.text.pdf.df;
import com.valvotra.tgtext.text.pdf.parser.PdfImageObject;
import com.valvotra.tgtext.text.pdf.parser.ab;
import com.valvotra.tgtext.text.pdf.parser.h;
import com.valvotra.tgtext.text.pdf.parser.w;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;

public class ImageRenderListener implements w {

    @Override
    public void a() {
    }

    @Override
    public void a(ab renderInfo) {
    }

    @Override
    public void b() {
    }

    @Override
    public void a(h renderInfo) {
        try {
            PdfImageObject imageObject = renderInfo.a();
            cf imageDictionary = imageObject.c();
            // An entry looked up with df.kJ in the image's dictionary is cast to be; when present
            // it is decoded as a second PdfImageObject and used as the mask.
            be sMask = (be) imageDictionary.k(df.kJ);
            if (sMask != null) {
                PdfImageObject maskImage = new PdfImageObject(sMask);
                image = applySoftMask(imageObject.e(), maskImage.e());
            } else {
                image = renderInfo.a().e();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static BufferedImage applySoftMask(BufferedImage baseImage, BufferedImage sMaskImage) {
        int width = baseImage.getWidth();
        int height = baseImage.getHeight();
        boolean transparency = hasAlpha2(baseImage);
        // An input that already has alpha is written in place and returned, so the caller's image
        // is changed; otherwise the result is a new ARGB image of the same size.
        BufferedImage resultImage = transparency ? baseImage : createArgbImage(width, height);

        // The mask is stretched to the base size so that pixel x,y of both images line up.
        if (sMaskImage.getWidth() != width || sMaskImage.getHeight() != height) {
            BufferedImage scaledMask = createArgbImage(width, height);
            scaledMask.getGraphics().drawImage(sMaskImage, 0, 0, width, height, null);
            sMaskImage = scaledMask;
        }
        int[] scanLine = new int[width];
        int[] scanLineSMask = new int[width];
        for (int y = 0; y < height; ++y) {
            baseImage.getRGB(0, y, width, 1, scanLine, 0, width);
            sMaskImage.getRGB(0, y, width, 1, scanLineSMask, 0, width);
            for (int x = 0; x < width; ++x) {
                // The mask's red byte scales the pixel's own alpha: an opaque pixel (alpha 255)
                // with mask red 128 gets 128, and alpha 128 with mask 200 gets 200*(128/255),
                // truncated to 100.
                int maskAlpha = (scanLineSMask[x] >> 16) & 0xFF;
                int origAlpha = scanLine[x] >>> 24;
                int alpha = (int) (maskAlpha * (origAlpha / 255f)); // 将原像素透明度考虑进来
                alpha = alpha << 24; // alpha子像素在int中的位置
                // The new alpha goes into the top byte while the RGB bytes stay unchanged.
                scanLine[x] = alpha | scanLine[x] & 0xFFFFFF;
            }
            resultImage.setRGB(0, y, width, 1, scanLine, 0, width);
        }
        baseImage.flush();
        return resultImage;
    }

    /**
     * 是否里面包含Alpha色彩
     *
     * @param image
     * @return
     */
    public static boolean hasAlpha2(Image image) {
        if (image instanceof BufferedImage) {
            BufferedImage bufferedImage = (BufferedImage) image;
            return bufferedImage.getColorModel().hasAlpha();
        }

        // Images that are not buffered are sampled by grabbing a single pixel at 0,0 to learn the
        // color model; an interrupted grab is ignored.
        PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, 1, 1, false);
        try {
            pixelGrabber.grabPixels();
        } catch (InterruptedException ignore) {
        }
        ColorModel cm = pixelGrabber.getColorModel();
        // Returns false only when a color model is known and lacks alpha; an unknown model counts
        // as having alpha.
        if (cm != null && !cm.hasAlpha()) {
            return false;
        }
        return true;
    }

    public static BufferedImage createArgbImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Holds the last image stored by a(h); it is not reset between calls.
     */
    public BufferedImage image = null;
}
