/*
 * Groups the SealInfo part of a seal: the esID text, the property data and the picture. parse
 * fills them in that order and stops at the first positive code. property and picture are created
 * eagerly, so their getters never return null.
 */
package com.valvotra.tgpdfsign.seal;

import org.w3c.dom.Element;

import com.valvotra.tgtext.util.DomUtil;

/**
 * 印章XML中的SealInfo: esID, PropertyInfo, PictrueInfo.
 */
public class SealData
{
    private String esID;

    private SealInfo property = new SealInfo();

    private PictrueInfo picture = new PictrueInfo();

    /**
     * @return the esID
     */
    public String getEsID()
    {
        return esID;
    }

    /**
     * @return the property
     */
    public SealInfo getProperty()
    {
        return property;
    }

    /**
     * @return the picture
     */
    public PictrueInfo getPicture()
    {
        return picture;
    }

    public int parse(Element sealInfo)
    {
        if (sealInfo == null)
            return 2;
        // esID is optional; if the child is missing it stays null and no error code is returned.
        esID = DomUtil.getChildText(sealInfo, "esID");
        int ret = property.parse(sealInfo);
        if (ret > 0)
            return ret;
        // The picture is parsed only after the property parse succeeded.
        return picture.parse(sealInfo);
    }
}
