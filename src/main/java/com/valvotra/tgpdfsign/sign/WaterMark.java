/*
 * Describes a text watermark with an RGB colour that can be loaded from XML, and draws it
 * diagonally on a Graphics2D. draw picks the largest font that fits along the image diagonal and
 * rotates the context before drawing.
 */
package com.valvotra.tgpdfsign.sign;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.w3c.dom.Element;

import com.valvotra.tgtext.util.DomUtil;

import sun.font.FontDesignMetrics;

public class WaterMark
{
	public WaterMark(){}
    
    public WaterMark(String text)
    {
        this.text = text;
        // Text-only watermarks default to a mid grey of 151 on each channel.
        red = 151;
        green = 151;
        blue = 151;
    }
    public WaterMark(String text, int red, int green, int blue)
    {
        this.text = text;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
	
	/**
	 * @param wmEle
	 */
	public final void loadFromXml(Element wmEle)
	{
	   	// Fields are assigned in order and any exception is swallowed, so a bad green value leaves
	   	// text and red updated and green and blue unchanged.
	   	try
	   	{
			this.text = DomUtil.getChildText(wmEle, "text");
			this.red = Integer.parseInt(DomUtil.getChildText(wmEle, "red"));
			this.green = Integer.parseInt(DomUtil.getChildText(wmEle, "green"));
			this.blue = Integer.parseInt(DomUtil.getChildText(wmEle, "blue"));
        }
        catch (Exception e)
        {
        }
	}
    //绘制水印
    public void draw(Graphics2D g2D,int w,int h)
    {
        //计算水印倾斜角度
        double wmlen = Math.sqrt(w*w+h*h);
        g2D.setFont(fitFont(wmlen));
        g2D.setColor(this.getColor());
        // By the law of cosines with the diagonal as third side, this reduces to acos(h/diagonal);
        // for w=300 and h=400 the diagonal is 500 and the angle is about 0.64 radians. The
        // rotation, font and colour stay on g2D after return.
        double angle = Math.acos((h*h+wmlen*wmlen-w*w)/(2*h*wmlen));
        g2D.rotate(angle);
        g2D.drawString(this.getText(), 15, 15);
    }
    //自适应字体大小
    private Font fitFont(double iconWidth)
    {
        Font retFont=null;
        // Tries bold sizes 46, 44 and so on down to 4, stopping at the first whose text width is
        // below the limit; if none fits, the size-4 font is returned.
        for (int i = 46; i >= 4; i -= 2)
        {
            retFont = new Font("宋体", Font.BOLD, i);
            FontMetrics fm = FontDesignMetrics.getMetrics(retFont);
            if(fm.stringWidth(text)<iconWidth){
                break;
            }
        }
        return retFont;
    }
    
    public Color getColor()
    {
        return new Color(red,green,blue);
    }
	private String text;
    private int red;
    private int green;
    private int blue;
    
    public String getText()
    {
        return text;
    }
    public void setText(String text)
    {
        this.text = text;
    }
    /**
     * @return Returns the red.
     */
    public int getRed()
    {
        return red;
    }
    /**
     * @param red The red to set.
     */
    public void setRed(int red)
    {
        this.red = red;
    }
    /**
     * @return Returns the green.
     */
    public int getGreen()
    {
        return green;
    }
    /**
     * @param green The green to set.
     */
    public void setGreen(int green)
    {
        this.green = green;
    }
    /**
     * @return Returns the blue.
     */
    public int getBlue()
    {
        return blue;
    }
    /**
     * @param blue The blue to set.
     */
    public void setBlue(int blue)
    {
        this.blue = blue;
    }

}
