package com.valvotra.tgpdfsign.seal;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

import com.valvotra.tgtext.util.DomUtil;

/**
 * Holds seal properties read from a PropertyInfo element. parse never sets validStart or validEnd;
 * only their setters do.
 */
public class SealInfo
{
    private String type;

    private String name;

    private String cert;

    private Date createDate;

    private Date validStart;

    private Date validEnd;

    /**
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the cert
     */
    public String getCert()
    {
        return cert;
    }

    /**
     * @param cert
     *            the cert to set
     */
    public void setCert(String cert)
    {
        this.cert = cert;
    }

    /**
     * @return the createDate
     */
    public Date getCreateDate()
    {
        return createDate;
    }

    /**
     * @param createDate
     *            the createDate to set
     */
    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    /**
     * @return the validStart
     */
    public Date getValidStart()
    {
        return validStart;
    }

    /**
     * @param validStart
     *            the validStart to set
     */
    public void setValidStart(Date validStart)
    {
        this.validStart = validStart;
    }

    /**
     * @return the validEnd
     */
    public Date getValidEnd()
    {
        return validEnd;
    }

    /**
     * @param validEnd
     *            the validEnd to set
     */
    public void setValidEnd(Date validEnd)
    {
        this.validEnd = validEnd;
    }

    /**
     * Returns 0 on success. Returns 2 when PropertyInfo, type, name or cert is missing. Returns 1
     * when any exception is thrown, such as createDate text that does not match the pattern.
     * Fields assigned before a failure keep their new values.
     */
    public int parse(Element sealInfo)
    {
        try
        {
            // A new formatter is made on every call because SimpleDateFormat holds mutable state.
            // The pattern is 24-hour and is read in the default time zone.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Element propertyInfo = DomUtil.getChildElement(sealInfo,"PropertyInfo");
            if(propertyInfo==null)
                return 2;
            Element t = DomUtil.getChildElement(propertyInfo,"type");
            if(t==null)
                return 2;
            type = t.getTextContent();
            t = DomUtil.getChildElement(propertyInfo,"name");
            if(t==null)
                return 2;
            name = t.getTextContent();
            t = DomUtil.getChildElement(propertyInfo,"cert");
            if(t==null)
                return 2;
            cert = t.getTextContent();
            // createDate is optional. When the element is absent, any earlier value is kept rather
            // than reset to null.
            t = DomUtil.getChildElement(propertyInfo,"createDate");
            if(t!=null)
                createDate = fmt.parse(t.getTextContent());
            return 0;
        }
        catch (Exception e)
        {
            return 1;
        }
    }
}
