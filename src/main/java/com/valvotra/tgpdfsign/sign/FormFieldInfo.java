package com.valvotra.tgpdfsign.sign;

import com.valvotra.tgtext.text.pdf.PdfFormField;

/**
 * @Description: 存储签名页信息
 * 
 */
public class FormFieldInfo {
	/**
	 * 描述：获取页码
	 * @return pageNum
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * 描述：设置页码
	 * @param pageNum
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * 描述：获取pdf表单域信息
	 * @return pdfFormField
	 */
	public PdfFormField getPdfFormField() {
		return pdfFormField;
	}

	/**
	 * 描述：pdf表单域信息
	 * @param pdfFormField
	 */
	public void setPdfFormField(PdfFormField pdfFormField) {
		this.pdfFormField = pdfFormField;
	}

	/**
	 * 描述：获取表单域名称
	 * @return fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * 描述：设置表单域名
	 * @param fieldName
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Plain holder with no checks: pageNum may be any int, and the form field and name stay null
	 * until their setters run.
	 */
	private int pageNum;//文档页码

	private PdfFormField pdfFormField;//表单域信息

	private String fieldName;//表单域名称
}
