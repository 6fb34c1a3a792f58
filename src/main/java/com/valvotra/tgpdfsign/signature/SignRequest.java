/*
 * Collects the parameters of one signing request (position, page, type, certificate, seal data,
 * watermark and policy) and turns them into XML. parseFromXml fills the identifiers and seal data
 * from a configuration element and reports a status code. toXml writes the fields into a Signature
 * element, adding an algorithm marker when the configured algorithm is SM3 with SM2.
 */
package com.valvotra.tgpdfsign.signature;

import com.valvotra.tgpdfsign.config.SystemConfig;
import com.valvotra.tgpdfsign.sign.SignPolicy;
import com.valvotra.tgpdfsign.sign.WaterMark;
import com.valvotra.tgtext.util.DomUtil;
import com.valvotra.tgpdfsign.sign.StringUtil;

import org.w3c.dom.Element;

public class SignRequest {
    // 签名位置
    private float posX;
    private float posY;
    //页码( 1...n)
    private String posPage;
    //签章类型 01骑缝章 1私有方案章
    private int signType;
    // 证书base64
    private String certB64;
    //印章base64
    private String sealData;
    //签章id 用于上传数据
    private String sid;
    private String certId;
    private String sealId;
    private String signDate;
    private String signResult;
    private String hashB64;
    private int isCloud = 1;

    /**
     * <p>描述：设置签名水印</p>
     *
     * @param newWaterMark the waterMark to set
     */
    public final void setWaterMark(WaterMark newWaterMark)
    {
        this.waterMark = newWaterMark;
    }

    /**
     * @return isCloud
     */
    public int getIsCloud() {
        return isCloud;
    }

    /**
     * @param isCloud 设置 isCloud
     */
    public void setIsCloud(int isCloud) {
        this.isCloud = isCloud;
    }

    /**
     * @return signType
     */
    public int getSignType() {
        return signType;
    }

    /**
     * @param signType 设置 signType
     */
    public void setSignType(int signType) {
        this.signType = signType;
    }

    /**
     * @return sid
     */
    public String getSid() {
        return sid;
    }

    /**
     * @param sid 设置 sid
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * @return sealId
     */
    public String getSealId() {
        return sealId;
    }

    /**
     * @param sealId 设置 sealId
     */
    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    /**
     * @return certId
     */
    public String getCertId() {
        return certId;
    }

    /**
     * @param certId 设置 certId
     */
    public void setCertId(String certId) {
        this.certId = certId;
    }

    /**
     * @return posPage
     */
    public String getPosPage() {
        return posPage;
    }

    /**
     * @param posPage 设置 posPage
     */
    public void setPosPage(String posPage) {
        this.posPage = posPage;
    }

    /**
     * @return posX
     */
    public float getPosX() {
        return posX;
    }

    /**
     * @param posX 设置 posX
     */
    public void setPosX(float posX) {
        this.posX = posX;
    }

    /**
     * @return posY
     */
    public float getPosY() {
        return posY;
    }

    /**
     * @param posY 设置 posY
     */
    public void setPosY(float posY) {
        this.posY = posY;
    }

    /**
     * @return certB64
     */
    public String getCertB64() {
        return certB64;
    }

    /**
     * @param certB64 设置 certB64
     */
    public void setCertB64(String certB64) {
        this.certB64 = certB64;
    }

    /**
     * @return sealData
     */
    public String getSealData() {
        return sealData;
    }

    /**
     * @param sealData 设置 sealData
     */
    public void setSealData(String sealData) {
        this.sealData = sealData;
    }

    /**
     * @return signDate
     */
    public String getSignDate() {
        return signDate;
    }

    /**
     * @param signDate 设置 signDate
     */
    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    /**
     * @return signResult
     */
    public String getSignResult() {
        return signResult;
    }

    /**
     * @param signResult 设置 signResult
     */
    public void setSignResult(String signResult) {
        this.signResult = signResult;
    }

    /**
     * @return hashB64
     */
    public String getHashB64() {
        return hashB64;
    }

    /**
     * @param hashB64 设置 hashB64
     */
    public void setHashB64(String hashB64) {
        this.hashB64 = hashB64;
    }

    public boolean isAddSignTime() {
        return addSignTime;
    }

    public void setAddSignTime(boolean addSignTime) {
        this.addSignTime = addSignTime;
    }

    /**
     * False unless set; toXml writes it as true or false.
     */
    private boolean addSignTime;

    public SignRequest()
    {
        // The no-argument constructor defaults the type to 1, while the four-argument one takes it
        // from its argument; both leave isCloud at 1, addSignTime false and the watermark null.
        this.signType = 1;
    }

    public SignRequest(int signType,String posPage,float posX,float posY)
    {
        this.signType = signType;
        this.posPage = posPage;
        this.posX = posX;
        this.posY = posY;
    }
    //签名水印
    private WaterMark waterMark;
    /**
     * Held for callers through getPolicy and setPolicy; neither parseFromXml nor toXml uses it.
     */
    private SignPolicy policy;

    /**
     * 描述：从配置中解析签名信息
     * @param eleSignResult 签名配置
     * @return 签章状态，0-正常签章，2-签章证书无效，3-无印章无法签章，9-其它错误
     */
    public int parseFromXml(Element eleSignResult){
        // Checks run in the order sid, certId, data, and each value is stored as soon as it
        // passes, so a return of 2 or 3 can leave earlier fields already overwritten.
        int retCode = 0;
        try{
            String tempValue;
            // sid is optional: a blank value, or the text null, leaves the previous sid in place.
            if(!StringUtil.isEmptyOrNull(tempValue = DomUtil.getChildText(eleSignResult, "sid"))){
                this.sid = tempValue;
            }
            if(!StringUtil.isEmptyOrNull(tempValue = DomUtil.getChildText(eleSignResult, "certId"))){
                this.certId = tempValue;
            }else{
				// A missing certId returns 2 before the seal data is looked at, so a request
				// missing both reports 2.
				return 2;
			}
            if(!StringUtil.isEmptyOrNull(tempValue = DomUtil.getChildText(eleSignResult, "data"))){
                this.sealData = tempValue;
            }else{
                return 3;
            }
        }catch (Exception e){
            // Any exception thrown while reading the children maps to 9 instead of propagating.
            return 9;
        }
        return retCode;
    }



    /**
     * 转换成xml
     */
    public String toXml(){
        // Only signType, sid, posPage, posX, posY, certB64, sealData, isCloud, addSignTime and the
        // watermark are written; certId, sealId, signDate, signResult, hashB64 and policy never
        // appear.
        StringBuilder sb = new StringBuilder();
		sb.append("<Signature>");
        sb.append("<signType>").append(this.signType).append("</signType>");
        // The algType element is written only for the SM3 with SM2 setting, with the value 2;
        // other algorithms omit it.
        if(SystemConfig.signatureAlgorithm == SystemConfig.SignatureAlgorithm.SGD_SM3_SM2){
            sb.append("<algType>").append("2").append("</algType>");
        }
        // escapeXml returns null for null, and StringBuilder appends that as the text null, so an
        // unset sid is written with null as its element text.
        sb.append("<sid>").append(escapeXml(this.sid)).append("</sid>");
        sb.append("<posPage>").append(escapeXml(this.posPage)).append("</posPage>");
        // Floats are appended in Java's default form, so a position of 100 is written as 100.0.
        sb.append("<posX>").append(this.posX).append("</posX>");
        sb.append("<posY>").append(this.posY).append("</posY>");

        sb.append("<certB64>").append(escapeXml(this.certB64)).append("</certB64>");
        sb.append("<sealData>").append(escapeXml(this.sealData)).append("</sealData>");

        sb.append("<isCloud>").append(this.isCloud).append("</isCloud>");
        sb.append("<addSignTime>").append(this.addSignTime).append("</addSignTime>");

        // The watermark block is written only when a watermark is set; its colour channels are
        // written as plain integers and its text is escaped.
        if(this.waterMark != null){
            sb.append("<waterMark>");
            sb.append("<text>").append(escapeXml(this.waterMark.getText())).append("</text>");
            sb.append("<red>").append(this.waterMark.getRed()).append("</red>");
            sb.append("<green>").append(this.waterMark.getGreen()).append("</green>");
            sb.append("<blue>").append(this.waterMark.getBlue()).append("</blue>");
            sb.append("</waterMark>");
        }
		sb.append("</Signature>");
        return sb.toString();
    }

    // 转义xml特殊字符，null原样返回
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Ampersands are replaced first so the ampersands inside the entities added for angle
        // brackets are not escaped again; a<b & c becomes a&lt;b &amp; c. Quotes are left as they
        // are, which is enough for element text.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public SignPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(SignPolicy policy) {
        this.policy = policy;
    }
}
