/*
 * Rotates an Image by whole quarter turns: it decodes the raw bytes, draws them through a rotated
 * transform onto a new ARGB canvas and re-encodes the result as PNG. A null image, zero turns or
 * any failure returns the input unchanged.
 */
package com.valvotra.tgpdfsign.util;

import com.valvotra.tgtext.text.Image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class ImageUtil {

    /**
     * 旋转图片(骑缝章), 逆时针角度(90的倍数), 0 为不旋转.
     *
     * @param img
     * @param degrees
     * @return 旋转后的图片
     */
    public static Image rotate(Image img, int degrees) {
        // Normalizes degrees to 0 to 3 counterclockwise turns and drops partial turns: 450 gives
        // 1, -90 gives 3 (the same as one clockwise turn), and 45 gives 0.
        int turns = ((degrees / 90) % 4 + 4) % 4;
        if (img == null || turns == 0) {
            return img;
        }
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(img.getRawData()));
            int w = src.getWidth();
            int h = src.getHeight();
            boolean swap = turns % 2 == 1;
            // Odd turns swap width and height.
            BufferedImage dst = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = dst.createGraphics();
            // The translation brings the rotated picture back onto the canvas; for one turn a
            // point (x, y) lands at (y, w - x), so the top-left corner moves to the bottom-left.
            g.translate(turns == 1 ? 0 : (swap ? h : w), turns == 3 ? 0 : (swap ? w : h));
            g.rotate(-Math.PI / 2 * turns);
            g.drawImage(src, 0, 0, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "png", out);
            return Image.a(out.toByteArray());
        } catch (Exception e) {
            return img;
        }
    }
}
