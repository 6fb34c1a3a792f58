/*
 * Reads certificate, signature algorithm, signature data and an optional sign date from the
 * SignInfo child of a DOM element into this object's fields.
 */
package com.valvotra.tgpdfsign.seal;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

import com.valvotra.tgtext.util.DomUtil;

public class SignatureInfo
{
    private String cert;

    private String signatureAlgorithm;

    private String signData;

    private Date signDate;

    /**
     * Returns 0 on success, 2 if SignInfo, cert, signatureAlgorithm or signData is missing, and 1
     * on any exception; fields set before an early return keep their new values.
     */
    public int parse(Element signerProperty)
    {
        try
        {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Element signInfo = DomUtil.getChildElement(signerProperty,"SignInfo");
            if(signInfo==null)
                return 2;
            Element t = DomUtil.getChildElement(signInfo,"cert");
            if(t==null)
                return 2;
            cert = t.getTextContent();
            t = DomUtil.getChildElement(signInfo,"signatureAlgorithm");
            if(t==null)
                return 2;
            signatureAlgorithm = t.getTextContent();
            t = DomUtil.getChildElement(signInfo,"signData");
            if(t==null)
                return 2;
            signData = t.getTextContent();
            t = DomUtil.getChildElement(signInfo,"signDate");
            // A missing signDate is allowed, but date text that cannot be parsed throws and yields
            // 1.
            if(t!=null)
                signDate = fmt.parse(t.getTextContent());
            return 0;
        }
        catch (Exception e)
        {
            return 1;
        }
    }
}
