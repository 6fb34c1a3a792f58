package com.valvotra.tgpdfsign.sign;

/**
 * 证书的属性
 */
public class CertInfo
{
    /**
     * 使用者
     */
	private String cn;
    /**
     * 序列号
     */
	private String sn;
    /**
     * 颁发者
     */
	private String issuer;

    /**
     * 生效日期
     */
    private String validSDate;
    /**
     * 有效时间
     */
    private String validEDate;

	/**
	 * @return the cn
	 */
	public final String getCn() {
		return cn;
	}

	/**
	 * @param cn the cn to set
	 */
	public final void setCn(String cn) {
		this.cn = cn;
	}

	/**
	 * @return the sn
	 */
	public final String getSn() {
		return sn;
	}

	/**
	 * @param sn the sn to set
	 */
	public final void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * @return the issuer
	 */
	public final String getIssuer() {
		return issuer;
	}

	/**
	 * @param issuer the issuer to set
	 */
	public final void setIssuer(String issuer) {
        // A null value or the text "null" is ignored, so the earlier issuer stays. setCn and setSn
        // do not filter like this.
        if(null == issuer || StringUtil.equalsNullSafe(issuer, "null")) return;
		this.issuer = issuer;
	}

	/**
	 * @return the validSDate
	 */
	public final String getValidSDate() {
		return validSDate;
	}

	/**
	 * @param validSDate the validSDate to set
	 */
	public final void setValidSDate(String validSDate) {
        // The same filter applies to the start date. The value is kept as text, and no date format
        // is checked.
        if(null == validSDate || StringUtil.equalsNullSafe(validSDate, "null")) return;
		this.validSDate = validSDate;
	}

	/**
	 * @return the validEDate
	 */
	public final String getValidEDate() {
		return validEDate;
	}

	/**
	 * @param validEDate the validEDate to set
	 */
	public final void setValidEDate(String validEDate) {
        // The same filter applies to the end date, which is also unchecked text.
        if(null == validEDate || StringUtil.equalsNullSafe(validEDate, "null")) return;
		this.validEDate = validEDate;
	}
}
