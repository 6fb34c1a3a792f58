/*
 * Reads and writes a whole seal as Base64 XML with a Seal root holding Header, SealInfo and
 * SignInfo. parse decodes the text, fills the shared SealData from SealInfo and then checks the
 * root through a throwaway SignatureInfo. getEncoded rebuilds the XML by string concatenation from
 * the same SealData and Base64-encodes it. The SealData object is filled in place, so getSealData
 * and getSealInfo return one and the same object.
 */
package com.valvotra.tgpdfsign.seal;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.w3c.dom.Element;

import com.valvotra.Base64Codec;
import com.valvotra.tgtext.util.DomUtil;

/**
 * 印章数据: Base64编码的印章XML(Seal: Header, SealInfo, SignInfo).
 */
public class SealBean
{
    private SealData sealData = new SealData();

    /**
     * @return the sealData
     */
    public SealData getSealData()
    {
        return sealData;
    }

    /**
     * @return the sealData
     */
    public SealData getSealInfo()
    {
        return getSealData();
    }

    /**
     * 解析Base64编码的印章XML.
     * @param base64Xml
     * @return 0:正确; >0:错误
     */
    public int parse(String base64Xml)
    {
        try
        {
            Element seal = com.valvotra.tgtext.util.e.a(
                    new String(com.valvotra.tgtext.util.b.a(base64Xml), StandardCharsets.UTF_8)).getDocumentElement();
            // A missing SealInfo reaches SealData.parse as null, which returns 2, and any positive
            // code stops here.
            int ret = sealData.parse(DomUtil.getChildElement(seal, "SealInfo"));
            if (ret > 0)
                return ret;
            // Only the return code is kept; the SignatureInfo object is dropped.
            return new SignatureInfo().parse(seal);
        }
        catch (Exception e)
        {
            // Decoding errors, XML errors and anything thrown below all give 1.
            return 1;
        }
    }

    /**
     * 印章XML的Base64编码, parse 可读回.
     */
    public String getEncoded()
    {
        SealInfo property = sealData.getProperty();
        PictrueInfo picture = sealData.getPicture();
        StringBuilder sb = new StringBuilder();
        sb.append("<Seal>");
        // The header and the empty SignInfo are fixed text, whatever was parsed.
        sb.append("<Header><ID>ES</ID><version>3001</version><Vid>Northwind</Vid><length>0</length></Header>");
        sb.append("<SealInfo>");
        sb.append("<esID>").append(escape(sealData.getEsID())).append("</esID>");
        sb.append("<PropertyInfo>");
        sb.append("<type>").append(escape(property.getType())).append("</type>");
        sb.append("<name>").append(escape(property.getName())).append("</name>");
        sb.append("<cert>").append(escape(property.getCert())).append("</cert>");
        // createDate is left out when it is unset, and it is formatted in the JVM's default time
        // zone.
        if (property.getCreateDate() != null)
            sb.append("<createDate>").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(property.getCreateDate())).append("</createDate>");
        sb.append("</PropertyInfo>");
        sb.append("<PictrueInfo>");
        // The type is always PNG, whatever format data holds.
        sb.append("<type>PNG</type>");
        sb.append("<data>").append(escape(picture.getData())).append("</data>");
        // Float.toString writes 100 as "100.0", which Float.parseFloat in PictrueInfo.parse reads
        // back.
        sb.append("<width>").append(picture.getWidth()).append("</width>");
        sb.append("<height>").append(picture.getHeight()).append("</height>");
        sb.append("</PictrueInfo>");
        sb.append("</SealInfo>");
        sb.append("<SignInfo><cert></cert><signatureAlgorithm></signatureAlgorithm><signData></signData></SignInfo>");
        sb.append("</Seal>");
        return Base64Codec.encode(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // 转义xml特殊字符，null写为空
    private static String escape(String value)
    {
        if (value == null)
            return "";
        // The ampersand is replaced first so the ampersands added by the later replacements are
        // not escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
