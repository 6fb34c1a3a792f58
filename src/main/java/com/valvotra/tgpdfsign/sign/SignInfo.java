/*
 * Holds the details of one PDF signature and derives a certificate-validity flag from them.
 * Callers set the edited flag and the signing time, then call checkCertValidity with the
 * certificate's start and end times. That method reads modify and signDate, so both must be set
 * first.
 */
package com.valvotra.tgpdfsign.sign;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>Description: pdf签名信息</p>
 * 
 */
public class SignInfo
{

	private String signatureName;

	
	private int verify;
	// 1-文档未被篡改 0-文档已被篡改
	private String signDate;
	/**
	 * 0 means the document was not edited after signing and 1 means it was; setModify writes this
	 * field with the opposite sense from its argument.
	 */
	private int modify;
	private String timeFrom;
	private String preSignDocSha256Hash;
    private String signature;


	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * <p>描述：获取签名数据来源信息不能修改tiemFrom</p>
	 * @return timeFrom 签名数据来源信息
	 */
	public final String getTimeFrom()
	{
		return timeFrom;
	}

	/**
	 * <p>描述：设置签名数据来源信息</p>
	 * @param newTimeFrom 签名数据来源信息
	 */
	public final void setTimeFrom(String newTimeFrom)
	{
		timeFrom = newTimeFrom;
	}

	/**
	 * <p>描述：获取是否修改信息不能修改modify</p>
	 * @return modify 签名文档是否经过编辑,0为未编辑，1为编辑过
	 */
	public final int getModify()
	{
		return modify;
	}

	/**
	 * <p>描述：设置文档是否经过编辑</p>
	 * @param newIsModify
	 *            是否修改信息,1为未编辑，0为编辑过
	 */
	public final void setModify(int newIsModify)
	{
		// An argument of 1 stores 0, and any other value, such as 0 or 2, stores 1.
		if (newIsModify == 1)
		{
			modify = 0;
		}
		else
		{
			modify = 1;
		}
	}

	/**
	 * <p>描述：获取签名名称不能修改signatureName</p>
	 * @return signatureName 签名名称
	 */
	public final String getSignatureName()
	{
		return signatureName;
	}

	/**
	 * <p>描述：设置签名名称</p>
	 * @param newSignatureName
	 *            签名名称
	 */
	public final void setSignatureName(String newSignatureName)
	{
		// Null, blank, or the text null in any case (by StringUtil.isEmptyOrNull) is stored as an
		// empty string.
		if (!StringUtil.isEmptyOrNull(newSignatureName))
		{
			signatureName =   newSignatureName;
		}
		else
		{
			this.signatureName = "";
		}
	}

	/**
	 * <p>
	 * 描述：检查证书有效性不能修改 verify
	 * </p>
	 * 
	 * @return verify 证书有效性信息
	 */
	public final int getVerify()
	{
		return verify;
	}

	/**
	 * <p>描述：设置证书有效性信息</p>
	 * @param newVerify
	 *            证书有效性信息
	 */
	public final void setVerify(int newVerify)
	{
		verify = newVerify;
	}

	/**
	 * 
	 * <p>
	 * 描述：检查证书有效性
	 * </p>
	 */
	public final void checkCertValidity(String certSDate,String certEDate)
	{
		// Starts from valid and clears the flag on the first failing check; if either certificate
		// time is blank, the result stays 1 without looking at the signing time.
		verify = 1;
		if (modify != 0)
		{
			verify = 0;
			return;
		}
		if (StringUtil.isEmptyOrNull(certSDate) 
				|| StringUtil.isEmptyOrNull(certEDate))
		{
			return;
		}
		try
		{
			SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date sDate = DATE_TIME_FORMAT.parse(certSDate);
			Date eDate = DATE_TIME_FORMAT.parse(certEDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sDate);
			// The start bound is widened by five seconds, so with a start of 10:00:00 a signing
			// time of 09:59:57 on that day still passes while 09:59:54 fails.
			calendar.add(Calendar.SECOND, -5); 
	        sDate = calendar.getTime();
			Date sign = DATE_TIME_FORMAT.parse(signDate);
			if (sDate.after(sign))
			{
				verify = 0;
				return;
			}
			if (eDate.before(sign))
			{
				verify = 0;
				return;
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return;
	}

	/**
	 * <p>描述：设置签名时间</p>
	 * @param newSignDate
	 *            签名日期
	 */
	public final void setSignDate(String newSignDate)
	{
		signDate = newSignDate;
	}

	/**
	 * @return signDate 签名时间
	 */
	public final String getSignDate()
	{
		return signDate;
	}

	public String getPreSignDocSha256Hash() {
		return preSignDocSha256Hash;
	}

	public void setPreSignDocSha256Hash(String preSignDocSha256Hash) {
		this.preSignDocSha256Hash = preSignDocSha256Hash;
	}
}
