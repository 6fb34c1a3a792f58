/*
 * Holds one seal picture read from the PictrueInfo element of a seal XML: the picture text in
 * data, a width and height, and an optional watermark built from another element. parse fills the
 * fields from XML, and getImage and getEdgeImages turn data into Image objects. When pixels are
 * needed, both go through readPicture, which decodes data onto an ARGB canvas and draws the
 * watermark on top; toPng then re-encodes the result. setWaterMark must run before either getter
 * for the watermark to show.
 */
package com.valvotra.tgpdfsign.seal;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

import com.valvotra.tgpdfsign.sign.WaterMark;
import com.valvotra.tgtext.text.Image;
import com.valvotra.tgtext.util.DomUtil;

import esign.utils.exception.ErrorsDiscriptor;
import esign.utils.exception.SuperException;

/**
 * 印章XML中的PictrueInfo: 印章图片(Base64编码的PNG或JPEG)及其宽高.
 */
public class PictrueInfo
{
    private String data;

    private float width;

    private float height;

    /**
     * Stays null until setWaterMark runs; while it is null, getImage hands over data's bytes
     * without redrawing them.
     */
    private WaterMark waterMark;

    /**
     * @return the data
     */
    public String getData()
    {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(String data)
    {
        this.data = data;
    }

    /**
     * @return the width
     */
    public float getWidth()
    {
        return width;
    }

    /**
     * @param width
     *            the width to set
     */
    public void setWidth(float width)
    {
        this.width = width;
    }

    /**
     * @return the height
     */
    public float getHeight()
    {
        return height;
    }

    /**
     * @param height
     *            the height to set
     */
    public void setHeight(float height)
    {
        this.height = height;
    }

    /**
     * 设置水印, 绘制在印章图片上.
     * @param wmEle
     */
    public void setWaterMark(Element wmEle)
    {
        // Each call replaces any earlier watermark with a new one.
        waterMark = new WaterMark();
        waterMark.loadFromXml(wmEle);
    }

    /**
     * Returns 0 once data is found, 2 when the PictrueInfo element or its data child is missing,
     * and 1 when anything throws, for example a width of "abc". A missing width or height keeps
     * its previous value, and fields set before a failure stay set.
     */
    public int parse(Element sealInfo)
    {
        try
        {
            Element pictrueInfo = DomUtil.getChildElement(sealInfo, "PictrueInfo");
            if (pictrueInfo == null)
                return 2;
            data = DomUtil.getChildText(pictrueInfo, "data");
            if (data == null)
                return 2;
            String t = DomUtil.getChildText(pictrueInfo, "width");
            if (t != null)
                width = Float.parseFloat(t);
            t = DomUtil.getChildText(pictrueInfo, "height");
            if (t != null)
                height = Float.parseFloat(t);
            return 0;
        }
        catch (Exception e)
        {
            return 1;
        }
    }

    /**
     * 印章图片(带水印).
     */
    public Image getImage() throws SuperException
    {
        try
        {
            // With no watermark the stored bytes keep their original format; with one, the picture
            // is redrawn and always re-encoded as PNG.
            if (waterMark == null)
                return Image.a(com.valvotra.tgtext.util.b.a(data));
            return Image.a(toPng(readPicture()));
        }
        catch (Exception e)
        {
            throw ErrorsDiscriptor.SEAL_IMAGE_ERROR.exception();
        }
    }

    /**
     * 骑缝章: 印章图片从左到右切成count条.
     * @return 切好的图片, 不能切时为null
     */
    public List<Image> getEdgeImages(int count, int mergeSealNum)
    {
        try
        {
            BufferedImage picture = readPicture();
            int w = picture.getWidth();
            // More strips than pixel columns would give zero-width strips, which getSubimage
            // rejects, so that case returns null, as a non-positive count does.
            if (count <= 0 || count > w)
                return null;
            List<Image> strips = new ArrayList<Image>();
            for (int i = 0; i < count; i++)
            {
                // Strip edges use integer division, so the strips cover each column once and their
                // widths differ by at most one: w 120 with count 7 gives edges 0, 17, 34, 51, 68,
                // 85, 102 and 120, which is six strips of 17 and a last one of 18.
                int x = w * i / count;
                strips.add(Image.a(toPng(picture.getSubimage(x, 0, w * (i + 1) / count - x, picture.getHeight()))));
            }
            return strips;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // 解码图片, 有水印时绘制水印
    private BufferedImage readPicture() throws IOException
    {
        // ImageIO.read returns null for an unknown format, so getWidth then throws, and the
        // callers catch it.
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(com.valvotra.tgtext.util.b.a(data)));
        // The ARGB canvas keeps transparent seal backgrounds and gives the watermark an alpha
        // image to draw on, whatever type the source decodes to.
        BufferedImage picture = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = picture.createGraphics();
        g2D.drawImage(src, 0, 0, null);
        if (waterMark != null)
            waterMark.draw(g2D, src.getWidth(), src.getHeight());
        // Disposing ends drawing before toPng encodes the pixels.
        g2D.dispose();
        return picture;
    }

    private static byte[] toPng(BufferedImage image) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
