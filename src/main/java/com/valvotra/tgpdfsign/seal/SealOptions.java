package com.valvotra.tgpdfsign.seal;

import com.valvotra.tgpdfsign.enums.DescriptionType;
import com.valvotra.tgpdfsign.enums.PosType;
import com.valvotra.tgtext.text.BaseColor;

/**
 * Placement and appearance options for one seal. posType and descriptionType hold the int codes
 * from PosType.getType() and DescriptionType.getType(). They default to COORDINATE and TEXT. Unset
 * numeric fields stay 0 and unset reference fields stay null, so callers see missing options as 0
 * or null.
 */
public class SealOptions
{
    /** 印文。*/
    private String description;
    
    private String keyWord;
    
    /**
     * The setter accepts any int, so a value matching no PosType code is stored unchanged.
     */
    private int posType = PosType.COORDINATE.getType();

    private float posX;
    
    private float posY;

    /**
     * The page is kept as a String, so no numeric range or format is checked here.
     */
    private String page;

    private String fontPath;

    private float fontSize;

    private BaseColor color;
    
    /**
     * The setter accepts any int, so a value matching no DescriptionType code is stored unchanged.
     */
    private int descriptionType = DescriptionType.TEXT.getType();

    /**
     * imgWidth and imgHeight default to 0 until set. Nothing here checks for positive values.
     */
    private float imgWidth;

    private float imgHeight;
    
    private String transactionImage;

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return the fontSize
     */
    public float getFontSize()
    {
        return fontSize;
    }

    /**
     * @param fontSize
     *            the fontSize to set
     */
    public void setFontSize(float fontSize)
    {
        this.fontSize = fontSize;
    }

    /**
     * @return the posX
     */
    public float getPosX()
    {
        return posX;
    }

    /**
     * @param posX
     *            the posX to set
     */
    public void setPosX(float posX)
    {
        this.posX = posX;
    }

    /**
     * @return the posY
     */
    public float getPosY()
    {
        return posY;
    }

    /**
     * @param posY
     *            the posY to set
     */
    public void setPosY(float posY)
    {
        this.posY = posY;
    }

    /**
     * @return the page
     */
    public String getPage()
    {
        return page;
    }

    /**
     * @param page
     *            the page to set
     */
    public void setPage(String page)
    {
        this.page = page;
    }

    /**
     * @return the color
     */
    public BaseColor getColor()
    {
        return color;
    }

    /**
     * @param color
     *            the color to set
     */
    public void setColor(BaseColor color)
    {
        this.color = color;
    }

    /**
     * @return the descriptionType
     */
    public int getDescriptionType()
    {
        return descriptionType;
    }

    /**
     * @param descriptionType
     *            the descriptionType to set
     */
    public void setDescriptionType(int descriptionType)
    {
        // No check that the value is a known DescriptionType code.
        this.descriptionType = descriptionType;
    }

    /**
     * @return the imgWidth
     */
    public float getImgWidth()
    {
        return imgWidth;
    }

    /**
     * @param imgWidth
     *            the imgWidth to set
     */
    public void setImgWidth(float imgWidth)
    {
        this.imgWidth = imgWidth;
    }

    /**
     * @return the imgHeight
     */
    public float getImgHeight()
    {
        return imgHeight;
    }

    /**
     * @param imgHeight
     *            the imgHeight to set
     */
    public void setImgHeight(float imgHeight)
    {
        this.imgHeight = imgHeight;
    }

    /**
     * @return the keyWord
     */
    public String getKeyWord()
    {
        return keyWord;
    }

    /**
     * @param keyWord
     *            the keyWord to set
     */
    public void setKeyWord(String keyWord)
    {
        this.keyWord = keyWord;
    }

    /**
     * @return the posType
     */
    public int getPosType()
    {
        return posType;
    }

    /**
     * @param posType
     *            the posType to set
     */
    public void setPosType(int posType)
    {
        // No check that the value is a known PosType code.
        this.posType = posType;
    }

    /**
     * @return the fontPath
     */
    public String getFontPath()
    {
        return fontPath;
    }

    /**
     * @param fontPath
     *            the fontPath to set
     */
    public void setFontPath(String fontPath)
    {
        this.fontPath = fontPath;
    }

    /**
     * @return the transactionImage
     */
    public String getTransactionImage()
    {
        return transactionImage;
    }

    /**
     * @param transactionImage
     *            the transactionImage to set
     */
    public void setTransactionImage(String transactionImage)
    {
        this.transactionImage = transactionImage;
    }
}
