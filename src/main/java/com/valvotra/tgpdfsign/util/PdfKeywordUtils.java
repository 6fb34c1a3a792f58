/*
 * Finds keyword text in a PDF by running s over pages with a fresh l and collecting the strings
 * l.a returns, then turns a found position into signature coordinates. The two search methods join
 * per-page results with '|' and return an empty string on a null reader or an outer failure.
 * Positions travel as a String array of page, x and y; getSignPosition corrects them for the
 * rotation value and the crop or trim box origin, createSignature wraps them in a SignatureInfo,
 * and adjustSignPosition and clipAreaToPage keep a seal or area inside the page bounds.
 */
package com.valvotra.tgpdfsign.util;

import com.valvotra.tgpdfsign.enums.OriginPageType;
import com.valvotra.tgpdfsign.sign.PagePosition;
import com.valvotra.tgpdfsign.sign.SignatureInfo;
import com.valvotra.tgtext.text.Rectangle;
import com.valvotra.tgtext.text.an;
import com.valvotra.tgtext.text.pdf.ek;
import com.valvotra.tgtext.text.pdf.parser.l;
import com.valvotra.tgtext.text.pdf.parser.s;
import com.valvotra.tgtext.util.d;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfKeywordUtils {
    private static final Logger logger = LoggerFactory.getLogger(PdfKeywordUtils.class);

    /**
     * Searches only the listed pages; returns "" for a null reader or an empty page list.
     */
    public static String findKeywordOnPages(ek reader, String keyword, String pagesStr) {
        if (reader == null) {
            return "";
        }

        // Parse errors from the converter below occur outside the try, so they reach the caller
        // instead of producing an empty string.
        List<String> splitPage = d.a(pagesStr,",");
        List<Integer> pageList = d.a(splitPage, new d.a<String, Integer>() {
            @Override
            public Integer a(String o) {
                return Integer.parseInt(o);
            }
        });

        if (pageList == null || 0 == pageList.size()) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        try {
            s parser = new s(reader);
            // Pages are searched in the given order, and a page listed twice is searched and
            // appended twice.
            for (Iterator<Integer> iterator = pageList.iterator(); iterator.hasNext();) {
                int i = iterator.next();
                l location = new l();
                parser.a(i, location);
                String items = location.a(i, keyword);
                // Only results for which d.a is false are appended, with '|' before every one but
                // the first, e.g. "a" and "b" give "a|b".
                if (!d.a(items)) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(items);
                }
            }
            // reader.V() runs on both the success and the failure path here, unlike
            // findKeywordWithLocation, where it depends on needClose.
            reader.V();
        } catch (Exception e) {
            logger.error("find keyword failed. key:{}", keyword);
            logger.error("exception:", e);
            reader.V();
            return "";
        }
        return sb.toString();
    }
    /**
     * Same as findKeywordWithLocation with locationRight false.
     */
    public static String findKeyword(ek reader, String keyword, boolean needClose) {
        return findKeywordWithLocation(reader, keyword, needClose, false);
    }
    public static String findKeywordWithLocation(ek reader, String keyword, boolean needClose, Boolean locationRight) {
        if (reader == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        try {
            s parser = new s(reader);
            // Visits every page from 1 up to and including reader.g().
            for (int i = 1; i <= reader.g(); i++) {
                try {
                    l location = new l();
                    parser.a(i, location);
                    String items = location.a(i, keyword, locationRight);
                    if (!d.a(items)) {
                        if (sb.length() > 0) {
                            sb.append("|");
                        }
                        sb.append(items);
                    }
                } catch (Exception e) {
                    logger.error("find keyword failed. key:{},page:{}", keyword, i);
                }
            }
            // V is called only when requested, and not at all when the outer try fails.
            if (needClose) {
                reader.V();
            }
        } catch (Exception e) {
            logger.error("find keyword failed. key:{}", keyword);
            logger.error("exception:", e);
            return "";
        }
        return sb.toString();
    }

    /**
     *
     * @param pdfReader    pdf实体类
     * @param pageNum      页码 从1开始
     * @return
     */
    public static Float[] getPageBox(ek pdfReader, int pageNum) {
        Float pageBox[] = null;
        // The "crop" box is tried first and "trim" only when it is absent; if both are absent the
        // method returns null, which getSignPosition treats as a zero origin.
        an bbox = pdfReader.a(pageNum, "crop");
        if (bbox == null) {
            bbox = pdfReader.a(pageNum, "trim");
        }
        if (bbox != null) {
            // Order is aq, au, ar, at; getSignPosition reads indexes 0 and 1 as the X and Y of the
            // box origin.
            pageBox = new Float[4];
            pageBox[0] = bbox.aq();
            pageBox[1] = bbox.au();
            pageBox[2] = bbox.ar();
            pageBox[3] = bbox.at();
        }
        return pageBox;
    }

    /**
     * 通过关键字定位创建签章SignatureInfo
     *
     * @param reader
     * @param signType
     * @param location
     * @param sid
     * @param isAddSignTime
     * @return
     */
    public static SignatureInfo createSignature(ek reader, Integer signType, String[] location, float PosX, float PosY,
                                                 String sid, boolean isAddSignTime) {
        SignatureInfo signatureInfo = new SignatureInfo();
        signatureInfo.setSignType(signType);
        // location must hold at least {page, x, y} strings; only the page is stored directly, and
        // the coordinates go through getSignPosition.
        signatureInfo.setPosPage(location[0]); // 页码
        signatureInfo.setSignId(sid); // 用户sid
        signatureInfo.setAddSignTime(isAddSignTime);
        // Offsets are always applied with the lower-left origin, so PosY is added to the keyword's
        // y.
        PagePosition posBean = getSignPosition(reader, location, PosX, PosY, OriginPageType.LeftBottomCorner.getType());
        if (posBean != null) {
            signatureInfo.setPosX(posBean.getPosX());
            signatureInfo.setPosY(posBean.getPosY());
        }

        return signatureInfo;
    }

    /**
     * 计算签署位置坐标
     *
     * @param location
     * @param PosX
     * @param PosY
     * @param originPageType
     * @return
     */
    public static PagePosition getSignPosition(ek reader, String[] location, float PosX, float PosY,
                                                int originPageType) {
        PagePosition posBean = new PagePosition();
        Float signPosX = 0f;
        Float signPosY = 0f;

        // A non-numeric page or coordinate string throws NumberFormatException, and fewer than
        // three entries throw ArrayIndexOutOfBoundsException.
        an mediaBox = reader.d(Integer.parseInt(location[0]));
        an cropBox = reader.c(Integer.parseInt(location[0]));

        // 签名区域以页面左下角原点的X、Y 坐标（对页面而言）
        int rotation = cropBox.ax();

        // Each case maps the keyword's x,y for the value in rotation; with the lower-left origin
        // PosY is added, otherwise subtracted. Example for 90: location {"3","100","200"}, PosX
        // 10, PosY 5 and mediaBox.as() of 595 give X = 200 + 10 = 210 and Y = 595 - 100 + 5 = 500.
        switch (rotation) {
            case 0:
                signPosX = Float.parseFloat(location[1]) + PosX;
                if (originPageType == OriginPageType.LeftBottomCorner.getType()) {
                    signPosY = Float.parseFloat(location[2]) + PosY;
                } else {
                    signPosY = Float.parseFloat(location[2]) - PosY;
                }
                break;
            case 90:
                signPosX = Float.parseFloat(location[2]) + PosX;
                if (originPageType == OriginPageType.LeftBottomCorner.getType()) {
                    signPosY = mediaBox.as() - Float.parseFloat(location[1]) + PosY;
                } else {
                    signPosY = mediaBox.as() - Float.parseFloat(location[1]) - PosY;
                }
                break;
            case 180:
                signPosX = mediaBox.as() - Float.parseFloat(location[1]) + PosX;
                if (originPageType == OriginPageType.LeftBottomCorner.getType()) {
                    signPosY = mediaBox.av() - Float.parseFloat(location[2]) + PosY;
                } else {
                    signPosY = mediaBox.av() - Float.parseFloat(location[2]) - PosY;
                }
                break;
            case 270:
                signPosX = mediaBox.av() - Float.parseFloat(location[2]) + PosX;
                if (originPageType == OriginPageType.LeftBottomCorner.getType()) {
                    signPosY = Float.parseFloat(location[1]) + PosY;
                } else {
                    signPosY = Float.parseFloat(location[1]) - PosY;
                }
                break;
            // Values other than 0, 90, 180 and 270 are handled like 0.
            default:
                signPosX = Float.parseFloat(location[1]) + PosX;
                if (originPageType == OriginPageType.LeftBottomCorner.getType()) {
                    signPosY = Float.parseFloat(location[2]) + PosY;
                } else {
                    signPosY = Float.parseFloat(location[2]) - PosY;
                }
                break;
        }

        float pdfBoxBaseX = 0;
        float pdfBoxBaseY = 0;
        // Both offsets stay 0 when getPageBox finds neither box; a box origin of (10, 20) turns
        // 210, 500 into 200, 480.
        Float[] cropBoxArray = getPageBox(reader, Integer.parseInt(location[0]));
        if (cropBoxArray != null) {
            pdfBoxBaseX = cropBoxArray[0];
            pdfBoxBaseY = cropBoxArray[1];
        }
        // 减去页面裁剪框的非0原点坐标
        signPosX = signPosX - pdfBoxBaseX;
        signPosY = signPosY - pdfBoxBaseY;
        // posBean is always returned, never null.
        posBean.setPage(Integer.parseInt(location[0]));
        posBean.setPosX(signPosX);
        posBean.setPosY(signPosY);
        return posBean;
    }

    /**
     * 计算坐标
     *
     * @param posBean
     * @param isAddSignTime
     * @param pdfReader
     * @param areaWidth
     * @param areaHeight
     * @param rotation
     */
    public static PagePosition adjustSignPosition(PagePosition posBean, boolean isAddSignTime,
                                                   ek pdfReader, float areaWidth, float areaHeight,
                                                   int rotation) {
        an mediaBox = pdfReader.d(posBean.getPage());
        // Seal size is 78% of the area rounded up to a whole number, e.g. 100 by 50 gives 78 by
        // 39, and 16 more height (55) when the sign time is added.
        float signWidth = (int) Math.ceil(areaWidth * 0.78f);
        float signHeight = (int) Math.ceil(areaHeight * 0.78f);
        signHeight = isAddSignTime ? signHeight + 16 : signHeight;
        // For any rotation other than 0 and 180 the two mediaBox values swap roles.
        float pageWidth = rotation == 0 || rotation == 180 ? mediaBox.as() : mediaBox.av();
        float pageHeight = rotation == 0 || rotation == 180 ? mediaBox.av() : mediaBox.as();
        float signPosX = posBean.getPosX();
        float signPosY = posBean.getPosY();

        // A seal larger than the page in either direction is placed at half its own size from the
        // origin, with no box offset added.
        if (signWidth > pageWidth || signHeight > pageHeight) {
            signPosX = signWidth / 2;
            signPosY = signHeight / 2;
        } else {
            float pdfBoxBaseX = 0;
            float pdfBoxBaseY = 0;
            // Origin offsets come from the mediaBox only when pdfReader.e returns null for this
            // page.
            if (pdfReader.e(posBean.getPage()) == null) {
                pdfBoxBaseX = mediaBox.aq();
                pdfBoxBaseY = mediaBox.au();
            }
            // The position is treated as the seal's centre and pulled inward so half the seal
            // fits, e.g. pageWidth 595, x 580 and width 78: 595 - 580 = 15 is below 39, so x
            // becomes 595 - 39 = 556.
            if (signPosX > pageWidth / 2) {
                // 位于页面右边
                if (pageWidth - signPosX < signWidth / 2) {
                    signPosX = (pageWidth - signWidth / 2) + pdfBoxBaseX;
                } else {
                    signPosX += pdfBoxBaseX;
                }
            } else {
                // 位于页面左边
                if (signPosX < signWidth / 2) {
                    signPosX = signWidth / 2 + pdfBoxBaseX;
                } else {
                    signPosX += pdfBoxBaseX;
                }
            }
            // The same clamp on the vertical axis, using signHeight.
            if (signPosY > pageHeight / 2) {
                // 位于页面上方
                if (pageHeight - signPosY < signHeight / 2) {
                    signPosY = (pageHeight - signHeight / 2) + pdfBoxBaseY;
                } else {
                    signPosY += pdfBoxBaseY;
                }
            } else {
                // 位于页面下方
                if (signPosY < signHeight / 2) {
                    signPosY = signHeight / 2 + pdfBoxBaseY;
                } else {
                    signPosY += pdfBoxBaseY;
                }
            }
        }

        // The passed posBean is changed in place and also returned.
        posBean.setPosX(signPosX);
        posBean.setPosY(signPosY);
        return posBean;
    }

    /**
     * 校正区域到页面内
     */
    public static an clipAreaToPage(Rectangle rectangle, ek pdfReader, int pageNum) {
        // Width and height come from the rectangle's as and av; the page size swaps the mediaBox
        // values unless pdfReader.b gives 0 or 180.
        an mediaBox = pdfReader.d(pageNum);
        float areaWidth = rectangle.as();
        float areaHeight = rectangle.av();
        int rotation = pdfReader.b(pageNum);


        float pageWidth = rotation == 0 || rotation == 180 ? mediaBox.as() : mediaBox.av();
        float pageHeight = rotation == 0 || rotation == 180 ? mediaBox.av() : mediaBox.as();
        float signPosX = areaWidth;
        float signPosY = areaHeight;
        an result = null;

        // An area larger than the page is returned at 0,0 with its own size and no offset.
        if (areaWidth > pageWidth || areaHeight > pageHeight) {
            result = new an(0, 0, signPosX, signPosY);
        } else {
            float pdfBoxBaseX = 0;
            float pdfBoxBaseY = 0;
            if (pdfReader.e(pageNum) == null) {
                pdfBoxBaseX = mediaBox.aq();
                pdfBoxBaseY = mediaBox.au();
            }

            float rectX = rectangle.aq();
            float rectY = rectangle.au();

            // If the area's right edge lies inside the page, only a negative x is raised to 0;
            // otherwise the area moves left to end at the page edge, e.g. page width 595, x 550
            // and area width 100 give x 495.
            if (pageWidth > rectX + areaWidth) {
                rectX = rectX < 0 ? 0 : rectX;
            } else {
                rectX = pageWidth - areaWidth;
            }

            if (pageHeight > rectY + areaHeight) {
                rectY = rectY < 0 ? 0 : rectY;
            } else {
                rectY = pageHeight - areaHeight;
            }
            // The result spans from the clamped corner plus any mediaBox offset to that corner
            // plus the area size.
            result = new an(rectX + pdfBoxBaseX,  rectY+pdfBoxBaseY, areaWidth + rectX + pdfBoxBaseX, areaHeight + rectY + pdfBoxBaseY);
        }
        return result;
    }
}
