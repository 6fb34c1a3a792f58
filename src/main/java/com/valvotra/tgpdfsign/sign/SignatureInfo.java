/*
 * Holds every parameter for placing one seal signature into a PDF and drives the drawing of that
 * signature through a PdfSignatureAppearance and a PdfStamper. Values arrive through setters or
 * through the loaders importXmlInfo, loadFromXml and loadSealData. Then signSinglePage,
 * signWithIndex, signWithFields, signExistingField or signNamedField branch on signType to work
 * out rectangles, draw the seal, add any extra form fields and fill the signature dictionary. The
 * rectangle helpers pass posX/posY through percentage scaling, top-left origin flipping, page
 * rotation and page-box offsets. Signing rewrites posX, posY, posPage, signDate, sealCount and
 * perSealNum, so an instance carries state from one call into the next. With realSign true, extra
 * fields queue in tgPdfFormFieldList until attachFormFields adds them; otherwise they go onto the
 * stamper at once.
 */
package com.valvotra.tgpdfsign.sign;

import com.valvotra.Base64Codec;
import com.valvotra.gm.seal.SESeal;
import com.valvotra.tgpdfsign.config.SystemConfig;
import com.valvotra.tgpdfsign.enums.CoordinateType;
import com.valvotra.tgpdfsign.enums.DescriptionType;
import com.valvotra.tgpdfsign.enums.EdgeAdjustEnum;
import com.valvotra.tgpdfsign.enums.EdgePosXAdjustType;
import com.valvotra.tgpdfsign.enums.OriginPageType;
import com.valvotra.tgpdfsign.enums.OriginSignType;
import com.valvotra.tgpdfsign.enums.PdfGStateType;
import com.valvotra.tgpdfsign.enums.PosType;
import com.valvotra.tgpdfsign.seal.SealBean;
import com.valvotra.tgpdfsign.seal.SealOptions;
import com.valvotra.tgpdfsign.util.ImageUtil;
import com.valvotra.tgpdfsign.util.PdfKeywordUtils;
import com.valvotra.tgtext.text.BaseColor;
import com.valvotra.tgtext.text.DocumentException;
import com.valvotra.tgtext.text.Font;
import com.valvotra.tgtext.text.Image;
import com.valvotra.tgtext.text.Phrase;
import com.valvotra.tgtext.text.Rectangle;
import com.valvotra.tgtext.text.pdf.AcroFields;
import com.valvotra.tgtext.text.pdf.BaseFont;
import com.valvotra.tgtext.text.pdf.ColumnText;
import com.valvotra.tgtext.text.pdf.PdfAnnotation;
import com.valvotra.tgtext.text.pdf.PdfAppearance;
import com.valvotra.tgtext.text.pdf.PdfDate;
import com.valvotra.tgtext.text.pdf.PdfDictionary;
import com.valvotra.tgtext.text.pdf.PdfFormField;
import com.valvotra.tgtext.text.pdf.PdfGState;
import com.valvotra.tgtext.text.pdf.PdfIndirectReference;
import com.valvotra.tgtext.text.pdf.PdfName;
import com.valvotra.tgtext.text.pdf.PdfReader;
import com.valvotra.tgtext.text.pdf.PdfSignature;
import com.valvotra.tgtext.text.pdf.PdfSignatureAppearance;
import com.valvotra.tgtext.text.pdf.PdfStamper;
import com.valvotra.tgtext.text.pdf.PdfTemplate;
import com.valvotra.tgtext.text.pdf.PdfWriter;

import esign.utils.exception.ErrorsDiscriptor;
import esign.utils.exception.SuperException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/***
 * 用于指定签名属性.<br>
 * 所有签名函数,均需要提供本对象的属性内容.<br>
 */
public class SignatureInfo {

	/**
	 * 签署类型.<br>
	 */
	private int signType;
	
	/**
	 * 客户关联印章号;<br>
	 */
	private String signId;
	
	/**
	 * 是否云签署;<br>
	 */
	private int isCloud = 1;
	
	
	/**
	 * 签名域名称;<br>
	 */
	private String fieldName;
	
	
	/**
	 * 默认签署类型.<br>
	 */
	private static final int DEFAULT_SIGN_TYPE = 1;
	
	/**
	 * 合并盖章范围.<br>
	 */
	private long mergeRange;
	
	/**
	 * 签名原文.<br>
	 */
	private String signContent;
	
	/**
	 * 签名说明.<br>
	 */
	private String signInfo;
	

	/**
	 * When above zero, computeSealLayout uses this instead of SystemConfig.defaultPerSealNum as
	 * the starting number of seal slices per group.
	 */
	private int customPerSealNum;// 合并骑缝章，用户自定义每页签署印章个数

	/**
	 * 合并骑缝章配置
	 */
	private SignPageState mergeEdgeSign;

	
	public void setCustomPerSealNum(int customPerSealNum) {
		this.customPerSealNum = customPerSealNum;
	}
	
	/***
	 * 签署范围内的印章数量
	 */
	private int signRangeSize = 0;
	
	/**
	 * When set, computeSealLayout takes the range size from this bean and writes the seal offset
	 * and page count back into it. isMergeSingle and resolveMergeSealNum also read it to choose
	 * how edge images are split.
	 */
	public void setMergeEdgeSign(SignPageState mergeEdgeSignBean){
		this.mergeEdgeSign = mergeEdgeSignBean;
	}
	/**
	 * Read by getEdgeRotation: with NONE the page rotation is dropped to 0 before
	 * EdgeAdjustEnum.rotateAdjust runs. Any other value keeps it when the rotated page rectangle's
	 * as() is not above its av().
	 */
	private int edgeAdjustType=EdgeAdjustEnum.NONE.getType();//骑缝章调整属性
	

	/**
	 * 是否真实打签
	 */
	private boolean realSign = true;
	

	/**
	 * 是否进行自动调整，默认为进行。
	 */
	private boolean autoRegulaKeyPos = true;
	/**
	 * Coordinate paths run computePosBean before building the seal rectangle while this is true.
	 * drawEdgeSeals and signWithFields' multi-page case also clip through
	 * PdfKeywordUtils.clipAreaToPage. autoRegulaKeyPos plays the same part for keyword matches and
	 * for drawMultiPages.
	 */
	private boolean autoRegulaPos = true;


	/**
	 * 是否进行自动调整，默认为进行。
	 */
	public boolean getAutoRegulaPos(){
		return autoRegulaPos;
	}
	public void setAutoRegulaPos(boolean autoRegulaPos){
		this.autoRegulaPos = autoRegulaPos;
	}

	public PdfGStateType getPdfGStateType() {
		return pdfGStateType;
	}
	public void setPdfGStateType(PdfGStateType pdfGStateType) {
		this.pdfGStateType = pdfGStateType;
	}
	/**
	 * When non-null, fillSignDictionary builds a PdfGState carrying this type's PdfName and hands
	 * it to the appearance; null adds no graphic state.
	 */
	private PdfGStateType pdfGStateType;

	
	/**
	 * Only read when addSignTime is true. If d.a(layerText) is false, setAppearanceText shows this
	 * text in an STSongStd-Light font instead of the sign date.
	 */
	private String layerText = "";
	

	private float margin = DEFAULT_MARGIN;
	
	/**
	 * CentralPoint, the default, centres the seal rectangle on (posX, posY); TopLeftCorner makes
	 * that point the rectangle's top-left corner in getSealRectAt and getEdgeRect.
	 */
	private int originSignType = OriginSignType.CentralPoint.getType();
	
	/**
	 * With Percentage, posX/posY are multiplied by the as() and av() values of reader.c(page)
	 * before use, so 0.5 means half of that value.
	 */
	private int coordinateType = CoordinateType.Coordinate.getType();
	
	/**
	 * With TopLeftCorner, posY is turned into av() minus posY of reader.c(page) before the
	 * rectangle is built; LeftBottomCorner leaves it as given.
	 */
	private int originPageType = OriginPageType.LeftBottomCorner.getType();
	
	/**
	 * With ADJUST, getEdgeRect moves edge-seal rectangles by posX plus the page origin, negated on
	 * pages rotated by 90.
	 */
	private int edgePosXAdjustType = EdgePosXAdjustType.NONE.getType();
	

	/**
	 * 是否进行自动调整，默认为进行。
	 */
	public boolean getAutoRegulaKeyPos(){
		return autoRegulaKeyPos;
	}
	
	public void setAutoRegulaKeyPos(boolean autoRegulaKeyPos){
		this.autoRegulaKeyPos = autoRegulaKeyPos;
	}

	public int getEdgePosXAdjustType(){
		return edgePosXAdjustType;
	}
	
	public void setEdgePosXAdjustType(int edgePosXAdjustType){
		this.edgePosXAdjustType = edgePosXAdjustType;
	}
	
	/**
	 * 设置原点在哪：PDF左上角或PDF左下角
	 * @param originPageType
	 */
	public void setOriginPageType(int originPageType){
		this.originPageType = originPageType;
	}

	/**
	 * 坐标原点指印章左上角或印章中心点
	 * @param originSignType
	 */
	public void setOriginSignType(int originSignType){
		this.originSignType = originSignType;

	}
	/**
	 * 坐标单位为坐标或百分比
	 * @param coordinateType
	 */
	public void setCoordinateType(int coordinateType){
		this.coordinateType = coordinateType;

	}

	public float getMargin() {
		return margin;
	}

	public void setMargin(float margin) {
		this.margin = margin;
	}

	/**
	 * 获取打章文字.<br>
	 * 
	 * @return the layerText
	 */
	public String getLayerText() {
		return layerText;
	}
	
	/**
	 * 文字印章<br>
	 * @param layerText the layerText to set
	 */
	public void setLayerText(String layerText) {
		this.layerText = layerText;
	}
	

	/**
	 * signWithIndex with signType 4 searches the document for this text through
	 * PdfKeywordUtils.findKeyword and places one seal per match.
	 */
	private String keyword;
	
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	
	/**
	 * 是否真实打签
	 */
	public boolean getRealSign() {
		return realSign;
	}
	
	/**
	 * 是否真实打签
	 */
	public void setRealSign(boolean realSign) {
		this.realSign = realSign;
	}

	/**
	 * pdfFormFieldList.
	 */
	private List<FormFieldInfo> tgPdfFormFieldList = new ArrayList<FormFieldInfo>();
	
	public List<FormFieldInfo> getTgPdfFormFieldList() {
		return tgPdfFormFieldList;
	}
	public void setTgPdfFormFieldList(List<FormFieldInfo> tgPdfFormFieldList) {
		this.tgPdfFormFieldList = tgPdfFormFieldList;
	}
	
	
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * 位置信息.<br>
	 */
	private String location;
	
	public String getSignInfo() {
		return signInfo;
	}
	
	/**
	 * 签署范围内的印章数量.<br> 
	 * @return
	 */
	public int getSignRangeSize() {
		return signRangeSize;
	}
	/**
	 * 签署范围内的印章数量.<br> 
	 * @param signRangeSize
	 */
	public void setSignRangeSize(int signRangeSize) {
		this.signRangeSize = signRangeSize;
	}
	
	/**
	 * Defaults give single-page signing (type 1) on page "1" at (100, 100) with SGD_SHA256_RSA. A
	 * new SealBean means seal is never null right after construction, so the XML loaders can write
	 * into it directly.
	 */
	public SignatureInfo(){
		signType = DEFAULT_SIGN_TYPE;//默认签署单页类型.(1:单页;2:多页同一位置内骑缝签署;3:按页数平均骑缝签署;4:签署关键字;)
		posPage = "1";
		posX = 100.0f;
		posY = 100.0f;
		signatureAlgorithm = "SGD_SHA256_RSA";
		seal = new SealBean();
	}

	/**
	 * 签署描述信息
	 */
	private List<SealOptions> descriptionInfoList = new ArrayList<SealOptions>();
	
	/**
	 * Added to the estimated text width in getTextRect when a text description is drawn as text
	 * rather than as an image.
	 */
	public static final float PADDING_WIDTH = 12;
	/**
	 * drawDescriptions passes this to ColumnText.a when laying out text descriptions; it is also
	 * the starting value of margin.
	 */
	public static final float DEFAULT_MARGIN = 2;

	/**
	 * 签名字典中写入的域名.<br>
	 */
	private static final String SIGN_DOMAIN = "signing-provider.example";
	
	public void setDescriptionInfoList(List<SealOptions> description) {
		this.descriptionInfoList = description;
	}
	
	public List<SealOptions> getDescriptionInfoList() {
		return descriptionInfoList;
	}
	
	/**
	 * 签名时间.<br>
	 */
	private String signDate;
	
	
	
	/**
	 * 签名结果.<br>
	 */
	private String signResult;
	
	public String getSignDate() {
		return signDate;
	}
	
	public String getSignResult() {
		return signResult;
	}
	/**
	 * 签名结果.<br>
	 */
	public void setSignResult(String signResult) {
		this.signResult = signResult;
	}
   

	/**
	 * 用户证书.<br>
	 */
	private String certB64;
	
	/**
	 * 签名时间.
	 */
	public void setSignDate(Date signDate) {
		// A null date leaves the previous signDate untouched; otherwise it is stored as text in
		// the yyyy-MM-dd HH:mm:ss pattern that the rest of the class also writes.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(signDate!= null){
			this.signDate = df.format(signDate);
		}
	}
	
	/**
	 * 用户证书.<br>
	 */
	public String getCertB64() {
		return certB64;
	}
	
	/**
	 * 用户证书.<br>
	 */
	public void setCertB64(String certB64) {
		this.certB64 = certB64;
	}

	/**
	 * 摘要值.<br>
	 */
	private String hash;
	
	/**
	 * 获取摘要值.<br>
	 */
	public String getHash() {
		return hash;
	}

	public String getSignId() {
		return signId;
	}
	public void setSignId(String sid){
		this.signId = sid;
	}

	/**
	 * 获取印章.<br>
	 */
	public SealBean getSeal() {
		return seal;
	}
	
	/**
	 * 摘要值.<br>
	 */
	public void setHash(String hashB64) {
		this.hash = hashB64;
	}

	/**
	 * 印章盖在哪一页.<br>
	 */
	private String posPage;

	/**
	 * 印章X坐标.<br>
	 */
	private float posX;
	
	/**
	 * 印章Y坐标.<br>
	 */
	private float posY;
	
	/**
	 * 印章数据.<br>
	 */
	private SealBean seal;
	
	/**
	 * 设置盖章哪页.<br>
	 */
	public void setPosPage(String posPage) {
		this.posPage = posPage;
	}
	
	/**
	 * 设置盖章X坐标.<br>
	 */
	public void setPosX(float posX) {
		this.posX = posX;
	}
	
	/**
	 * 设置盖章Y坐标.<br>
	 */
	public void setPosY(float posY) {
		this.posY = posY;
	}
	
	/**
	 * 获取签名类型.<br>
	 */
	public int getSignType() {
		return signType;
	}
	
	/**
	 * 设置签名类型.<br>
	 */
	public void setSignType(int signType) {
		this.signType = signType;
	}

	/**
	 * 获取签名算法.<br>
	 */
	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/**
	 * 设置签名算法.<br>
	 */
	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * 签名算法.<br>
	 */
	private String signatureAlgorithm;
	
	/**
	 * 一次性创建的多个骑缝签署,骑缝章总数量;<br>
	 */
	private int sealCount;

	/**
	 * 一次性创建的多个骑缝签署,骑缝章总数量;<br>
	 */
	public int getSealCount() {
		return sealCount;
	}
	
	/**
	 * 一次性创建的多个骑缝签署,骑缝章总数量;<br>
	 */
	public void setSealCount(int qfSealCount) {
		this.sealCount = qfSealCount;
	}
	
	/**
	 * 每个骑缝盖章页上签署的印章数量.<br>
	 */
	private int perSealNum;
	
	
	/**
	 * 每个骑缝盖章页上签署的印章数量.<br>
	 */
	public int getPerSealNum() {
		return perSealNum;
	}

	/**
	 * 每个骑缝盖章页上签署的印章数量.<br>
	 */
	public void setPerSealNum(int qfPerSealNum) {
		this.perSealNum = qfPerSealNum;
	}
	
	/**
	 * 获取盖章X坐标.<br> 
	 */
	public float getPosX() {
		return posX;
	}
	
	/**
	 * 获取盖章Y坐标.<br>
	 */
	public float getPosY() {
		return posY;
	}

	/**
	 * 合并盖章范围.<br>
	 * @return
	 */
	public long getMergeRange(){
		return mergeRange;
	}
	
	/**
	 * 签名原文.<br>
	 * @return
	 */
	public String getSignContent(){
		return signContent;
	}
	
	/**
	 * 设置印章数据.<br>
	 * @param seal
	 */
	public void setSeal(SealBean seal){
		this.seal = seal;
	}
	
	/**
	 * 设置签名时间.<br>
	 * @param signDate
	 */
	public void setSignDate(String signDate){
		this.signDate = signDate;
	}
	
	/**
	 * 是否添加签名时间.<br>
	 */
	private boolean addSignTime;
	
	/**
	 * 是否添加签名时间.<br>
	 */
	public boolean getAddSignTime(){
		return addSignTime;
	}
	
	/**
	 * 是否添加签名时间.<br>
	 * @param addSignTime
	 */
	public void setAddSignTime(boolean addSignTime ){
		this.addSignTime = addSignTime;
	}
	
	/**
	 * 获取盖章哪页.<br>
	 * @return
	 */
	public int getPageNum(){
		// Returns 0 whenever posPage is not a single integer, for example "1,3" or "2-4", so
		// callers cannot tell such page lists apart from page 0.
		int page = 0;
		try{
			page = Integer.parseInt(posPage);
		}catch(Exception e){
			
		}
		return page;
	}
	
	/**
	 * 装载印章数据.<br>
	 * @param sesealData Base64编码的印章数据.<br>
	 * @return >0:错误;
	 */
	public int loadSealData(String sesealData){
		try{
			// Decodes the Base64 text with b.a, parses it as an SESeal and copies its picture
			// bytes back into the seal bean as Base64. Width and height are only filled in when
			// the bean's value is 0 or less, scaled by 3.9: a seal value of 40 becomes 156. filter
			// and subFilter change only when every earlier step succeeded. Any exception returns
			// 9, though steps already done stay applied.
			SESeal seSeal = SESeal.getInstance(com.valvotra.tgtext.util.b.a(sesealData));
			seal.getSealInfo().getPicture().setData(Base64Codec.encode(seSeal.getSealInfo().getPicture().getData().getOctets()));
			if(seal.getSealInfo().getPicture().getHeight()<=0){
				seal.getSealInfo().getPicture().setHeight(seSeal.getSealInfo().getPicture().getHeight().getValue().floatValue()*3.9f);
			}
			if(seal.getSealInfo().getPicture().getWidth()<=0){
				seal.getSealInfo().getPicture().setWidth(seSeal.getSealInfo().getPicture().getWidth().getValue().floatValue()*3.9f);
			}
			this.subFilter = PdfName.v;
			this.filter = PdfName.w;
		}catch(Exception ex){
			return 9;
		}
		return 0;
	}
	
	/**
	 * 通过文本方式读取参数.<br>
	 * @param xmlInfo xml格式的参数内容.<br>
	 * @return >0:错误;
	 */
	public int importXmlInfo(String xmlInfo) {
		try {
			// Each optional element overwrites its field only when d.a is false for the text read.
			// sid, certB64 and sealData are required: the method returns 1 as soon as one of them
			// fails that check, keeping fields already assigned. A sealData that SealBean.parse
			// rejects returns 2. A parse error, such as posX "abc" raising NumberFormatException,
			// returns 9.
			Document doc = com.valvotra.tgtext.util.e.a(xmlInfo);
			Element root = doc.getDocumentElement();
			String str ="";
			
			//0.签署类型.
			str = com.valvotra.tgtext.util.e.b(root, "signType");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.signType = Integer.parseInt(str);
			}

			//13.签名算法.
			str = com.valvotra.tgtext.util.e.b(root, "algType");
			if(!com.valvotra.tgtext.util.d.a(str)){
				int alg = Integer.parseInt(str);
				// Only algType 2 changes the algorithm; any other number leaves the current one,
				// which is SGD_SHA256_RSA after construction.
				if(alg==2){
					this.signatureAlgorithm = "SGD_SM3_SM2";
				}
			}
			//1.读取印章编号.
			str = com.valvotra.tgtext.util.e.b(root, "sid");
			if(com.valvotra.tgtext.util.d.a(str)){
				return 1;
			}
			this.signId = str;
			
			//2.读取用户证书.<br>
			str = com.valvotra.tgtext.util.e.b(root, "certB64");
			if(com.valvotra.tgtext.util.d.a(str)){
				return 1;
			}
			this.certB64 = str;

			//3.读取印章坐标.
			str = com.valvotra.tgtext.util.e.b(root, "posPage");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.posPage = str;
			}
			
			//4.读取印章X坐标
			str = com.valvotra.tgtext.util.e.b(root, "posX");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.posX = Float.parseFloat(str);
			}
			

			//5.读取是否是云签署
			str = com.valvotra.tgtext.util.e.b(root, "isCloud");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.isCloud = Integer.parseInt(str);
			}
			

			//6.读取印章Y坐标
			str = com.valvotra.tgtext.util.e.b(root, "posY");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.posY = Float.parseFloat(str);
			}
			
			//7.读取印章图片
			str = com.valvotra.tgtext.util.e.b(root, "sealData");
			if(com.valvotra.tgtext.util.d.a(str)){
				return 1;
			}
			if(this.seal.parse(str) > 0){
				return 2;
			}
			
			//8.读取水印信息
			Element wmEle = com.valvotra.tgtext.util.e.a(root, "waterMark");
			// The whole waterMark DOM element is handed to the picture, not just its text.
			if(wmEle != null){
				this.seal.getSealInfo().getPicture().setWaterMark(wmEle);
			}

			//9. 读取是否添加签名时间.
			str = com.valvotra.tgtext.util.e.b(root, "addSignTime");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.addSignTime = Boolean.parseBoolean(str);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return 9;
		}
		return 0;
	}
	
	/**
	 * 获取标准证书对象.<br>
	 * @return X509Certificate.
	 */
	public X509Certificate getCertificate(){
		// Returns null both when d.a holds for certB64 and when decoding or X.509 parsing fails,
		// so callers must check for null. The text is trimmed before decoding.
		if(com.valvotra.tgtext.util.d.a(certB64)){
			return null;
		}
		X509Certificate cert = null;
		try {
			byte[] certBytes = com.valvotra.tgtext.util.b.a(certB64.trim()); //base64解码
			InputStream certis = new ByteArrayInputStream(certBytes);
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) certFactory.generateCertificate(certis);
		} catch (Exception e) {
			return null;
		}
		return cert;
	}

	
	/**
	 * 获取当前签署的坐标矩形.<br>
	 * @param reader
	 * @return
	 */
	public Rectangle getSealRect(PdfReader reader,int pageNum){
		// Uses the stored posX/posY, so it must run after computePosBean when automatic adjustment
		// is on.
		return getSealRectAt(reader, pageNum, posX, posY, false);
	}

	/**
	 * Keyword positions pass isKeywordPos true, which skips percentage scaling and origin
	 * flipping: signWithIndex applies the scaling itself and passes originPageType to
	 * PdfKeywordUtils.getSignPosition, so doing it here again would apply them twice.
	 */
	public Rectangle getSealRectAt(PdfReader reader, int pageNum, float posX, float posY, boolean isKeywordPos) {
		if(this.coordinateType == CoordinateType.Percentage.getType() && isKeywordPos == false){
			posX = reader.c(pageNum).as() * posX;
			posY = reader.c(pageNum).av() * posY;
		}

		if(this.originPageType == OriginPageType.TopLeftCorner.getType() && isKeywordPos == false) {

			posY = reader.c(pageNum).av() - posY;
		}
		Rectangle imageRect;
		// Seal size is 0.78 of the picture size, rounded up: width 100 gives 78, width 101 gives
		// ceil(78.78) = 79.
		float lx = (int) Math.ceil(seal.getSealInfo().getPicture().getWidth() * 0.78f);
		float ly = (int) Math.ceil(seal.getSealInfo().getPicture().getHeight() * 0.78f);
		// With posX = posY = 100 and a 78-by-78 seal, the centred rectangle is (61, 61, 139, 139).
		// With addSignTime the height grows by 16 to leave room for the text, giving y from 53 to
		// 147. TopLeftCorner gives (100, 22, 178, 100) without the time and (100, 6, 178, 100)
		// with it.
		if(addSignTime == false){
			if(this.originSignType == OriginSignType.TopLeftCorner.getType()){

				imageRect = new Rectangle(posX, posY - ly, posX + lx, posY);
			}else{
				imageRect = new Rectangle(posX - lx / 2, posY - ly / 2, posX + lx / 2, posY + ly / 2);
			}

		}else{
			float spacing = 16f;
			if(this.originSignType == OriginSignType.TopLeftCorner.getType()){

				imageRect = new Rectangle(posX, posY - (ly + spacing), posX + lx, posY);
			}else{
				imageRect = new Rectangle(posX - lx / 2, posY-(ly + spacing)/2, posX + lx / 2, posY + (ly + spacing)/2);
			}
		}
		return imageRect;
	}

	private Rectangle getRotatedRect(PdfReader reader, int pageNum, float posX, float posY, float lx, float ly) {
		Rectangle imageRect;
		if(addSignTime){
			float spacing = 16f;
			ly += spacing;
		}
		int rotate = reader.b(pageNum);
		Rectangle pageRect = reader.d(pageNum);
		if(rotate == 270){
			imageRect = new Rectangle(pageRect.av() - posY - lx / 2, posX - ly / 2, pageRect.av() - posY + lx / 2, posX + ly / 2);
		}else if(rotate == 180){
			imageRect = new Rectangle(pageRect.as() - posX - lx / 2, pageRect.av() - posY - ly / 2, pageRect.as() - posX + lx / 2, pageRect.av()
					- posY + ly / 2);
		}else if(rotate == 90){
			imageRect = new Rectangle(posY - lx / 2, pageRect.as() - posX - ly / 2, posY + lx / 2, pageRect.as() - posX + ly / 2);
		}else{
			imageRect = new Rectangle(posX - lx / 2, posY - ly / 2, posX + lx / 2, posY + ly / 2);
		}
		return imageRect;
	}

	
	/**
	 * Builds the rectangle for one seal description at a PagePosition. It adds the page box origin
	 * from pageSize when pdfReader.e(page) is null, then shifts the rectangle back within the page
	 * limits in the four blocks below.
	 */
	public Rectangle getTextRect(SealOptions signatureDescriptionInfo,PdfReader pdfReader ,PagePosition posBean, Rectangle pageSize, Boolean imageDescription, int pageRotation) {
		float height;
		float posX;
		float posY;
		Rectangle imageRect;
		float w;
		float urx;
		float orgX = 0;
		float orgY = 0;
		if(pdfReader.e(posBean.getPage()) == null){
			orgX = pageSize.aq();
			orgY = pageSize.au();
		}
		posX = posBean.getPosX() + orgX;
		posY = posBean.getPosY() + orgY;
		// Image descriptions are centred on the position at 0.78 of their image size, rounded up,
		// like the seal itself.
		if(signatureDescriptionInfo.getDescriptionType() == DescriptionType.IMAGE.getType()){
			w = signatureDescriptionInfo.getImgWidth();
			height =  signatureDescriptionInfo.getImgHeight();
			float lx = (int) Math.ceil(w * 0.78f);
			float ly = (int) Math.ceil(height * 0.78f);
			imageRect = new Rectangle(posX - lx / 2, posY - ly / 2, posX + lx / 2, posY + ly / 2);

			urx = posX + lx / 2;
			
		}else{
			int asciiCount = countAsciiChars(signatureDescriptionInfo.getDescription());
			// Text width is estimated in font-size units, with ASCII characters counted as half.
			// "AB中文" has length 4 and 2 ASCII characters, so 4 - 1 = 3; at font size 12 that is 36
			// wide and 12 high.
			w = signatureDescriptionInfo.getDescription().length() * 1.0f - asciiCount * 1.0f /2;
			w *= signatureDescriptionInfo.getFontSize();
			height = signatureDescriptionInfo.getFontSize();
			urx = posX + w;
			// When imageDescription is false, the width becomes length times font size plus
			// PADDING_WIDTH, 4 × 12 + 12 = 60 for the text above. urx keeps the earlier estimate.
			if(!imageDescription){
				w = signatureDescriptionInfo.getDescription().length() * 1.0f * signatureDescriptionInfo.getFontSize() + PADDING_WIDTH;
			}
			imageRect = new Rectangle(posX, posY , posX + w , posY + height);
		}
		
		float w1 = pageSize.ar();
		float h1 = pageSize.at();
		// On pages rotated by 90 or 270 the two limits are swapped, so the limits follow the
		// rotated page.
		if(pageRotation != 0 && pageRotation != 180){
			h1 = pageSize.ar();
			w1 = pageSize.at();
		}
		//处理右边越界
		if(urx > w1){
			float spacing = imageRect.ar() - w1;
			imageRect.n(imageRect.aq() - spacing);
			imageRect.p(w1);
		}
		
		//处理左边越界
		if(imageRect.aq() - orgX < 0){
			imageRect.p(imageRect.ar() - imageRect.aq()+orgX);
			imageRect.n(orgX);
		}
		
		//处理下边越界
		if(imageRect.au() - orgY < 0){
			imageRect.r(imageRect.at() - imageRect.au() + orgY);
			imageRect.t(orgY);
		}
		
		//处理上边越界
		if(imageRect.at() > h1){
			float spacing = imageRect.at() - h1;
			imageRect.t(imageRect.au() - spacing);
			imageRect.r(h1);
		}
		
		return imageRect;
	}
	


    /**
     * 统计英文字符数量
     * @param content
     * @return
     */
    public static int countAsciiChars(String content) {
        // Counts characters whose code lies from 1 to 127; code 0 is not counted. "a中b" gives 2. A
        // null content throws NullPointerException.
        int count = 0;        
        for(int i = 0; i < content.length(); i++){    
           if(content.charAt(i) < 128 && content.charAt(i) > 0){
        	   count++;
           }
        }
        return count;
    }
    
	/**
	 * 获取骑缝印章位置.<br>
	 * @param pageNum
	 * @param sealNum
	 * @return
	 */
	private Rectangle getEdgeRect(PdfReader reader, int pageNum, int sealNum, int rotate){
		// Builds the rectangle for one page's slice of an edge seal. When reader.e(pageNum) is
		// null, the page box origin from reader.d(pageNum) is added to y and, under ADJUST, to the
		// x shift.
		float orgY = 0; //起点y轴坐标
		float orgX = 0;
		if(reader.e(pageNum) == null){
			orgY = reader.d(pageNum).au();
            orgX = reader.d(pageNum).aq();
		}
		
		// Each page gets one slice of the seal width plus 4 units per extra slice. For width 100
		// and 3 slices: ceil(78) + 8 = 86, then 86 / 3 ≈ 28.67 per page. Callers check perSealNum
		// > 0 before reaching here.
		float sealSize = (float) Math.ceil(seal.getSealInfo().getPicture().getWidth() * 0.78f) + ((sealNum - 1) << 2);
		sealSize = sealSize / sealNum;
		
		float sealHeight = (int)Math.ceil(seal.getSealInfo().getPicture().getHeight() * 0.78f);
		
		float y = posY;

		// posY gets the same percentage and top-left conversion as in getSealRectAt, but posX only
		// enters through the ADJUST shift.
		if(this.coordinateType == CoordinateType.Percentage.getType()){
			y = reader.c(pageNum).av() * y;
		}
		if(this.originPageType == OriginPageType.TopLeftCorner.getType()){
			y = reader.c(pageNum).av() - y;
		}
		y = y + orgY;//处理偏移
		Rectangle imageRect;
		Rectangle pageRect = reader.c(pageNum);

		float adjustWidth = 0f;
		if(this.edgePosXAdjustType == EdgePosXAdjustType.ADJUST.getType()) {
			adjustWidth = this.posX + orgX;
			if (rotate == 90) {
				adjustWidth = -(this.posX  + orgX);
			}
		}
		// On pages rotated by 270, the larger and smaller page rectangle sides are picked
		// explicitly, so the result does not depend on the order in which that rectangle reports
		// them.
		if(rotate == 270){
			float mediaBoxWidth = pageRect.at() > pageRect.ar() ? pageRect.at() : pageRect.ar();
			float mediaBoxHeight = pageRect.at() > pageRect.ar() ? pageRect.ar() : pageRect.at();
			if(this.originSignType == OriginSignType.TopLeftCorner.getType()){

				imageRect = new Rectangle(mediaBoxWidth - y,
						mediaBoxHeight - sealSize,
						mediaBoxWidth - y + sealHeight,
						mediaBoxHeight);
			}else{
				imageRect = new Rectangle(mediaBoxWidth - y  - sealHeight/2,
						mediaBoxHeight - sealSize + adjustWidth,
						mediaBoxWidth - y + sealHeight/2,
						mediaBoxHeight + adjustWidth);
			}

		}else if(rotate == 90){
			if(this.originSignType == OriginSignType.TopLeftCorner.getType()){

				imageRect = new Rectangle(y, 0, y + sealHeight, sealSize);
			}else{
				imageRect = new Rectangle(y - sealHeight/2, adjustWidth, y + sealHeight/2, sealSize + adjustWidth);
			}

		}else{
			if(this.originSignType == OriginSignType.TopLeftCorner.getType()){

				imageRect = new Rectangle(pageRect.ar() - sealSize + adjustWidth,
						y - sealHeight, pageRect.ar() + adjustWidth, y);
			}else{
				imageRect = new Rectangle(pageRect.ar() - sealSize + adjustWidth,
						y - sealHeight/2, pageRect.ar() + adjustWidth, y + sealHeight/2);
			}

			//处理下边越界
			if(imageRect.au() - orgY < 0){
				float spacing = orgY - imageRect.au();
				imageRect.t(orgY);
				imageRect.r(imageRect.at() + spacing);
			}
		}

		imageRect.g(true);
		return imageRect;
	}

	/**
	 * Chooses the rotation for edge-seal images and rectangles. With edgeAdjustType NONE it starts
	 * from 0; otherwise it keeps the page's rotation only when the rotated page's as() is not
	 * above its av(). EdgeAdjustEnum.rotateAdjust then gets the adjust type, whether the unrotated
	 * page's as() is at least its av(), and that starting rotation.
	 */
	private int getEdgeRotation(PdfReader reader, int pageInex){
		Rectangle pageRect;
		pageRect = reader.d(pageInex);
		int rotate = reader.b(pageInex);

		//调整骑缝章方向时使用
		boolean needRotate = false;
		if(edgeAdjustType != EdgeAdjustEnum.NONE.getType()){
			Rectangle rotatedRect = reader.c(pageInex);
			if(rotatedRect.as()<= rotatedRect.av()){
				needRotate = true;
			}
		}

		if(!needRotate){
			rotate = 0;
		}
		rotate = EdgeAdjustEnum.rotateAdjust(edgeAdjustType, pageRect.as() >= pageRect.av(), rotate);
		return rotate;
	}

	private int parsePageNum(){
		int page = 0;
		try{
			page = Integer.parseInt(posPage);
		}catch(Exception e){
			
		}
		return page;
	}
	

	/**
	 * 通用名.<br>
	 * @param cert 标准证书对象.<br>
	 * @return String.<br>
	 */
	@SuppressWarnings("deprecation")
	public String getCommonName(X509Certificate cert){
		// Takes the text after the first "CN=" up to the next comma: "CN=Demo Signer, O=Org" gives
		// "Demo Signer". A DN without "CN=" gives "". getSubjectDN is deprecated, hence the
		// annotation.
		String dn = cert.getSubjectDN().toString();
		if(dn.indexOf("CN=") < 0){
			return "";
		}
		dn = dn.substring(dn.indexOf("CN="));
		String strCN = "";
		if(dn.indexOf(",")> 0){
			strCN = dn.substring(dn.indexOf("CN=")+3, dn.indexOf(","));
		}else{
			strCN = dn.substring(dn.indexOf("CN=")+3);
		}
		return strCN;
	}
	
	/**
	 * 签名结果的XML格式.<br>
	 * @return
	 */
	public String getSignXml(){
		// getCertificate must succeed here: the certificate serial number is written in hex with
		// BigInteger.toString(16), and a null certificate throws at that call. Values are appended
		// as they are, so signDate or signResult that were never set appear as "null".
		X509Certificate cert = this.getCertificate();
		StringBuffer sb = new StringBuffer();
		sb.append("<Signature>");
		sb.append("<isCloud>").append(this.isCloud).append("</isCloud>");
		sb.append("<sid>").append(this.signId).append("</sid>");
		sb.append("<seal>").append(this.seal.getEncoded()).append("</seal>");
		sb.append("<signDate>").append(this.signDate).append("</signDate>");
		sb.append("<hash>").append(this.hash).append("</hash>");
		sb.append("<certSN>").append(cert.getSerialNumber().toString(16)).append("</certSN>");
		sb.append("<signatureAlgorithm>").append(signatureAlgorithm).append("</signatureAlgorithm>");
		sb.append("<signResult>").append(signResult).append("</signResult>");
		sb.append("</Signature>");
		return sb.toString();
	}
	
	/**
	 * 签名结果的XML格式(不携带签名证书).<br>
	 * @return
	 */
	public String getSignXmlNoCert(){
		// Same layout as getSignXml, but the seal element carries getSealBase64 instead of the
		// bean's encoding and certSN stays empty, so no certificate is needed.
		StringBuffer sb = new StringBuffer();
		sb.append("<Signature>");
		sb.append("<isCloud>").append(this.isCloud).append("</isCloud>");
		sb.append("<sid>").append(this.signId).append("</sid>");
		sb.append("<seal>").append(this.getSealBase64()).append("</seal>");
		sb.append("<signDate>").append(this.signDate).append("</signDate>");
		sb.append("<hash>").append(this.hash).append("</hash>");
		sb.append("<certSN>").append("").append("</certSN>");
		sb.append("<signatureAlgorithm>").append(signatureAlgorithm).append("</signatureAlgorithm>");
		sb.append("<signResult>").append(signResult).append("</signResult>");
		sb.append("</Signature>");
		return sb.toString();
	}

	public String getSealBase64(){
		StringBuffer sb = new StringBuffer();
		sb.append("<Seal>");
		sb.append(this.getHeaderXml());
		sb.append(this.getSealInfoXml());
		sb.append(this.getSignInfoXml());
		sb.append("</Seal>");
		// getBytes() without a charset uses the platform default, so non-ASCII values such as
		// signId are encoded differently from one platform to another.
		return Base64Codec.encode(sb.toString().getBytes());
	}

	public String getPropertyInfoXml(){
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sb.append("<PropertyInfo>");
		// Type and the empty name, cert and validity elements are fixed. createDate is the time of
		// the call, so two calls can give different XML.
		sb.append("<type>").append(9).append("</type>");
		sb.append("<name></name>");
		sb.append("<cert></cert>");
		sb.append("<createDate>").append(dateTimeFormat.format(new Date())).append("</createDate>");
		sb.append("<validStart></validStart>");
		sb.append("<validEnd></validEnd>");
		sb.append("</PropertyInfo>");
		return sb.toString();
	}



	public String getPictureInfoXml(){
		StringBuffer buf = new StringBuffer();
		// Tag spelling and the PNG type are written as they stand, whatever the picture data
		// holds; width and height are appended as float text such as "156.0".
		buf.append("<PictrueInfo>");
		buf.append("<type>PNG</type>");
		buf.append("<data>").append(this.seal.getSealInfo().getPicture().getData()).append("</data>");
		buf.append("<width>").append(this.seal.getSealInfo().getPicture().getWidth()).append("</width>");
		buf.append("<height>").append(this.seal.getSealInfo().getPicture().getHeight()).append("</height>");
		buf.append("</PictrueInfo>");
		return buf.toString();
	}

	public String getSealInfoXml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<SealInfo>");
		sb.append("<esID>").append(this.signId).append("</esID>");
		sb.append(this.getPropertyInfoXml());
		sb.append(this.getPictureInfoXml());
		sb.append("</SealInfo>");
		return sb.toString();
	}

	public String getHeaderXml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<Header>");
		// Every header value is fixed; length is always 0 and is not computed from the rest of the
		// seal XML.
		sb.append("<ID>ES</ID>");
		sb.append("<version>3001</version>");
		sb.append("<Vid>Northwind</Vid>");
		sb.append("<length>0</length>");
		sb.append("</Header>");
		return sb.toString();
	}

	public String getSignInfoXml(){
		StringBuffer buf = new StringBuffer();
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		buf.append("<SignInfo>");
		buf.append("<cert></cert>");
		buf.append("<signatureAlgorithm></signatureAlgorithm>");
		// The signData element carries the signDate field, while the signDate element carries the
		// time of this call.
		buf.append("<signData>").append(this.signDate).append("</signData>");
		buf.append("<signDate>").append(dateTimeFormat.format(new Date())).append("</signDate>");
		buf.append("</SignInfo>");
		return buf.toString();
	}

	/**
	 * 解析盖章页码.<br>
	 * @return
	 */
	private Integer[] parsePageNums(String page, int totolePageNum){
		// "0" selects every page from 1 to the page count. Otherwise items are split on commas and
		// each is a page or a range "a-b": "1,3-5" over 10 pages gives [1, 3, 4, 5]. Repeated
		// pages are skipped and pages above the count are dropped. A non-numeric item makes the
		// method return null, which callers turn into PAGE_ERROR.
		Integer[] pageNums = null;
		try{
			if(page.equals("0")){
				pageNums = new Integer[totolePageNum];
				for(int i=0; i<totolePageNum; i++){
					pageNums[i] = i+1;
				}
				return pageNums;
			}
			
			List<Integer> pnList = new ArrayList<Integer>();
			String[] pnArray = page.split(",");
			for(int i=0; i<pnArray.length; i++){
				String[] tmpPages = pnArray[i].split("-");
				// An item such as "-1" splits into "" and "1"; when d.a accepts the first part,
				// both ends are reset to the whole item, so "-1" is read as the single page -1.
				if(com.valvotra.tgtext.util.d.a(tmpPages[0]) && tmpPages.length > 1){
					tmpPages[0] = pnArray[i];
					tmpPages[1] = pnArray[i];
				}
				int start = Integer.parseInt(tmpPages[0]);
				int end = Integer.parseInt(tmpPages[tmpPages.length-1]);
				for(int j=start; j<=end; j++){
					int m = j;
					// Negative pages count back from the end through resolvePage: -1 over 10 pages
					// becomes 10.
					if(j<0){
						m = resolvePage(m, totolePageNum);
					}
					if(!pnList.contains(m) && m <= totolePageNum){
						pnList.add(m);
					}
				}
			}
			pageNums = pnList.toArray(new Integer[pnList.size()]);
		}catch(NumberFormatException e){
		}
		return pageNums;
	}
	
	/**
	 * 解析拆分的页码.<br>
	 * @param totolePageNum
	 * @return
	 */
	private Integer[] parseFieldPages(int totolePageNum){
		return parsePageNums(posPage, totolePageNum);
	}

	/**
	 * 给单页签署赋值.<br>
	 * 
	 * @param appearance
	 * @param pageInex
	 * @param cert
	 * @param area
	 * @param img
	 */
	private void fillSignatureAppearance(PdfSignatureAppearance appearance, int pageInex,
			X509Certificate cert, Rectangle area, Image img) {
		appearance.a(img);
		appearance.s().a(area.aq(), area.au());
		appearance.a(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
		appearance.a(cert);
		appearance.a(signId);
		if (!com.valvotra.tgtext.util.d.a(location)) {
			appearance.c(location);
		}

		if (com.valvotra.tgtext.util.d.a(signDate)) {
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			signDate = dateTimeFormat.format(appearance.g().getTime());
		}
		appearance.f(Base64Codec.encode(this.getSignXml().getBytes()));

		setAppearanceText(appearance);
	}
	
	/**
	 * 直接绘制标准印章图标，印章域为空域

	 * @param appearance
	 * @param pageInex
	 * @param area
	 * @param img
	 * @param signPolicy
	 */
	public void drawSeal(PdfSignatureAppearance appearance, int pageInex, Rectangle area, Image img, int signPolicy){
		// Starts in DESCRIPTION mode and switches to GRAPHIC_AND_DESCRIPTION only when an image is
		// given. Edge seals, and seals without addSignTime, then fall back to GRAPHIC alone, so
		// description text shows only with addSignTime on non-edge seals.
		appearance.a(PdfSignatureAppearance.RenderingMode.DESCRIPTION);


		if (img != null) {

			appearance.a(img);
			appearance.a(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
			if(signPolicy == SignPolicy.Edges.val() || !addSignTime){

				appearance.a(PdfSignatureAppearance.RenderingMode.GRAPHIC);
			}
			appearance.s().a(area.aq(), area.au());
		}
		appearance.a(signId);
		if (!com.valvotra.tgtext.util.d.a(location)) {
			appearance.c(location);
		}
		// signDate must be filled before getSignXmlNoCert below, because that XML embeds it; the
		// appearance's own time is used when d.a(signDate) holds.
		if (com.valvotra.tgtext.util.d.a(signDate)) {
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			signDate = dateTimeFormat.format(appearance.g().getTime());
		}

		appearance.f(Base64Codec.encode(this.getSignXmlNoCert().getBytes()));

		setAppearanceText(appearance);

	}
	
	/**
	 * Font size follows the seal picture width as width × 6.5 / 95, capped at 10: width 95 gives
	 * 6.5, width 200 gives 13.68 and is capped to 10. If the font cannot be built, the text stays
	 * set and the error is only printed.
	 */
	private void setAppearanceText(PdfSignatureAppearance appearance){
		if(addSignTime){
			if(!com.valvotra.tgtext.util.d.a(layerText)){
				appearance.i(layerText);
				try{
					BaseFont bfChinese = BaseFont.a("STSongStd-Light","UniGB-UCS2-H",false);
					float size = (float) (seal.getSealInfo().getPicture().getWidth()*6.5/95);
					if(size >= 10){
						size = 10;
					}
					Font f = new Font(bfChinese, size, 0, BaseColor.e);
					appearance.a(f);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				appearance.i(signDate);
				appearance.a(new Font(Font.FontFamily.TIMES_ROMAN, 8));
			}
		}else{
			appearance.i("");
		}
	}
	
	/**
	 * 添加域对象.<br>
	 * @param writer
	 * @param refSig
	 * @param appearance
	 * @param area
	 * @param pageInex
	 * @param fieldName
	 * @return
	 */
	private PdfFormField createAreaField(PdfWriter writer, PdfIndirectReference refSig,
			PdfSignatureAppearance appearance, Rectangle area, int pageInex,
			String fieldName){
		// With realSign false the field is linked to refSig at once. With realSign true that link
		// is left to attachFormFields, once the final signature reference exists. When
		// appearance.q() is true, a zero-size rectangle is used instead of area.
		PdfFormField field = PdfFormField.d(writer);
		field.a(132);
		field.l(fieldName);
		if(!realSign){
			field.b(PdfName.mW, refSig);
		}
		field.b(pageInex);
		
		if (!appearance.q()) {
			field.a(area, null);
		}
		else {
			field.a(new Rectangle(0, 0), null);
		}
		return field;
	}

	/**
	 * 添加image域对象.<br>
	 * @param writer
	 * @param refSig
	 * @param appearance
	 * @param area
	 * @param pageInex
	 * @param img
	 * @param fieldName
	 * @return
	 * @throws DocumentException 
	 */
	private PdfFormField createImageField(PdfWriter writer, PdfIndirectReference refSig,
			PdfSignatureAppearance appearance, Rectangle area, int pageInex, Image img,
			String fieldName) throws DocumentException{
		
		// Draws the image into the appearance's layer-0 template at the smaller of the two widths,
		// then sets that template on the new field.
		PdfFormField field = createAreaField(writer, refSig, appearance, area, pageInex, fieldName);

		float w = Math.min(appearance.o().as(), img.as());
		float h = appearance.o().av();
		float x = appearance.o().aq();
		float y = (appearance.o().at() - h) * 0.5f;
		PdfTemplate tp = appearance.d(0);//layer0
		tp.a(img, w, 0, 0, h, x, y);
		field.a(PdfAnnotation.p, tp);
		return field;
	}
	
	/**
	 * 添加骑缝章.<br>
	 * @param writer
	 * @param refSig
	 * @param appearance
	 * @param area
	 * @param pageInex
	 * @param rotate
	 * @return
	 */
	private PdfFormField createEdgeField(PdfWriter writer, PdfIndirectReference refSig, PdfSignatureAppearance appearance,
			Rectangle area, int pageInex,  int rotate){
		
		// Names follow base + "_QF_EDGES_" + page, for example "Sig1_QF_EDGES_3", so each page's
		// edge field name is unique for one base name.
		String fieldName = buildFieldName(resolveFieldName(appearance), "_QF_EDGES_", pageInex);
		return createRotatedField(writer, refSig, appearance, area, pageInex, fieldName, rotate);
	}
	
	/**
	 * 创建带有一定角度的图片.<br>
	 * @param writer
	 * @param refSig
	 * @param appearance
	 * @param area
	 * @param pageInex
	 * @param fieldName
	 * @param rotate
	 * @return
	 */
	private PdfFormField createRotatedField(PdfWriter writer, PdfIndirectReference refSig,
			PdfSignatureAppearance appearance, Rectangle area, int pageInex, 
			String fieldName, int rotate){
		
		// Same setup as createAreaField, but the field takes appearance.d(rotate), so the rotation
		// passed in decides which template is used. A failure there is printed and the field is
		// returned without it.
		PdfFormField field = PdfFormField.d(writer);

		field.a(132);
		field.l(fieldName);
		if(!realSign){
			field.b(PdfName.mW, refSig);
		}

		field.b(pageInex);
		
		if (!appearance.q()) {
			field.a(area, null);
		}
		else {
			field.a(new Rectangle(0, 0), null);
		}
		try {
			field.a(PdfAnnotation.p, appearance.d(rotate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return field;
	}
	
	/**
	 * 添加多页签署域.<br>
	 * @param appearance
	 * @param stamper
	 * @param pageNums
	 * @param area
	 * @return
	 */
	private void drawMultiPages(PdfSignatureAppearance appearance, PdfStamper stamper,
			Integer[] pageNums, Rectangle area){
		
		// The loop starts at index 1 because the caller has already drawn pageNums[0] through
		// drawIndexedSeal. Every later page gets a field named base_QF_MULTI_<page>, all sharing
		// one reference from writer.M(). The same area is reused on each page, clipped per page
		// only while autoRegulaKeyPos is true.
		PdfWriter writer = stamper.f();
		PdfIndirectReference refSig = writer.M();
		stamper.h().d();
		
		for (int i = 1; i < pageNums.length; i++) {
			int curPage = pageNums[i];
			
			int rotate = stamper.g().b(curPage);
			
			String fieldName = buildFieldName(resolveFieldName(appearance), "_QF_MULTI_", curPage);
			
			PdfFormField field = createRotatedField(writer, refSig, appearance,
					getAutoRegulaKeyPos() ? PdfKeywordUtils.clipAreaToPage(area, stamper.g(), curPage) : area, 
							curPage, fieldName, rotate);
			
			addFormField(stamper, field, curPage, fieldName);
		}
	}
	
	/**
	 * 添加域对象.<br>
	 * @param pdfStamper
	 * @param field
	 * @param curPage
	 */
	private void addFormField(PdfStamper pdfStamper, PdfFormField field, int curPage, String fieldName) {
		// With realSign, fields are only queued; they reach the document when attachFormFields
		// runs after the signature reference is created, so skipping that call loses them.
		if(realSign){
			tgPdfFormFieldList.add(toFormField(field,curPage, fieldName));
		}else{
			pdfStamper.a(field, curPage);
		}
	}
	
	private FormFieldInfo toFormField(PdfFormField field, int curPage, String fieldName){
		FormFieldInfo info = new FormFieldInfo();
		info.setPdfFormField(field);
		info.setPageNum(curPage);
		// The field name is only stored when d.a is false for it, so an empty name leaves
		// FormFieldInfo's own default.
		if(!com.valvotra.tgtext.util.d.a(fieldName)){
			info.setFieldName(fieldName);
		}
		return info;
	}

	/**
	 * 计算骑缝章每页的章个数.<br>
	 * @param pageCount
	 * @return
	 */
	private void computeSealLayout(int pageCount) {
		// Splits the signed pages into groups, one edge seal per group, sliced across its pages.
		// With a range of 10 and a limit of 4: remainder 2 and quotient 2 make 3 groups. The limit
		// then drops by round((4 - 2) / 3) = round(0.67) = 1, to 3, giving sealCount 3 and
		// perSealNum 3; drawEdgeSeals gives the last group the 4 leftover pages. A range of 8
		// gives 2 groups of 4.
		int quotient;
		int remnant;
		int signRangeTmp = 0;
		int quoShort = SystemConfig.defaultPerSealNum;
		if(customPerSealNum > 0){
			quoShort = customPerSealNum;
		}
		if(mergeEdgeSign != null){
			signRangeTmp = mergeEdgeSign.getRangeSize() > 0 ? mergeEdgeSign.getRangeSize() : pageCount;			
		}else{
			signRangeTmp = pageCount;
		}
		
		// The integer division is below 1 only when the range is smaller than the limit; then a
		// single group covers the whole range, and a range of 0 leaves perSealNum 0, which callers
		// reject.
		if (signRangeTmp / quoShort < 1.0) {
			this.sealCount = 1;
			this.perSealNum = signRangeTmp;
		} else {
			remnant = signRangeTmp % quoShort;// 取余
			quotient = signRangeTmp / quoShort;// 取整
			int newQuotient = 0;
			if ((remnant > 0)) {
				newQuotient = quotient + 1;
				int iTemp = (quoShort - remnant) / newQuotient;
				double dTemp = (double) (quoShort - remnant) / newQuotient;
				if (dTemp - iTemp >= 0.5) {
					iTemp++;
				}
				quotient = newQuotient;
				quoShort = quoShort - iTemp;
			}
			this.sealCount = quotient;// 骑缝盖章页数
			this.perSealNum = quoShort;// 每页上签署的印章数
		}
		
		// For merged edge signing the offset is the seal index modulo perSealNum, and sealCount is
		// recomputed by rounding pageCount / perSealNum up: 10 pages at 3 per group gives 4. A
		// single group in multiple mode then uses the leftover count, or the full perSealNum when
		// the range divides evenly.
		if (mergeEdgeSign != null) {
			mergeEdgeSign.setSealOffset(mergeEdgeSign.getSealIndex() % perSealNum);
			mergeEdgeSign.setPageCount(pageCount);
			sealCount = pageCount / perSealNum + (pageCount % perSealNum > 0 ? 1: 0);
			if(sealCount == 1 && mergeEdgeSign.isMultiple()){
				perSealNum = (signRangeTmp % perSealNum == 0) ? perSealNum : signRangeTmp % perSealNum;
			}
		}
	}

	/**
	 * 解析合并多少份签署
	 * 
	 * @return
	 */
	private int resolveMergeSealNum() {
		// Falls back to 1 whenever there is no merge bean or its count is not positive.
		if (mergeEdgeSign != null && mergeEdgeSign.getMergeSealNum() > 0) {
			return mergeEdgeSign.getMergeSealNum();
		}
		return 1;
	}
	
	/**
	 * 添加骑缝章.<br>
	 * @param appearance
	 * @param stamper
	 * @param pageNums
	 * @return
	 * @throws DocumentException 
	 */
	private int drawEdgeSeals(PdfSignatureAppearance appearance, PdfStamper stamper,
			Integer[] pageNums, List<Image> sealImgs) throws DocumentException{
		//起始位置
		int pageIndex = 1;	//默认从此页开始
		// pageIndex starts at 1, and the first group starts at j = 1, because drawEdgeSealsIndexed
		// already drew slice 0 on pageNums[0]. With 10 pages, 3 groups and perSealNum 3, the
		// groups cover indexes 1–2, 3–5 and 6–9. The last group has k = 10 - 3 × 2 = 4 and gets
		// freshly cut images.
		int pageCount = pageNums.length;	//总页数

		PdfReader reader = stamper.g();
		PdfWriter writer = stamper.f();
		PdfIndirectReference refSig = writer.M();
		for(int i = 1; i <= sealCount; i++ ){
			int j = 0;
			int k = perSealNum;
			if(i == 1 ){
				j = 1;//从第二页开始盖章
			}
			if(i == sealCount){
				k = pageCount - perSealNum * (i - 1);
				sealImgs =	seal.getSealInfo().getPicture().getEdgeImages(
						isMergeSingle() ? perSealNum : k, resolveMergeSealNum());
			}
			
			for(; j < k; j++){
				int curPage = pageNums[pageIndex++];
				
				// The image and rectangle follow getEdgeRotation, while the field below is built
				// with the page's own rotation from stamper.g().b.
				int rotate = getEdgeRotation(reader, curPage);
				
				Rectangle area = getEdgeRect(reader, curPage, 
						isMergeSingle() ? perSealNum : k, rotate);
				
				if (getAutoRegulaPos()) {
					if (reader.e(curPage) == null) {//getEdgeRect已加上页面原点,clipAreaToPage会再加一次
						Rectangle box = reader.d(curPage);
						area = new Rectangle(area.aq() - box.aq(), area.au() - box.au(), area.ar() - box.aq(), area.at() - box.au());
					}
					area = PdfKeywordUtils.clipAreaToPage(area, reader, curPage);
				}
				adjustByPageOffset(area, stamper.g(), curPage);
				// The appearance's area and image are reset for each page before createEdgeField,
				// because createRotatedField builds the field from the appearance's current state.
				appearance.a(area, curPage, null);
				
				Image img = ImageUtil.rotate(sealImgs.get(j), rotate);
				appearance.a(img);
				appearance.s().a(area.aq(), area.au());
				
				PdfFormField field = createEdgeField(writer, refSig, appearance, area, curPage, stamper.g().b(curPage));
				addFormField(stamper, field, curPage, fieldName);
			}
		}
		return 0;
	}
	
	/**
	 * True when merging and either not in multiple mode or only one group exists; then every page
	 * is sliced perSealNum ways even when the last group is shorter.
	 */
	private boolean isMergeSingle() {
		if (mergeEdgeSign != null && (!mergeEdgeSign.isMultiple() || sealCount == 1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Links each queued field to the final signature reference and adds it to its page. The list
	 * is not cleared here.
	 */
	public void attachFormFields(PdfIndirectReference refSig, PdfStamper stamper,
			List<FormFieldInfo> pdfFormFieldList){
		for(FormFieldInfo info : pdfFormFieldList){
			info.getPdfFormField().b(PdfName.mW, refSig);
			stamper.a(info.getPdfFormField(), info.getPageNum());
		}
	}
	
	/**
	 * 单页签署.<br>
	 * @param appearance
	 * @param stamper
	 * @return
	 * @throws SuperException
	 * @throws DocumentException 
	 */
	public int signSinglePage(PdfSignatureAppearance appearance, PdfStamper stamper)
			throws SuperException, DocumentException {
		
		// Handles signType 1 to 3. Any other value draws nothing, yet the dictionary is still
		// filled and queued fields attached. After the switch, the signature dictionary is filled,
		// a fresh reference is taken, the queued fields are attached to it and it is set on the
		// appearance, in that order.
		String fieldName = resolveFieldName(appearance);
		
		Image img = null;
		switch (signType) {
		case 1:
			img = seal.getSealInfo().getPicture().getImage();
			// posPage must parse as a single integer here; a list such as "1,2" throws
			// NumberFormatException. Negative pages are resolved and written back into posPage.
			if (Integer.parseInt(posPage)<0) {
				posPage = String.valueOf(resolvePage(Integer.parseInt(posPage), stamper.g().g()));
			}
			int pageInex1 = Integer.parseInt(posPage);
			if (pageInex1 <= 0) {
				throw ErrorsDiscriptor.PAGE_ERROR.exception();
			}
			if (getAutoRegulaPos()) {
				// computePosBean overwrites posX/posY, so getSealRect sees the adjusted values,
				// and a later call on the same instance adjusts from those values again.
				computePosBean(pageInex1, posX, posY, getAddSignTime(), stamper.g(), seal.getSealInfo().getPicture().getWidth(),
						seal.getSealInfo().getPicture().getHeight(), stamper.g().b(pageInex1));
			}
			Rectangle area1 = getSealRect(stamper.g(), pageInex1);
			
			if (null == area1) {
				throw ErrorsDiscriptor.SEAL_AREA_ERROR.exception();
			}
			adjustByPageOffset(area1, stamper.g(), pageInex1);

			drawIndexedSeal(appearance, stamper, area1, img, pageInex1, 
					SignPolicy.Single.val(), 1, fieldName);
			break;
		case 2:// 多页同一位置内骑缝签署
			img = seal.getSealInfo().getPicture().getImage();
			Integer[] pageNums1 = parseFieldPages(stamper.g().g());
			if (null == pageNums1) {
				throw ErrorsDiscriptor.PAGE_ERROR.exception();
			}
			checkPageNums(pageNums1, stamper.g().g());
			int pageInex2 = pageNums1[0];
			if (getAutoRegulaPos()) {
				computePosBean(pageInex2, posX, posY, getAddSignTime(), stamper.g(), seal.getSealInfo().getPicture().getWidth(),
						seal.getSealInfo().getPicture().getHeight(), stamper.g().b(pageInex2));
			}
			Rectangle area2 = getSealRect(stamper.g(), pageInex2);
			if (null == area2) {
				throw ErrorsDiscriptor.SEAL_AREA_ERROR.exception();
			}
			adjustByPageOffset(area2, stamper.g(), pageInex2);

			drawIndexedSeal(appearance, stamper, area2, img, pageInex2, 
					SignPolicy.Multi.val(), 1, fieldName);
			drawMultiPages(appearance, stamper, pageNums1, area2);
			break;
		case 3:// 按页数平均骑缝签署
			Integer[] pageNums2 = parseFieldPages(stamper.g().g());
			if (null == pageNums2) {
				throw ErrorsDiscriptor.PAGE_ERROR.exception();
			}
			computeSealLayout(pageNums2.length);
			// A layout with no groups or no slices, such as an empty page range, is reported as a
			// page error rather than drawing nothing.
			if (sealCount > 0 && perSealNum > 0) {
				List<Image> imgs = seal.getSealInfo().getPicture().getEdgeImages(perSealNum, resolveMergeSealNum());
				if (null == imgs) {
					throw ErrorsDiscriptor.SEAL_IMAGE_ERROR.exception();
				}
				drawEdgeSealsIndexed(appearance, stamper, imgs, pageNums2, 1, fieldName);
			}else{
				throw ErrorsDiscriptor.PAGE_ERROR.exception();
			}
			break;
		}
		fillSignDictionary(appearance);
		PdfIndirectReference refSign = stamper.f().M();
		attachFormFields(refSign, stamper, tgPdfFormFieldList);
		appearance.a(refSign);
		return 0;

	}

	/**
	 * Overwrites signDate with the appearance's time, replacing any value from setters or loaders.
	 * The dictionary is built from the current filter and subFilter: the field defaults, or the
	 * values loadSealData or the setters chose. It takes the seal property name and the
	 * appearance's c(), d() and f() values when non-null.
	 */
	private void fillSignDictionary(PdfSignatureAppearance appearance) {
		PdfSignature dic = new PdfSignature(this.filter, this.subFilter);
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		signDate = dateTimeFormat.format(appearance.g().getTime());
		dic.a(new PdfDate(appearance.g()));

		dic.a(seal.getSealInfo().getProperty().getName());

		if (appearance.c() != null) {
			dic.c(appearance.c());
		}
		if (appearance.d() != null) {
			dic.b(appearance.d());
		}
		if (appearance.f() != null) {
			dic.e(appearance.f());
		}

		appearance.a(dic);
		dic.d(SIGN_DOMAIN);
		if(pdfGStateType != null){
			PdfGState gs1 = new PdfGState();
			gs1.b(PdfName.aw, pdfGStateType.getPdfName());
			appearance.a(gs1);
		}
	}
	
	/**
	 * 二次修正坐标.<br>
	 * @param pageInex
	 * @param posX
	 * @param posY
	 * @param pdfReader
	 * @param width
	 * @param height
	 */
	private void computePosBean(int pageInex, float posX, float posY, boolean isAddSignTime,
								PdfReader pdfReader, float width, float height, int rotation) {
		// 百分比坐标先换算成页面坐标再校正, 校正后换算回来
		float scaleX = 1f;
		// Percentage coordinates are scaled up for PdfKeywordUtils.adjustSignPosition and divided
		// back afterwards. With posX 0.5 and a scale of 600, 300 is adjusted, and a result of 290
		// is stored as 0.4833. With plain coordinates both scales are 1.
		float scaleY = 1f;
		if(this.coordinateType == CoordinateType.Percentage.getType()){
			scaleX = pdfReader.c(pageInex).as();
			scaleY = pdfReader.c(pageInex).av();
		}
		PagePosition beforePosBean = new PagePosition(pageInex, posX * scaleX, posY * scaleY);

		PagePosition posBean = PdfKeywordUtils.adjustSignPosition(beforePosBean, isAddSignTime, pdfReader, width, height, rotation);
		this.posX = posBean.getPosX() / scaleX;
		this.posY = posBean.getPosY() / scaleY;



	}

	/**
	 * 根据页面的mediaBoxs偏移校正坐标
	 * @param pageArea
	 */
	private void offsetPos(Rectangle pageArea){
		this.posX = pageArea.aq() + this.posX;
		this.posY = pageArea.au() + this.posY;
	}

	/**
	 * 指定签名域索引号.<br>
	 * @param appearance
	 * @param stamper
	 * @param signIndex 1:签署第一个域;n:签署第n个域;<br>
	 * @return
	 * @throws SuperException
	 * @throws DocumentException 
	 */
	public int signWithIndex(PdfSignatureAppearance appearance, PdfStamper stamper,
			int signIndex) throws SuperException, DocumentException {

		// signIndex picks which signature is being drawn: 1 draws only the appearance, while
		// higher values also add fields through drawIndexedSeal. The finally block fills the
		// dictionary only for index 1, even when an exception or the keyword early return leaves
		// the method. Unknown signType values draw nothing and return 0.
		PdfReader pdfReader = stamper.g();
		int totalPage = pdfReader.g();
		try{
			Image img = null;
			int pageInex = 0;
			switch (signType) {
			case 1:// 单页签署
				img = seal.getSealInfo().getPicture().getImage();

				pageInex = Integer.parseInt(posPage);
				if (pageInex < 0) {
					posPage = String.valueOf((resolvePage(pageInex, totalPage)));
					pageInex = Integer.parseInt(posPage);
				}

				if (pageInex <= 0) {
					throw ErrorsDiscriptor.PAGE_ERROR.exception();
				}

				// The single page is range-checked against the page count after negative pages are
				// resolved.
				checkPageNums(new Integer[]{pageInex}, totalPage);


				if (getAutoRegulaPos()) {
					computePosBean(pageInex, posX, posY, getAddSignTime(), stamper.g(), seal.getSealInfo().getPicture().getWidth(),
							seal.getSealInfo().getPicture().getHeight(), stamper.g().b(pageInex));
				}
				
				Rectangle area = getSealRect(stamper.g(), pageInex);
				if (null == area) {
					throw ErrorsDiscriptor.SEAL_AREA_ERROR.exception();
				}

				// Descriptions are drawn before the seal, because image descriptions reset the
				// appearance's area; drawIndexedSeal then sets the seal's own area last.
				if(CollectionUtils.isNotEmpty(descriptionInfoList)){

					drawDescriptions(appearance, stamper);
				}

				adjustByPageOffset(area, stamper.g(), pageInex);

				drawIndexedSeal(appearance, stamper, area, img, pageInex, SignPolicy.Single.val(), signIndex, resolveFieldName(appearance));


				break;
			case 2:// 多页同一位置内骑缝签署
				img = seal.getSealInfo().getPicture().getImage();
				Integer[] pageNums = parseFieldPages(stamper.g().g());
				if (null == pageNums) {
					throw ErrorsDiscriptor.PAGE_ERROR.exception();
				}
				checkPageNums(pageNums, totalPage);

				pageInex = pageNums[0];
				
				if (getAutoRegulaPos()) {
					computePosBean(pageInex, posX, posY, getAddSignTime(), stamper.g(), seal.getSealInfo().getPicture().getWidth(),
							seal.getSealInfo().getPicture().getHeight(), stamper.g().b(pageInex));
				}
				
				Rectangle area1 = getSealRect(stamper.g(), pageInex);
				if (null == area1) {
					throw ErrorsDiscriptor.SEAL_AREA_ERROR.exception();
				}

				if(CollectionUtils.isNotEmpty(descriptionInfoList)){

					drawDescriptions(appearance, stamper);
				}
				adjustByPageOffset(area1, stamper.g(), pageInex);
				drawIndexedSeal(appearance, stamper, area1, img, pageInex, SignPolicy.Multi.val(), signIndex, resolveFieldName(appearance));

				drawMultiPages(appearance, stamper, pageNums, area1);
				
				break;
			case 3:// 按页数平均骑缝签署
				pageNums = parseFieldPages(stamper.g().g());
				if (null == pageNums) {
					throw ErrorsDiscriptor.PAGE_ERROR.exception();
				}
				
				checkPageNums(pageNums, totalPage);

				if(CollectionUtils.isNotEmpty(descriptionInfoList)){
					drawDescriptions(appearance, stamper);
				}

				computeSealLayout(pageNums.length);
				if (sealCount > 0 && perSealNum > 0) {
					List<Image> imgs = seal.getSealInfo().getPicture().getEdgeImages(perSealNum, resolveMergeSealNum());
					if (null == imgs) {
						throw ErrorsDiscriptor.SEAL_IMAGE_ERROR.exception();
					}
					
					drawEdgeSealsIndexed(appearance, stamper, imgs, pageNums, signIndex, resolveFieldName(appearance));
					
				}else{
					throw ErrorsDiscriptor.PAGE_ERROR.exception();
				}
				break;
			case 4:
				{
					img = seal.getSealInfo().getPicture().getImage();

					// No match returns the KEYWORD_NOT_FOUND code instead of throwing, and
					// descriptions are not drawn in that case.
					String keywordPosition = PdfKeywordUtils.findKeyword(stamper.g(), keyword, false);
					if(StringUtils.isEmpty(keywordPosition)){

						return ErrorsDiscriptor.KEYWORD_NOT_FOUND.code();
					}


					if(CollectionUtils.isNotEmpty(descriptionInfoList)){

						drawDescriptions(appearance, stamper);
					}


					// Matches are separated by "|", and each is split on commas into at most 3
					// parts, with loc[0] read as the page number. The first match becomes the
					// appearance's area. Later matches get names such as base_KEYWORD_3_2 and
					// base_KEYWORD_3_3 for 3 matches, and are drawn with signIndex + i, so they
					// add their own fields.
					String[] pos = keywordPosition.split("\\|");
					if (pos.length > 0 ) {
						area = null;
						int page = 0;

						for (int i = 0; i < pos.length; i++) {
							String sealFieldName = resolveFieldName(appearance);
							String[] loc = pos[i].trim().split(",");
							if (loc.length > 0 && loc.length <= 3 ) {
								float realX = posX;
								float realY = posY;
								if(this.coordinateType == CoordinateType.Percentage.getType()){
									realX = stamper.g().c(Integer.parseInt(loc[0])).as() * posX;
									realY = stamper.g().c(Integer.parseInt(loc[0])).av() * posY;
								}
								PagePosition posBean = PdfKeywordUtils.getSignPosition(stamper.g(), loc, realX, realY, this.originPageType );
								if(getAutoRegulaKeyPos()){
									posBean = PdfKeywordUtils.adjustSignPosition(posBean, getAddSignTime(),
											stamper.g(), seal.getSealInfo().getPicture().getWidth(),
											seal.getSealInfo().getPicture().getHeight(), stamper.g().b(posBean.getPage()) );

								}
								Rectangle rectangle = getSealRectAt(stamper.g(), posBean.getPage(), posBean.getPosX(), posBean.getPosY(), true);
								adjustByPageOffset(rectangle, stamper.g(), posBean.getPage());
								if (i == 0) {
									area = rectangle;
									page = posBean.getPage();
								}
								if (i > 0) {
									sealFieldName = buildFieldName(sealFieldName, "_KEYWORD_" + pos.length + "_", i + 1);
								}

								drawIndexedSeal(appearance, stamper, rectangle, img, posBean.getPage(), SignPolicy.Single.val(), signIndex + i, sealFieldName);
							}
						}
						appearance.a(area, page, null);
					}
				}
				break;
			default:
				break;
			}
			return 0;
		}finally{
			if(signIndex == 1){
				fillSignDictionary(appearance);
			}
		}
	}
	
	/**
	 * 批量签署骑缝章，并且关联表单域（可被手写）.<br>
	 * @param appearance
	 * @param stamper
	 * @param imgs
	 * @param pageNums
	 */
	private void drawEdgeSealsIndexed(
			PdfSignatureAppearance appearance, PdfStamper stamper,
			List<Image> imgs, Integer[] pageNums, int signIndex, String fieldName
			) throws SuperException, DocumentException{
		// Works from the first page's slice. For signIndex 1 the rest of the pages are drawn
		// before the appearance's area is set back to the first page with the field name. For
		// higher indexes drawIndexedSeal also adds a field for the first page. The final two calls
		// restore the first slice image and its position after drawEdgeSeals moved them page by
		// page.
		int pageInex;
		Rectangle area;
		pageInex = pageNums[0];

		int rotate = getEdgeRotation(stamper.g(), pageInex);

		area = getEdgeRect(stamper.g(), pageInex, perSealNum, rotate);//获取骑缝章位置
		if (null == area) {
			throw ErrorsDiscriptor.SEAL_AREA_ERROR.exception();
		}
		Image img = ImageUtil.rotate(imgs.get(0), rotate);//转换图片旋转

		adjustByPageOffset(area, stamper.g(), pageInex);
		if(signIndex == 1){
			drawSeal(appearance, pageInex, area, img, SignPolicy.Edges.val());
			drawEdgeSeals(appearance, stamper, pageNums, imgs);
			appearance.a(area, pageInex, fieldName);
		}else{
			appearance.a(area, pageInex, null);
			drawSeal(appearance, pageInex, area, img, SignPolicy.Edges.val());
			drawIndexedSeal(appearance, stamper, area, img, pageInex, SignPolicy.Edges.val(), signIndex, fieldName);
			drawEdgeSeals(appearance, stamper, pageNums, imgs);
		}
		appearance.a(img);
		appearance.s().a(area.aq(), area.au());

	}
	
	/**
	 * The appearance is always pointed at this area and page first. Only signatures after the
	 * first get an extra rotated field, with its own reference from stamper.f().M().
	 */
	private void drawIndexedSeal(PdfSignatureAppearance appearance, PdfStamper stamper, Rectangle area, Image img, int pageInex,
			int signPolicy, int signIndex, String fieldName){
		appearance.a(area, pageInex, fieldName);
		drawSeal(appearance, pageInex, area, img, signPolicy);
		
		if(signIndex != 1){
			appearance.a(img);
			if(appearance.s() != null){
				appearance.s().a(area.aq(), area.au());
			}
			PdfFormField field = createRotatedField(stamper.f(), stamper.f().M(), appearance, area, pageInex, fieldName, stamper.g().b(pageInex));
			addFormField(stamper, field, pageInex, fieldName);
		}
	}
	
	/**
	 * 指定具体参数，批量签署.<br>
	 * @param appearance
	 * @param stamper
	 * @return
	 * @throws SuperException
	 * @throws DocumentException 
	 */
	public int signWithFields(PdfSignatureAppearance appearance, PdfStamper stamper)
			throws SuperException, DocumentException{
		
		// The finally block fills the dictionary, takes a fresh reference and attaches the queued
		// fields even when a case throws. Unlike signWithIndex, every case draws as signature
		// index 1.
		PdfReader reader = stamper.g();
		int totalPage = reader.g();
		Integer[] pageNums;
		String fieldName = resolveFieldName(appearance);
		try{
			Image img = null;
			int pageInex = 0;
			switch (signType){
			case 1:// 单页签署
				img = seal.getSealInfo().getPicture().getImage();
				pageInex = Integer.parseInt(posPage);
				if (pageInex < 0) {
					posPage = String.valueOf((resolvePage(pageInex, totalPage)));
					pageInex = Integer.parseInt(posPage);
				}

				if (pageInex <= 0) {
					throw ErrorsDiscriptor.PAGE_ERROR.exception();
				}

				checkPageNums(new Integer[]{pageInex}, totalPage);


				if (getAutoRegulaPos()) {
					computePosBean(pageInex, posX, posY, getAddSignTime(), stamper.g(), seal.getSealInfo().getPicture().getWidth(),
							seal.getSealInfo().getPicture().getHeight(), stamper.g().b(pageInex));
				}

				Rectangle area = getSealRect(stamper.g(), pageInex);
				if (null == area) {
					throw ErrorsDiscriptor.SEAL_AREA_ERROR.exception();
				}

				if(CollectionUtils.isNotEmpty(descriptionInfoList)){

					drawDescriptions(appearance, stamper);
				}

				adjustByPageOffset(area, stamper.g(), pageInex);

				drawIndexedSeal(appearance, stamper, area, img, pageInex, SignPolicy.Single.val(), 1, fieldName);

				break;
			case 2:// 多页同一位置内骑缝签署
				img = seal.getSealInfo().getPicture().getImage();
				pageNums = parseFieldPages(stamper.g().g());
				if (null == pageNums) {
					throw ErrorsDiscriptor.PAGE_ERROR.exception();
				}

				checkPageNums(pageNums, totalPage);

				pageInex = pageNums[0];
				
				// This case does not run computePosBean. When autoRegulaPos is true, the first
				// page gets a clipped copy of the area while drawMultiPages receives the
				// unclipped, offset area.
				area = getSealRect(stamper.g(), pageInex);
				if (null == area) {
					throw ErrorsDiscriptor.SEAL_AREA_ERROR.exception();
				}


				if(CollectionUtils.isNotEmpty(descriptionInfoList)){

					drawDescriptions(appearance, stamper);
				}

				adjustByPageOffset(area, stamper.g(), pageInex);

				drawIndexedSeal(appearance, stamper, getAutoRegulaPos() ? PdfKeywordUtils.clipAreaToPage(area, stamper.g(), pageInex) : area,
						img, pageInex, SignPolicy.Multi.val(), 1, fieldName);

				drawMultiPages(appearance, stamper, pageNums, area);
				
				break;
			case 3:// 按页数平均骑缝签署
				pageNums = parseFieldPages(stamper.g().g());
				if (null == pageNums) {
					throw ErrorsDiscriptor.PAGE_ERROR.exception();
				}

				checkPageNums(pageNums, totalPage);


				if(CollectionUtils.isNotEmpty(descriptionInfoList)){

					drawDescriptions(appearance, stamper);
				}

				computeSealLayout(pageNums.length);
				if (sealCount > 0 && perSealNum > 0) {
					List<Image> imgs = seal.getSealInfo().getPicture().getEdgeImages(perSealNum, resolveMergeSealNum());
					if (null == imgs) {
						throw ErrorsDiscriptor.SEAL_IMAGE_ERROR.exception();
					}
					
					drawEdgeSealsIndexed(appearance, stamper, imgs, pageNums, 1, fieldName);
					
				}else{

					throw ErrorsDiscriptor.PAGE_ERROR.exception();
				}
				break;
			default:
			}
		}finally{
			fillSignDictionary(appearance);

			PdfIndirectReference refSign = stamper.f().M();
			attachFormFields(refSign, stamper, tgPdfFormFieldList);//attach form fields

			appearance.a(refSign);

		}
		return 0;
	}
	
	/**
	 * 签署已经存在的域.<br>
	 * @param appearance
	 * @param stamper
	 * @return
	 * @throws SuperException
	 * @throws DocumentException
	 */
	public int signExistingField(PdfSignatureAppearance appearance, PdfStamper stamper,
			 int index, PdfIndirectReference refSig) throws SuperException, DocumentException {

		// Signs the field named by the fieldName property; the position and page come from that
		// field's first widget. For index 1 only the appearance is redrawn and the dictionary
		// filled. For later indexes the field's entries are rewritten with a dictionary holding
		// the layer-0 template, and its first widget is linked to refSig.
		try {
			Image img = seal.getSealInfo().getPicture().getImage();
			
			AcroFields acroFields = stamper.h();
			AcroFields.Item fd = acroFields
					.j(fieldName);
			if (fd == null) {
				throw ErrorsDiscriptor.FIELD_NOT_EXIST.exception();
			}

			List<AcroFields.FieldPosition> pos = acroFields.l(fieldName);
			int pageInex = pos.get(0).a;
			Rectangle area = pos.get(0).b;
			appearance.h(fieldName);
			
			adjustByPageOffset(area, stamper.g(), pageInex);
			
			drawSeal(appearance, pageInex, area, img, SignPolicy.Single.val());//重设签片内容

			//添加重复域字典
			if (index != 1) {
				fd = acroFields.j(fieldName);

				fd.a(acroFields, 2);
				PdfDictionary appDict = new PdfDictionary();
				appDict.b(PdfName.hc, appearance.d(0)
						.an());
				fd.a(PdfName.M, appDict, 2);
				fd.b(0).b(PdfName.mW, refSig);
			}
		} finally {
			if (index == 1) {
				fillSignDictionary(appearance);
			}
		}
		return 0;
	}
	
	/**
	 * 签署指定签名域.
	 * 
	 * @param appearance
	 * @param stamper
	 * @return
	 * @throws SuperException
	 * @throws DocumentException
	 */
	public int signNamedField(PdfSignatureAppearance appearance, PdfStamper stamper, String fieldName)
			throws SuperException, DocumentException {
		// posPage is still checked here even though the page comes from the named field. It must
		// parse as a single integer above 0 after negative pages are resolved, or the call fails.
		// GRAPHIC mode is forced after drawSeal, so no description text is shown. The dictionary
		// and a fresh reference are set in finally.
		PdfReader reader = stamper.g();
		int totalPage = reader.g();
		try {
			Image img = seal.getSealInfo().getPicture().getImage();
			if (Integer.parseInt(posPage) < 0) {
				posPage = String.valueOf((resolvePage(Integer
						.parseInt(posPage), totalPage)));
			}
			
			if (Integer.parseInt(posPage) <= 0) {
				throw ErrorsDiscriptor.PAGE_ERROR.exception();
			}

			AcroFields acroFields = stamper.h();
			AcroFields.Item fd = acroFields
					.j(fieldName);
			if (fd == null) {
				throw ErrorsDiscriptor.FIELD_NOT_EXIST.exception();
			}

			List<AcroFields.FieldPosition> pos = acroFields.l(fieldName);
			int pageInex = pos.get(0).a;
			Rectangle area = pos.get(0).b;
			
			appearance.h(fieldName);
			
			adjustByPageOffset(area, stamper.g(), pageInex);
			
			drawSeal(appearance, pageInex, area, img, SignPolicy.Single.val());
			
			appearance.a(PdfSignatureAppearance.RenderingMode.GRAPHIC);//重设签片内容
			appearance.a(img);
			appearance.s().a(area.aq(), area.au());
		} finally {
			fillSignDictionary(appearance);
			PdfIndirectReference refSign = stamper.f().M();
			appearance.a(refSign);
		}

		return 0;
	}
	
	
	/** 多页签署域名称的组合.<br>
	 *@param fieldName 公共前缀
	 * @param infix 中间变量
	 * @param pageInex 结尾索引号
	 * @return
	 */
	private String buildFieldName(String fieldName, String infix, int pageInex){
		// For example base "Sig1", infix "_QF_MULTI_" and page 4 give "Sig1_QF_MULTI_4".
		return fieldName + infix + pageInex;
		
	}
	
	/**
	 * 签字域名称,未设置时使用签名外观中的域名称.
	 * @param appearance
	 * @return
	 */
	private String resolveFieldName(PdfSignatureAppearance appearance){
		// The configured name wins when d.a is false for it; otherwise the appearance's own name
		// from l() is used.
		if(com.valvotra.tgtext.util.d.a(fieldName)){
			return appearance.l();
		}else{
			return fieldName;
		}
	}


	/**
	 * 绘制印章描述，多个
	 *
	 * @throws SuperException
	 */
	private void drawDescriptions(PdfSignatureAppearance appearance, PdfStamper stamper) throws SuperException {
		// Draws each description at each position getPosBeans gives. On rotated pages a TEXT
		// description is drawn as an image rendered once by getDescriptionImage; on unrotated
		// pages it becomes a text form field. Field names carry a random number from 0 to 9999,
		// with "_Key_" for keyword positions. Any failure is printed and rethrown as
		// DESCRIPTION_ERROR.
		try {
			HashMap<String, String> rotationImage = new HashMap<String, String>();
			for(SealOptions descriptionInfo :descriptionInfoList){
				List<PagePosition> posBeanList = getPosBeans(stamper, descriptionInfo);
				for(PagePosition posBean : posBeanList) {

					int rotation = stamper.g().b(posBean.getPage());
					Rectangle pageSize = stamper.g().d(posBean.getPage());
					Boolean imageDescription = (rotation == 0 ? false : (descriptionInfo.getDescriptionType() == DescriptionType.TEXT
							.getType() ? true : false));
					Rectangle area = getTextRect(descriptionInfo, stamper.g(), posBean, pageSize, imageDescription,
							rotation);

					adjustByPageOffset(area, stamper.g(), posBean.getPage());

					String fieldNameFlag = "_QF_Attached_"
							+ new Random().nextInt(10000) + "_";

					if (descriptionInfo.getPosType() == PosType.KEYWORD.getType()) {
						fieldNameFlag = "_QF_Attached_Key_"
								+ new Random().nextInt(10000) + "_";
					}
					String fieldName = buildFieldName(resolveFieldName(appearance), fieldNameFlag, posBean.getPage());
					stamper.g().d(posBean.getPage());

					if (imageDescription && descriptionInfo.getTransactionImage() == null) {
						descriptionInfo.setTransactionImage(getDescriptionImage(rotationImage, descriptionInfo));
					}

					if (descriptionInfo.getDescriptionType() == DescriptionType.TEXT.getType() && !imageDescription) {
						PdfFormField field = PdfFormField.d(stamper.f());
						field.a(132);
						field.l(fieldName);
						field.b(posBean.getPage());
						field.a(area, PdfAnnotation.a_4);
						field.a(4);
						PdfAppearance tp = PdfAppearance.a(stamper.f(), area.as(), area.av());

						BaseFont cnBaseFont = null;
						// A font path that fails to load is only printed, and STSongStd-Light is
						// used instead, as it is when d.a holds for the path.
						if (!com.valvotra.tgtext.util.d.a(descriptionInfo.getFontPath())) {
							try {
								cnBaseFont = BaseFont.a(descriptionInfo.getFontPath().trim(), "Identity-H", false);
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						if(cnBaseFont == null) {
							cnBaseFont = BaseFont.a("STSongStd-Light", "UniGB-UCS2-H", false);
						}

						Font cnFont = new Font(cnBaseFont, descriptionInfo.getFontSize(), 0, (null == descriptionInfo.getColor() ? BaseColor.e : descriptionInfo.getColor()));
						Phrase phrase = new Phrase(descriptionInfo.getDescription(), cnFont);
						ColumnText.a(tp,
								0,
								phrase,
								0f,
								DEFAULT_MARGIN, 0);

						field.a(PdfAnnotation.p, tp);
						addFormField(stamper, field, posBean.getPage(), fieldName);
						continue;
					}

					// The description text is taken as Base64 image data unless a rendered image
					// was stored on the options; that stored image is reused for later positions.
					String img = descriptionInfo.getDescription();
					if(descriptionInfo.getTransactionImage()!=null){
						img = descriptionInfo.getTransactionImage();
					}


					Image imgInstance = Image.a(
							Base64Codec.decode(img)
					);




					// With realSign the image goes through the appearance and a queued rotated
					// field. Otherwise an image field is added to the stamper at once, with both
					// layer texts set to a single space.
					if (realSign == true) {
						appearance.a(area, posBean.getPage(), null);
						drawSeal(appearance, posBean.getPage(), area, imgInstance, SignPolicy.Edges.val());

						appearance.a(imgInstance);
						appearance.s().a(area.aq(), area.au());
						PdfFormField field = createRotatedField(stamper.f(), stamper.f().M(), appearance, area, posBean.getPage(), fieldName, stamper.g().b(posBean.getPage()));
						addFormField(stamper, field, posBean.getPage(), fieldName);
					} else {
						PdfWriter writer = stamper.f();
						PdfIndirectReference refSig = writer.M();//签名ref

						appearance.a(area, posBean.getPage(), null);
						appearance.i(" ");
						appearance.j(" ");

						appearance.a(imgInstance);
						appearance.s().a(area.aq(), area.au());
						PdfFormField field = createImageField(writer, refSig, appearance, area, posBean.getPage(), imgInstance, fieldName);
						stamper.a(field, posBean.getPage());

					}
				}
			}
		} catch (Exception e) {
		    e.printStackTrace();
			throw ErrorsDiscriptor.DESCRIPTION_ERROR.exception();
		}

	}

	/**
	 * Caches rendered text images per description and color within one drawDescriptions call. The
	 * key adds the sum of the three color values to the text, so "OK" with 255, 0 and 0 gives
	 * "OK255". Text is rendered at size 48 or more: size 12 is raised to 48, size 60 stays 60.
	 */
	private String getDescriptionImage(HashMap<String, String> rotationImage, SealOptions descriptionInfo) {
		String key = descriptionInfo.getDescription();
		if(descriptionInfo.getColor()!=null) {
			key = key + (descriptionInfo.getColor().b() + descriptionInfo.getColor().d() + descriptionInfo.getColor().c());
		}
		String imageDescription;
		imageDescription = rotationImage.get(key);
		if(imageDescription!=null){
			return imageDescription;
		}

		float fontSize = descriptionInfo.getFontSize() < 48 ? 48 : descriptionInfo.getFontSize();
		imageDescription = PdfSealSigner.renderTextImage(descriptionInfo.getDescription(), 0, fontSize, descriptionInfo.getColor());
		rotationImage.put(key ,imageDescription);
		return imageDescription;
	}

	private List<PagePosition> getPosBeans(PdfStamper stamper, SealOptions descriptionInfo) {
		List<PagePosition> posList = new ArrayList<PagePosition>();
		// Type 1 and unknown types use the options' page list with the same X/Y on each page. An
		// unparsable list makes parsePageNums return null, and the loop then throws, which
		// drawDescriptions turns into DESCRIPTION_ERROR. Type 2 places one position per keyword
		// match, without percentage scaling.
		switch (descriptionInfo.getPosType()) {
			case 1:
			default:
				if(!com.valvotra.tgtext.util.d.a(descriptionInfo.getPage())) {
					Integer[] pageNums = parsePageNums(descriptionInfo.getPage(),stamper.g().g());
					for (Integer p: pageNums) {
						PagePosition posBean = new PagePosition();
						posBean.setPosY(descriptionInfo.getPosY());
						posBean.setPosX(descriptionInfo.getPosX());
						posBean.setPage(p);
						posList.add(posBean);
					}
				}
				break;
			case 2:
				String keywordPosition = PdfKeywordUtils.findKeyword(stamper.g(), descriptionInfo.getKeyWord(), false);
				if(!StringUtils.isEmpty(keywordPosition)) {
					String[] pos = keywordPosition.split("\\|");
					for (int i = 0; i < pos.length; i++) {
						String[] loc = pos[i].trim().split(",");
						if (loc.length > 0 && loc.length <= 3 ) {
							PagePosition posBean = PdfKeywordUtils.getSignPosition(stamper.g(), loc,
									descriptionInfo.getPosX(), descriptionInfo.getPosY(), this.originPageType);
							posList.add(posBean);
						}
					}
				}
				break;
		}
		return posList;
	}

	/**
	 * 检查页码设置是否合理
	 *  @param pageNums
	 * @param pdfTotalPage
	 *
	 */
	private void checkPageNums(Integer[] pageNums, int pdfTotalPage) throws SuperException {
		// An empty list, or any page whose absolute value is above the page count, throws
		// PAGE_OUT_OF_RANGE with posPage as its argument; page 0 and negative pages within range
		// pass.
		if (pageNums.length == 0) {
			throw ErrorsDiscriptor.PAGE_OUT_OF_RANGE.exception(new Object[]{posPage});
		}
		int len = pageNums.length;
		for (int i = 0; i < len; i++) {
			int pageNum = pageNums[i];
			pageNum = Math.abs(pageNum);
			if (pageNum > pdfTotalPage) {
				throw ErrorsDiscriptor.PAGE_OUT_OF_RANGE.exception(new Object[]{posPage});
			}
		}
	}

	/** 证书的subFilter.<br>
	 * 
	 */
	private PdfName subFilter = PdfName.l;
	/** 证书的Filter.<br>
	 * 
	 */
	private PdfName filter = PdfName.r;
	/** Detached方式的Filter.<br>
	 * 
	 */
	private PdfName detachedFilter = new PdfName("TG.Seal.Detached");
	
	/**
	 * 证书的subFilter.<br>
	 * @return the subFilter
	 */
	public PdfName getSubFilter() {
		return subFilter;
	}
	/**
	 * 证书的subFilter.<br>
	 * @param subFilter the subFilter to set
	 */
	public void setSubFilter(PdfName subFilter) {
		this.subFilter = subFilter;
	}
	public PdfName getFilter(){
		return this.filter;
	}
	public void setFilter(PdfName filter){
		this.filter = filter;
	}
	
	/**
	 * 添加签名字典.<br>
	 * @param appearance
	 */
	public void addSignDictionary(PdfSignatureAppearance appearance) {
		/*
		 * Creating the signature
		 */
		PdfSignature dic = new PdfSignature(this.filter, this.subFilter);
		// Unlike fillSignDictionary, this puts signId where that method puts the appearance's c()
		// value. It sets no name, domain or graphic state and leaves signDate unchanged.
		dic.a(new PdfDate(appearance.g()));

		dic.c(signId);//描述

		if (appearance.d() != null) {
			dic.b(appearance.d());
		}
		if (appearance.f() != null) {
			dic.e(appearance.f());
		}

		appearance.a(dic);

	}
	

	/**
	 * 通过XML类型参数读取签署控制信息.<br>
	 * @param merge 与签署控制信息相关的XML文档根节点.<br>
	 * @return 0:正确;其他:错误.<br>
	 */
	public int loadFromXml(Element merge){
		// Only elements that are present overwrite fields, and x, y, width and height are read
		// from the rect child. Width and height go into the seal picture unscaled, unlike
		// loadSealData. mergeRange is parsed as an int, so a value outside int range returns 9
		// though the field is long. signType and the algorithm are always reset at the end,
		// overriding earlier setters.
		try{
			String str = "";
			//读取证书
			str = com.valvotra.tgtext.util.e.b(merge, "signCert");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.certB64 = str;
			}
			
			//读取印章区域
			Element ele = com.valvotra.tgtext.util.e.a(merge, "rect");
			//读取印章坐标X坐标
			str = com.valvotra.tgtext.util.e.b(ele, "x");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.posX = Float.parseFloat(str);
			}
			
			//读取印章Y坐标.
			str = com.valvotra.tgtext.util.e.b(ele, "y");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.posY = Float.parseFloat(str);
			}
			
			//读取印章宽度.
			str = com.valvotra.tgtext.util.e.b(ele, "width");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.seal.getSealInfo().getPicture().setWidth(Float.parseFloat(str));
			}
			
			//读取印章高度.
			str = com.valvotra.tgtext.util.e.b(ele, "height");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.seal.getSealInfo().getPicture().setHeight(Float.parseFloat(str));
			}
			
			//读取坐标哪页.
			str = com.valvotra.tgtext.util.e.b(merge, "pageNo");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.posPage = str;
			}
		
			//读取签名域名称.
			str = com.valvotra.tgtext.util.e.b(merge, "fieldName");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.fieldName = str;
			}

			//读取签署时间.
			str = com.valvotra.tgtext.util.e.b(merge, "dateTime");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.signDate = str;
			}
			//读取印章编号.
			str = com.valvotra.tgtext.util.e.b(merge, "signId");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.signId = str;
			}
			
			//读取合并盖章范围
			str = com.valvotra.tgtext.util.e.b(merge, "mergeRange");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.mergeRange = Integer.parseInt(str);
			}
			
			//读取添加印章图像.
			str = com.valvotra.tgtext.util.e.b(merge, "imageContent");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.seal.getSealInfo().getPicture().setData(str);
			}
			
			//读取原文
			str = com.valvotra.tgtext.util.e.b(merge, "signContent");
			if(!com.valvotra.tgtext.util.d.a(str)){
				this.signContent = str;
			}
			
			//设置其他属性.
			this.signType = DEFAULT_SIGN_TYPE;
			this.signatureAlgorithm = "SGD_SHA256_RSA";
			
		}catch(Exception e){
			return 9;
		}
		return 0;
	}
	
	/**
	 * 把負数翻转到合法页码.<br>
	 * @param posPage
	 * @param totalpage
	 * @return
	 */
	private int resolvePage(int posPage, int totalpage) {
		// Counts back from the end: -1 over 10 pages gives 10 and -3 gives 8. Anything that would
		// fall below page 1, such as -20 giving -9, becomes 1.
		int realPageNum = totalpage + 1 + posPage;
		if (realPageNum <= 0) {
			realPageNum = 1;
		}
		return realPageNum;
	}
	
	/**
	 * 获取页面坐标偏移结果.<br>
	 * @param pdfReader
	 * @param page
	 * @return
	 */
	
	public Float[] getPageOffset(PdfReader pdfReader, int page) {
		return PdfKeywordUtils.getPageBox(pdfReader, page);
	}
	
	/**
	 * 根据offset页面偏移校正坐标
	 * @param rect
	 * @param pdf
	 * @param page
	 */
	private void adjustByPageOffset(Rectangle rect, PdfReader  pdf, int page) {
		
		// A null box leaves the rectangle as it is. Otherwise box[0] is added to the aq and ar
		// values and box[1] to the au and at values, changing the passed rectangle in place.
		// Callers that reuse the same rectangle later, such as drawMultiPages, therefore get the
		// offset version.
		Float[] box = getPageOffset(pdf, page);
		
		if (null != box) {
		
			rect.n(rect.aq() + box[0]);
			rect.t(rect.au() + box[1]);
			rect.p(rect.ar() + box[0]);
			rect.r(rect.at() + box[1]);
		}
	}

	/**
	 * 获取骑缝章调整属性
	 * @return
	 */
	public int getEdgeAdjustType() {
		return edgeAdjustType;
	}

	/**
	 * 设置骑缝章调整属性
	 * @param edgeAdjustType
	 */
	public void setEdgeAdjustType(int edgeAdjustType) {
		this.edgeAdjustType = edgeAdjustType;
	}
}
