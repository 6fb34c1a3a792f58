package com.valvotra.tgpdfsign.sign;

/**
 * <p>Title: 签名位置</p>
 * 
 */
public class SealPlacement
{
	/**
	 * Leaves page null, both coordinates at 0.0 and sealId at 0.
	 */
	public SealPlacement()
	{
	}

	/**
	 * Unlike PagePosition, the page here is a String. All values are stored as given, with no
	 * parsing or range check.
	 */
	public SealPlacement(String page, float x, float y, int sealId)
	{
		this.page = page;
		this.posX = x;
		this.posY = y;
		this.sealId = sealId;
	}

	/**
	 * @return posX
	 */
	public float getPosX()
	{
		return posX;
	}

	/**
	 * @param x
	 *            设置 posX
	 */
	public void setPosX(float x)
	{
		this.posX = x;
	}

	private float posX;
	/**
	 * @return posY
	 */
	public float getPosY()
	{
		return posY;
	}

	/**
	 * @param y
	 *            设置 posY
	 */
	public void setPosY(float y)
	{
		this.posY = y;
	}

	private float posY;
	// 页码(1...n)
	private String page;

	/**
	 * @return page
	 */
	public String getPage()
	{
		return page;
	}

	/**
	 * @param page
	 *            设置 page
	 */
	public void setPage(String page)
	{
		this.page = page;
	}

	// 控件id
	private int sealId;

	/**
	 * @return sealId
	 */
	public int getSealId()
	{
		return sealId;
	}

	/**
	 * @param sealId
	 *            设置 sealId
	 */
	public void setSealId(int sealId)
	{
		this.sealId = sealId;
	}
}
