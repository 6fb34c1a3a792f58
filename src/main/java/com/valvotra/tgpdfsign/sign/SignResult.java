/*
 * Carries the outcome of one signature, built from an XML element whose children hold signature,
 * certificate and seal values. The element constructor fills a SignInfo and a CertInfo, then asks
 * the SignInfo to check the certificate dates against the signing time. It also copies the seal,
 * certificate and status values into its own fields.
 */
package com.valvotra.tgpdfsign.sign;

import org.w3c.dom.Element;

import com.valvotra.tgtext.util.DomUtil;

/**
 * 签名结果
 * 
 */
public class SignResult
{
	// 签名部分
	private SignInfo signInfo;
	// 证书部分
	private CertInfo certInfo;
	// 印章名称
	private String sealName;
	// 印章图片base64
	private String sealB64;
	// 证书base64
	private String certBase64 ;
	
	//签名章类型，1RSA，2SM2
	private String sealType;
	//信鸽生成章时的印章编号
	private String sealCode;
	//信鸽签名时的错误码
	private Integer verifyCode;
	//信鸽签名时的错误信息
	private String verifyMsg;



	public Integer getVerifyCode()
	{
		return verifyCode;
	}

	public void setVerifyCode(Integer verifyCode)
	{
		this.verifyCode = verifyCode;
	}

	public String getVerifyMsg()
	{
		return verifyMsg;
	}

	public void setVerifyMsg(String verifyMsg)
	{
		this.verifyMsg = verifyMsg;
	}

	public String getSealType()
	{
		return sealType;
	}

	public void setSealType(String sealType)
	{
		this.sealType = sealType;
	}

	public String getSealCode()
	{
		return sealCode;
	}

	public void setSealCode(String sealCode)
	{
		this.sealCode = sealCode;
	}
	
	public String getCertBase64()
	{
		return certBase64;
	}

	public void setCertBase64(String certB64)
	{
		this.certBase64 = certB64;
	}
	
	/**
	 * Stays null when the no-argument constructor is used; the element constructor sets it from
	 * the subFilter child.
	 */
	private String subFilter = null;
	
	public SignResult()
	{
		
	}
	
	/**
	 * A null element leaves every field unset, so getSignInfo and getCertInfo then return null.
	 */
	public SignResult(Element eleSignResult)
	{
		if (eleSignResult != null)
		{
			this.signInfo = new SignInfo();
			this.signInfo.setSignatureName(DomUtil.getChildText(eleSignResult, "name"));
			// The verify child must hold an integer, because Integer.parseInt throws otherwise;
			// setModify inverts it, so a verify of 1 yields modify 0.
			this.signInfo.setModify(Integer.parseInt(DomUtil.getChildText(eleSignResult, "verify")));
			this.signInfo.setSignDate(DomUtil.getChildText(eleSignResult, "signDate"));
			this.signInfo.setTimeFrom(DomUtil.getChildText(eleSignResult, "timeFrom"));
			this.signInfo.setSignature(DomUtil.getChildText(eleSignResult, "signature"));
			this.signInfo.setPreSignDocSha256Hash(DomUtil.getChildText(eleSignResult, "preSignDocSha256Hash"));
			this.certInfo = new CertInfo();
			this.certInfo.setCn(DomUtil.getChildText(eleSignResult, "certcn"));
			this.certInfo.setSn(DomUtil.getChildText(eleSignResult, "certsn"));
			this.certInfo.setValidSDate(DomUtil.getChildText(eleSignResult, "certSDate"));
			this.certInfo.setValidEDate(DomUtil.getChildText(eleSignResult, "certEDate"));
			this.certInfo.setIssuer(DomUtil.getChildText(eleSignResult, "certIssuer"));
			// Must run after setModify and setSignDate above, because the check reads both; a
			// modify of 1 marks the signature invalid whatever the dates are.
			this.signInfo.checkCertValidity(this.certInfo.getValidSDate(), this.certInfo.getValidEDate());
			// Seal name and image pass through setters that turn blank or null-text values into
			// empty strings; the certificate, sub-filter, seal code and seal type are stored as
			// read.
			this.setSealName(DomUtil.getChildText(eleSignResult, "sealName"));
			this.setSealB64(DomUtil.getChildText(eleSignResult, "sealB64"));
			this.setCertBase64(DomUtil.getChildText(eleSignResult, "certBase64"));
			this.setSubFilter(DomUtil.getChildText(eleSignResult, "subFilter"));
			this.setSealCode(DomUtil.getChildText(eleSignResult, "sealCode"));
			this.setSealType(DomUtil.getChildText(eleSignResult, "sealType"));

			// An absent verifyCode child gives 0; a present one must parse as an integer.
			this.setVerifyCode(Integer.valueOf(DomUtil.getChildText(eleSignResult, "verifyCode")!= null?Integer.parseInt(DomUtil.getChildText(eleSignResult, "verifyCode")):0));
			this.setVerifyMsg(DomUtil.getChildText(eleSignResult, "verifyMsg"));
		}
	}
	
	public String getSubFilter()
	{
		return subFilter;
	}

	public void setSubFilter(String subFilter)
	{
		this.subFilter = subFilter;
	}

	/**
	 * <p>描述：获取签名信息不能修改signInfo</p>
	 * 
	 * @return signInfo 签名信息
	 */
	public final SignInfo getSignInfo()
	{
		return signInfo;
	}

	/**
	 * <p>描述：设置签名信息</p>
	 * 
	 * @param newSignInfo
	 *            签名信息
	 */
	public final void setSignInfo(SignInfo newSignInfo)
	{
		signInfo = newSignInfo;
	}

	/**
	 * <p>描述：获取CA证书信息不能修改certInfo</p>
	 * 
	 * @return certInfo CA证书信息
	 */
	public final CertInfo getCertInfo()
	{
		return certInfo;
	}

	/**
	 * <p>描述：设置证书信息</p>
	 * 
	 * @param newCertInfo
	 *            证书信息
	 */
	public final void setCertInfo(CertInfo newCertInfo)
	{
		certInfo = newCertInfo;
	}

	/**
	 * <p>描述：获取印章名称不能修改sealName</p>
	 * 
	 * @return sealName 设置印章名称不能修改sealName
	 */
	public final String getSealName()
	{
		return sealName;
	}

	/**
	 * <p>描述：设置印章名称</p>
	 * 
	 * @param newSealName
	 *            印章名称
	 */
	public final void setSealName(String newSealName)
	{
		// Blank input, null, or the literal text null in any case becomes an empty string, so
		// getSealName never returns null after this call.
		if (!StringUtil.isEmptyOrNull(newSealName))
		{
			sealName = newSealName;
		}
		else
		{
			this.sealName = "";
		}
	}

	/**
	 * <p>描述：获取印章图片BASE64编码不能修改sealB64</p>
	 * 
	 * @return sealB64 印章图片BASE64编码
	 */
	public final String getSealB64()
	{
		return sealB64;
	}

	/**
	 * <p>描述：设置印章图片BASE64</p>
	 * 
	 * @param newSealB64
	 *            印章图片BASE64
	 */
	public final void setSealB64(String newSealB64)
	{
		// Uses the same normalisation as setSealName, so an absent image is stored as an empty
		// string.
		if (!StringUtil.isEmptyOrNull(newSealB64))
		{
			sealB64 = newSealB64;
		}
		else
		{
			this.sealB64 = "";
		}
	}
}
