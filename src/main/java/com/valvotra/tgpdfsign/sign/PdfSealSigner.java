/*
 * Places seal signatures into PDF documents and reads back and checks the signatures already in
 * them. A caller opens a document with an openPdf method and supplies one or more SignatureInfo
 * objects. A sign method then builds a stamper and appearance over the shared reader, hands them
 * to SignatureInfo, and reserves space for the signature value under df.bH. The value is written
 * in later by mergeSignature, or produced in one pass by signToStream and signMultiToStream. The
 * merge-into-file methods instead open their own reader and inject a precomputed CMS value,
 * optionally after adding a timestamp token from a primary or backup authority. getSignatureInfos
 * walks the form's signature fields and reports each one as XML, with certificate, seal picture,
 * position and a chain of checks for either a PKCS#7 signature or a seal-signature structure
 * verified with SM2 and SM3.
 */
package com.valvotra.tgpdfsign.sign;

import com.google.common.collect.Lists;
import com.valvotra.tgpdfsign.enums.TimestampDigestAlgorithms;
import com.valvotra.tgpdfsign.error.ErrorMetas;
import com.valvotra.tgpdfsign.error.VerifyResultCode;
import com.valvotra.tgpdfsign.seal.SealBean;
import com.valvotra.tgpdfsign.util.CertDnUtils;
import com.valvotra.tgpdfsign.util.ImageRenderListener;
import com.valvotra.tgpdfsign.util.PdfKeywordUtils;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TSPException;
import com.valvotra.tgtext.text.an;
import com.valvotra.tgtext.text.u;
import com.valvotra.tgtext.text.pdf.PdfSignatureAppearance;
import com.valvotra.tgtext.text.pdf.bc;
import com.valvotra.tgtext.text.pdf.bl;
import com.valvotra.tgtext.text.pdf.cb;
import com.valvotra.tgtext.text.pdf.cf;
import com.valvotra.tgtext.text.pdf.ck;
import com.valvotra.tgtext.text.pdf.cw;
import com.valvotra.tgtext.text.pdf.df;
import com.valvotra.tgtext.text.pdf.ek;
import com.valvotra.tgtext.text.pdf.eu;
import com.valvotra.tgtext.text.pdf.ew;
import com.valvotra.tgtext.text.pdf.ex;
import com.valvotra.tgtext.text.pdf.fk;
import com.valvotra.tgtext.text.pdf.parser.r;
import com.valvotra.tgtext.text.pdf.security.MakeSignature;
import com.valvotra.tgtext.text.pdf.security.ag;
import com.valvotra.tgtext.text.pdf.security.ah;
import com.valvotra.tgtext.text.pdf.security.p;
import com.valvotra.tgtext.text.pdf.security.x;

import esign.utils.exception.ErrorsDiscriptor;
import esign.utils.exception.SuperException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each instance holds one document at a time: openPdf replaces the reader, and each sign call
 * replaces the stamper and appearance. The merge methods that use the appearance call V() on the
 * reader when done, so the instance must reopen a document before it signs again.
 */
public class PdfSealSigner {

    /**
     * Fallback size in bytes of the signature value area. Because it is static it is shared by
     * every instance; reservedSize() prefers a positive getSignRangeSize() from the SignatureInfo
     * in use.
     */
    private static int reservedSize = 6000;

    /**
     * Document being signed or inspected. It is replaced by each openPdf call and, when link
     * cleaning runs, by a reader reopened from the rewritten bytes.
     */
    private ek reader;

    /**
     * In-memory target of createStamper when no outputStream is set; getSignedPdfBase64 and
     * getSignedPdfBytes return empty or null while it is still null.
     */
    private ByteArrayOutputStream signedBuffer;
    private PdfSignatureAppearance appearance;
    private eu pdfStamper;
    /**
     * Current signature settings: the single-signature methods use it, loadXml fills it, and
     * setSignatures and addSignature point it at a list entry.
     */
    private SignatureInfo signature;
    /**
     * Entries applied in list order by signMultiple, signMultiToStream and signMultiNamed. The
     * first entry also supplies the reserved size, the form-field anchor and, for
     * signMultiToStream, the filter pair.
     */
    private List<SignatureInfo> signatures = new ArrayList<SignatureInfo>();
    /**
     * Field name read from the appearance at the start of a sign call, exposed through
     * getSealFieldName.
     */
    private String sealFieldName;
    /**
     * Password used by every reader-opening path except openPdf(String, String) and the merge
     * methods that build their own readers.
     */
    private byte[] ownerPassword;
    private boolean cleanLinkAnnots = false;

    /**
     * Passed to appearance.a(boolean) by each sign method; false unless setLock is called.
     */
    private boolean lock = false;

    /**
     * Proxy settings, used for a timestamp request only when its entry carries no user name (see
     * fetchTimestampToken).
     */
    private String proxyIp;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Passed unchanged to the timestamp client constructor for every request.
     */
    private int timeout = 1000;

    /**
     * When set, createStamper writes the stamped document here instead of into signedBuffer, and
     * signedBuffer keeps whatever it held before.
     */
    private OutputStream outputStream;

    public void setOutputStream(OutputStream os) {
        this.outputStream = os;
    }

    /**
     * Changes the fallback for all instances, including ones already created; a SignatureInfo with
     * a positive sign range size still overrides it.
     */
    public static void setReservedSize(int signRangeSize) {
        reservedSize = signRangeSize;
    }

    private static final Logger log = LoggerFactory.getLogger(PdfSealSigner.class);
    /**
     * Documents with this many pages or more skip link cleaning entirely.
     */
    private static final int maxPageCount = 1000;
    private static final int firstIndex = 1;
    /**
     * Field-name markers: a name containing _QF_ is treated as a derived field of another
     * signature, and the _QF_EDGES_ form marks the edges variant (see isQfSign and appendSignPos).
     */
    private static final String QF_EDGES_MARK = "_QF_EDGES_";
    private static final String QF_MARK = "_QF_";
    /**
     * timeFrom value reported when no timestamp supplies the signing time; it is replaced by tsa
     * otherwise.
     */
    private static final String LOCAL_TIME_FROM = "local";
    /**
     * The gap between the two ByteRange parts must consist only of ASCII letters and digits for
     * isByteRangeValid to accept it.
     */
    private static final String ALNUM_PATTERN = "^[a-z0-9A-Z]+$";

    public PdfSealSigner() {
    }

    public PdfSealSigner(byte[] ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    public ek getReader() {
        return reader;
    }

    public void setCleanLinkAnnots(boolean cleanLinkAnnotFlag) {
        this.cleanLinkAnnots = cleanLinkAnnotFlag;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setProxy(String proxyIp, int proxyPort) {
        this.proxyIp = proxyIp;
        this.proxyPort = proxyPort;
    }

    public void setProxy(String proxyIp, int proxyPort, String proxyUsername, String proxyPassword) {
        this.proxyIp = proxyIp;
        this.proxyPort = proxyPort;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public SignatureInfo getSignature2() {

        return signature;
    }

    public ByteArrayOutputStream getSignedBuffer() {
        return signedBuffer;
    }

    public String getSealFieldName() {
        return sealFieldName;
    }

    /**
     * Finishes the stamper, the buffer and the reader in that order. All three share one try
     * block, so a failure in an earlier step skips the later ones and is only logged.
     */
    public void close() {
        try {
            if (null != pdfStamper) {
                pdfStamper.d();
            }

            if (null != signedBuffer) {
                signedBuffer.close();
            }

            if (null != reader) {
                reader.V();
            }
        } catch (Exception e) {
            log.error("close pdf failed.", e);
        }
    }

    /**
     * Return codes: 1002 when d.a(srcFile) is true, 1035 when exceptions.a is thrown, 1036 for any
     * other failure and 0 on success. Any previous reader is handed to V() before the field is
     * replaced.
     */
    public int openPdf(String srcFile, String srcPwd) {
        try {
            if (com.valvotra.tgtext.util.d.a(srcFile)) {
                return 1002;
            }
            if (null != reader) {
                reader.V();
            }
            // srcPwd is converted with the platform default charset. A null srcPwd fails here with
            // a NullPointerException, which maps to 1036; the ownerPassword field is not used on
            // this path.
            reader = new ek(srcFile, srcPwd.getBytes());
        } catch (com.valvotra.tgtext.text.exceptions.a e) {
            log.error("open pdf failed.", e);
            return 1035;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("open pdf failed.", e);
            return 1036;
        }

        return 0;
    }

    /**
     * Same codes as the password overload, but the reader is built with the ownerPassword field,
     * which may be null.
     */
    public int openPdf(String srcFile) {
        try {
            if (com.valvotra.tgtext.util.d.a(srcFile)) {
                return 1002;
            }

            if (null != reader) {
                reader.V();
            }
            reader = new ek(srcFile, ownerPassword);
        } catch (com.valvotra.tgtext.text.exceptions.a e) {
            log.error("open pdf failed.", e);
            return 1035;
        } catch (Exception e) {
            log.error("open pdf failed.", e);
            return 1036;
        }

        return 0;
    }

    /**
     * Takes the document as a string passed through b.a. Null or empty input gives 1002,
     * exceptions.a gives 1035, and any other failure 4001 rather than 1036. mergeSignaturesFromXml
     * uses it to reopen each intermediate result.
     */
    public int openPdf2(String srcByteB64) {
        try {
            if (null == srcByteB64 || srcByteB64.equals("")) {
                return 1002;
            }
            if (null != reader) {
                reader.V();
            }
            reader = new ek(com.valvotra.tgtext.util.b.a(srcByteB64), ownerPassword);
        } catch (com.valvotra.tgtext.text.exceptions.a e) {
            log.error("open pdf failed.", e);
            return 1035;
        } catch (Exception e) {
            log.error("open pdf failed.", e);
            return 4001;
        }

        return 0;
    }

    /**
     * A null array gives 1002 before any existing reader is touched; errors map to 1035 or 4001 as
     * in openPdf2.
     */
    public int openPdf(byte[] filebyte) {
        if (null == filebyte) {
            return 1002;
        }
        try {
            if (null != reader) {
                reader.V();
            }
            reader = new ek(filebyte, ownerPassword);
        } catch (com.valvotra.tgtext.text.exceptions.a e) {
            log.error("open pdf failed.", e);
            return 1035;
        } catch (Exception e) {
            log.error("open pdf failed.", e);
            return 4001;
        }

        return 0;
    }

    /**
     * Needs an opened reader, otherwise pdfLoadFailed is thrown. Each flag of the returned
     * PdfPermissions comes from one ck test on the permission value read from the reader.
     */
    public PdfPermissions getPermission() throws SuperException {
        if (null == reader) {
            throw ErrorMetas.pdfLoadFailed.toException();
        }

        PdfPermissions pdfPermission = new PdfPermissions();
        int permissions = (int) reader.I();

        // A zero permission value returns a PdfPermissions with its default flags, without running
        // any ck test.
        if (permissions == 0) {
            return pdfPermission;
        }

        pdfPermission.setAllowPrinting(ck.b(permissions));
        pdfPermission.setAllowModifyContents(ck.c(permissions));
        pdfPermission.setAllowCopy(ck.d(permissions));
        pdfPermission.setAllowModifyAnnotations(ck.e(permissions));
        pdfPermission.setAllowFillIn(ck.f(permissions));
        pdfPermission.setAllowScreenReaders(ck.g(permissions));
        pdfPermission.setAllowAssembly(ck.h(permissions));
        pdfPermission.setAllowDegradedPrinting(ck.i(permissions));

        return pdfPermission;
    }

    /**
     * Reuses the current SignatureInfo when one exists, so XML loaded here is applied on top of
     * its earlier settings. A positive importXmlInfo result is reported as paramInvalid.
     */
    public int loadXml(String xmlInfo) throws SuperException {
        if (null == xmlInfo || xmlInfo.equals("")) {
            throw ErrorsDiscriptor.paramEmpty.toException();
        }

        if (null == signature) {
            signature = new SignatureInfo();
        }

        if (signature.importXmlInfo(xmlInfo) > 0) {
            log.error("load xml from xmlinfo failed.");
            throw ErrorsDiscriptor.paramInvalid.toException();
        }

        return 0;
    }

    /**
     * A null signature argument starts a fresh SignatureInfo. The seal data is loaded into it, and
     * it becomes both the current signature and the newest list entry, so repeated calls build the
     * list the multi-signature methods use.
     */
    public int addSignature(String seSeal, SignatureInfo signature) throws SuperException {
        if (StringUtils.isEmpty(seSeal)) {
            throw ErrorsDiscriptor.paramEmpty.toException();
        }
        if (null == signature) {
            this.signature = new SignatureInfo();
        } else {
            this.signature = signature;
        }
        if (this.signature.loadSealData(seSeal) > 0) {
            log.error("load xml from xmlinfo failed.");
            throw ErrorsDiscriptor.paramInvalid.toException();
        }

        // Appended without a duplicate check, so adding the same object twice makes the
        // multi-signature loops process it twice.
        signatures.add(this.signature);

        return 0;
    }

    /**
     * Rewrites the document in memory, calling reader.p on every page, then reopens the reader
     * from the rewritten bytes with ownerPassword. It is skipped when the flag is false, when the
     * form already lists signature names (the same d() list getSignatureInfos checks), or when the
     * page count reaches maxPageCount. Failures are only logged, and signing continues with
     * whatever reader the field then holds.
     */
    private void cleanLinkAnnots(boolean cleanLinkAnnotFlag) {
        if (!cleanLinkAnnotFlag) {
            return;
        }
        eu pdfStamper = null;
        java.io.ByteArrayOutputStream outputStream = null;
        try {
            if (CollectionUtils.isNotEmpty(reader.X().d())) {
                return;
            }
            if (reader.g() >= maxPageCount) {
                return;
            }
            outputStream = new java.io.ByteArrayOutputStream();
            pdfStamper = new eu(reader, outputStream);
            // Page indexes run from firstIndex (1) up to and including the page count.
            for (int pageIdx = firstIndex; pageIdx <= reader.g(); pageIdx++) {
                reader.p(pageIdx);
            }
            pdfStamper.d();
            // Cleared once d() has run, so the finally block does not call d() a second time.
            pdfStamper = null;
            reader.V();
            // createStamper later works on this rewritten copy, not on the document first opened.
            reader = new ek(outputStream.toByteArray(), ownerPassword);

        } catch (Exception e) {
            log.error("clearLinkAnnots error:", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e2) {
                    log.error("close stream error:", e2);
                }
            }

            if (pdfStamper != null) {
                try {
                    pdfStamper.d();
                } catch (Exception e) {
                    log.error("close pdf error:", e);
                }
            }
        }

    }

    /**
     * File-to-file variant that opens its own reader without a password. It returns 1 when the
     * form already lists signature names, -1 on any exception and 0 otherwise. The destination
     * file is opened before that check, so it is created even when 1 is returned.
     */
    public int clearLinkAnnots(String srcFile, String desFile) {
        ek reader = null;
        eu stamper = null;
        try {
            reader = new ek(srcFile);
            stamper = new eu(reader, new FileOutputStream(desFile));
            if (CollectionUtils.isNotEmpty(reader.X().d())) {
                return 1;
            }
            for (int pageIdx = firstIndex; pageIdx <= reader.g(); pageIdx++) {
                reader.p(pageIdx);
            }

        } catch (Exception e) {
            log.error("clearLinkAnnots error:", e);
            return -1;
        } finally {

            if (stamper != null) {
                try {
                    stamper.d();
                } catch (Exception e) {
                    log.error("close pdf error:", e);
                }
            }
            if (reader != null) {
                reader.V();
            }
        }
        return 0;
    }

    public void setSignature(SignatureInfo signature) throws SuperException {
        if (signature == null) {
            log.error("signature is null or width is invalid");
            throw ErrorsDiscriptor.paramInvalid.toException();
        }
        this.signature = signature;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to it reach the
     * multi-signature methods; its first element becomes the current signature.
     */
    public void setSignatures(List<SignatureInfo> signatureList) throws SuperException {
        if (CollectionUtils.isEmpty(signatureList)) {
            log.error("signature is null or width is invalid");
            throw ErrorsDiscriptor.paramInvalid.toException();
        }

        signatures = signatureList;
        signature = signatureList.get(0);
        if (signature != null && signature.getSeal() != null) {
            if (signature.getSeal().getSealData() != null && signature.getSeal().getSealData().getPicture() != null) {
                // When d.a is true for the first seal's picture data and the signature has
                // description entries, the picture data is set to a fixed built-in Base64 value.
                if (com.valvotra.tgtext.util.d.a(signature.getSeal().getSealData().getPicture().getData())
                        && CollectionUtils.isNotEmpty(signature.getDescriptionInfoList())) {
                    signature
                        .getSeal()
                        .getSealData()
                        .getPicture()
                        .setData(
                            "iVBORw0KGgoAAAANSUhEUgAAAAUAAAAFCAYAAACNbyblAAAAAXNSR0IArs4c6QAAAA9JREFUGFdjZMACGGkgCAABpAAGvg7NcwAAAABJRU5ErkJggg==");
                }

            }
        }
    }

    /**
     * The keyword finders differ only in which PdfKeywordUtils call and boolean flags they pass.
     * Each reads the current reader, so a successful openPdf must come first.
     */
    public String findKeywordPosition(String keyword) {
        return PdfKeywordUtils.findKeyword(reader, keyword, true);
    }

    public String findKeywordPositions(String keyword) {
        return PdfKeywordUtils.findKeywordWithLocation(reader, keyword, true, true);
    }

    public String findKeywordPositionsInPages(String keyword, String pagesStr) {
        return PdfKeywordUtils.findKeywordOnPages(reader, keyword, pagesStr);
    }

    public String findKeywordPositionsExact(String keyword) {
        return PdfKeywordUtils.findKeyword(reader, keyword, false);
    }

    /**
     * Removes repeated entries from a |-separated list while keeping first-seen order, e.g.
     * a|b|a|c becomes a|b|c. A single entry, or input for which d.a is true, is returned as the
     * same buffer. Lookups use List.contains, so the cost grows with the square of the entry
     * count.
     */
    private StringBuffer dedupePositions(StringBuffer pos) {
        if (com.valvotra.tgtext.util.d.a(pos.toString())) {
            return pos;
        }
        String[] posArray = pos.toString().split("[|]");
        if (posArray.length == 1) {
            return pos;
        }

        StringBuffer result = new StringBuffer();
        List<String> list = Lists.newArrayList();
        for (int idx = 0; idx < posArray.length; idx++) {
            if (!list.contains(posArray[idx])) {
                list.add(posArray[idx]);
                if (result.length() > 0) {
                    result.append("|");
                }
                result.append(posArray[idx]);
            }
        }

        return result;

    }

    public an getPageRect(int page) {
        return reader.d(page);
    }

    /**
     * Single-seal flow: optional link cleaning, a new stamper and appearance, lock and margin from
     * the current SignatureInfo, then signSinglePage. A positive code from signSinglePage is
     * returned as it is; a SuperException passes through, and other exceptions become
     * stamperFailed. preClose runs in every case, including the early return.
     */
    public int sign() throws SuperException {
        if (null == signature) {
            log.error("sign info is null");
            throw ErrorsDiscriptor.paramEmpty.toException();
        }

        int retcode;

        try {
            cleanLinkAnnots(cleanLinkAnnots);
            createStamper();
            appearance = pdfStamper.b();
            appearance.a(lock);
            appearance.b(signature.getMargin());
            sealFieldName = appearance.l();

            if ((retcode = signature.signSinglePage(appearance, pdfStamper)) > 0) {
                return retcode;
            }
        } catch (Exception e) {
            if (e instanceof SuperException) {
                throw (SuperException) e;
            }

            log.error("create sign stramper failed.", e);
            throw ErrorsDiscriptor.stamperFailed.toException();
        } finally {
            preClose();
        }

        return 0;
    }


    /**
     * Runs after layout in each sign method's finally block. It passes the appearance a map giving
     * df.bH a size of (reservedSize() << 1) + 2, e.g. 12002 for the default 6000. Because
     * buildSignatureDict later sizes its buffer with the same reservedSize(), the current
     * SignatureInfo and list must not change in between. Nothing happens when no appearance was
     * created, and any failure becomes stamperFailed.
     */
    private void preClose() throws SuperException {
        if (appearance != null) {
            HashMap<df, Integer> exc = new HashMap<df, Integer>();
            exc.put(df.bH, (reservedSize() << 1) + 2);
            try {
                appearance.a(exc);
            } catch (Exception e) {
                log.error("sap preClose failed .", e);
                throw ErrorsDiscriptor.stamperFailed.toException();
            }
        }
    }

    /**
     * Applies every entry of signatures to one appearance and stamper. Each entry gets the current
     * field name and its 1-based index; a signError code becomes an exception, and any other
     * positive code is returned, with preClose still running. After the loop a reference
     * dictionary from the stamper collects the form fields of all entries. The first entry's seal
     * image, area and page, captured during the first pass, are then passed to that entry's
     * drawSeal.
     */
    public int signMultiple() throws SuperException {
        if (CollectionUtils.isEmpty(signatures)) {
            log.error("sign size is null");
            throw ErrorsDiscriptor.paramEmpty.toException();
        }
        List<FormFieldInfo> pdfFormFieldList = new ArrayList<FormFieldInfo>();
        try {
            cleanLinkAnnots(cleanLinkAnnots);
            createStamper();
            appearance = pdfStamper.b();
            int index = 1;
            // fieldName and sealFieldName start from the same appearance.l() value. Only fieldName
            // advances through appearance.g in the loop, so sealFieldName keeps the first name.
            String fieldName = appearance.l();
            sealFieldName = appearance.l();
            u firstSealImage = null;
            an firstSealArea = null;
            int firstSealPage = 0;

            for (SignatureInfo signature : signatures) {
                appearance.b(signature.getMargin());
                signature.setFieldName(fieldName);
                int retcode;
                if ((retcode = signature.signWithIndex(appearance, pdfStamper, index)) > 0) {
                    if (retcode == ErrorsDiscriptor.signError.code()) {
                        throw ErrorsDiscriptor.signError.toException();
                    }
                    return retcode;
                }
                // Read right after the first entry's own signWithIndex call, before later entries
                // set their own margins on the shared appearance; the values are needed after the
                // loop.
                if (1 == index) {
                    firstSealImage = appearance.s();
                    firstSealArea = appearance.p();
                    firstSealPage = appearance.n();
                }
                pdfFormFieldList.addAll(signature.getTgPdfFormFieldList());

                fieldName = appearance.g(fieldName);

                index++;
            }
            // Created after the loop so it can receive the form fields gathered from every entry
            // before appearance.a(refSig) is called.
            cw refSig = pdfStamper.f().M();
            signatures.get(0).attachFormFields(refSig, pdfStamper, pdfFormFieldList);
            appearance.a(refSig);

            appearance.a(firstSealArea, firstSealPage, sealFieldName);

            // The policy here is the first entry's getSignType, whereas signMultiNamed always
            // draws with the Single policy.
            signatures.get(0).drawSeal(appearance, firstSealPage, firstSealArea, firstSealImage, signatures.get(0).getSignType());
            appearance.a(lock);

        } catch (Exception e) {
            if (e instanceof com.valvotra.tgtext.text.exceptions.a) {
                throw ErrorsDiscriptor.pdfPasswordError.toException();
            }

            if (e instanceof SuperException) {
                throw (SuperException) e;
            }

            log.error("create sign stramper failed.", e);
            throw ErrorsDiscriptor.stamperFailed.toException();
        } finally {
            preClose();
        }

        return 0;
    }

    /**
     * Like sign(), but the current SignatureInfo lays out through signWithFields, and exceptions.a
     * becomes pdfPasswordError instead of stamperFailed.
     */
    public int signSingleDeferred() throws SuperException {
        if (null == signature) {
            log.error("sign info is null");
            throw ErrorsDiscriptor.paramEmpty.toException();
        }

        int retcode;

        try {
            cleanLinkAnnots(cleanLinkAnnots);
            createStamper();

            appearance = pdfStamper.b();
            appearance.a(lock);
            appearance.b(signature.getMargin());
            sealFieldName = appearance.l();
            if ((retcode = signature.signWithFields(appearance, pdfStamper)) > 0) {
                return retcode;
            }
        } catch (Exception e) {
            if (e instanceof com.valvotra.tgtext.text.exceptions.a) {
                throw ErrorsDiscriptor.pdfPasswordError.toException();
            }
            if (e instanceof SuperException) {
                throw (SuperException) e;
            }

            log.error("create sign stramper failed.", e);
            e.printStackTrace();
            throw ErrorsDiscriptor.stamperFailed.toException();
        } finally {
            preClose();
        }

        return 0;
    }

    /**
     * Signs into an existing field named signatureName through signNamedField. Link cleaning is
     * not run here, and the lock flag is applied only after signNamedField succeeds. A missing
     * SignatureInfo is reported as signatureDomainNotFound rather than paramEmpty.
     */
    public int signNamed(String signatureName) throws SuperException {
        if (null == signature) {
            log.error("sign info is null");
            throw ErrorMetas.signatureDomainNotFound.toException();
        }

        int retcode;

        try {
            createStamper();

            appearance = pdfStamper.b();
            if ((retcode = signature.signNamedField(appearance, pdfStamper, signatureName)) > 0) {
                return retcode;
            }
            appearance.a(lock);
        } catch (Exception e) {
            if (e instanceof com.valvotra.tgtext.text.exceptions.a) {
                throw ErrorsDiscriptor.pdfPasswordError.toException();
            }

            if (e instanceof SuperException) {
                throw (SuperException) e;
            }

            log.error("create sign stramper failed.", e);
            throw ErrorsDiscriptor.stamperFailed.toException();
        } finally {
            preClose();
        }

        return 0;
    }

    /**
     * Builds the stamper over the current reader. The caller's outputStream wins when set;
     * otherwise a fresh signedBuffer replaces any earlier one. The last argument is the negation
     * of reader.y(), while signToStream and signMultiToStream always pass true.
     */
    private void createStamper() throws Exception {
        if (this.outputStream != null) {
            pdfStamper = eu.a(reader, this.outputStream, '\0', null, !reader.y());
            return;
        }
        // The commons-io buffer ignores close, so this only drops the old instance; its contents
        // are no longer reachable once the field is reassigned.
        if (signedBuffer != null) {
            signedBuffer.close();
        }

        signedBuffer = new ByteArrayOutputStream();
        pdfStamper = eu.a(reader, signedBuffer, '\0', null, !reader.y());
    }

    /**
     * Signs into existing fields: entry i of signatures goes into element i of fieldNames. Both
     * lists must be non-empty and of equal size, or paramEmpty or signatureDomainCountMismatch is
     * thrown. All entries share one reference dictionary created before the loop. After
     * appearance.h receives the first field name, the first entry's seal is drawn with the Single
     * policy.
     */
    public int signMultiNamed(List<String> fieldNames) throws SuperException {
        if (CollectionUtils.isEmpty(signatures) || CollectionUtils.isEmpty(fieldNames)) {
            log.error("sign size is null");
            throw ErrorsDiscriptor.paramEmpty.toException();
        }
        if (signatures.size() != fieldNames.size()) {
            log.error("sign count unmatch");
            throw ErrorMetas.signatureDomainCountMismatch.toException();
        }

        int retcode = 0;
        try {
            createStamper();

            appearance = pdfStamper.b();
            int index = 1;
            cw refSig = pdfStamper.f().M();
            u firstSealImage = null;
            an firstSealArea = null;
            int firstSealPage = 0;
            for (SignatureInfo signature : signatures) {
                appearance.b(signature.getMargin());
                signature.setFieldName(fieldNames.get(index - 1));
                if ((retcode = signature.signExistingField(appearance, pdfStamper, index, refSig)) > 0) {
                    if (retcode == ErrorsDiscriptor.signError.code()) {
                        throw ErrorsDiscriptor.signError.toException();
                    }
                    return retcode;
                }
                if (index == 1) {
                    firstSealImage = appearance.s();
                    firstSealArea = appearance.p();
                    firstSealPage = appearance.n();
                }

                index++;
            }

            appearance.a(refSig);
            appearance.h(fieldNames.get(0));
            signatures.get(0).drawSeal(appearance, firstSealPage, firstSealArea, firstSealImage, SignPolicy.Single.val());
        } catch (Exception e) {
            if (e instanceof com.valvotra.tgtext.text.exceptions.a) {
                throw ErrorsDiscriptor.pdfPasswordError.toException();
            }
            if (e instanceof SuperException) {
                throw (SuperException) e;
            }

            log.error("create sign stramper failed.", e);
            throw ErrorsDiscriptor.stamperFailed.toException();
        } finally {
            preClose();
        }

        // Holds the last signExistingField result, which is zero or negative, since positive codes
        // return from inside the loop.
        return retcode;
    }

    /**
     * Defaults the digest to SHA-256, which takes the non-SHA-1 branch in signToStream.
     */
    public int signToFile(String despath) throws SuperException {
        return signToFile(despath, "SHA-256");
    }

    /**
     * Opens despath for writing and closes it after signToStream, also on failure; a path that
     * cannot be opened becomes fileSaveFailed.
     */
    public int signToFile(String despath, String digestAlg) throws SuperException {
        OutputStream os = null;
        try {
            os = new FileOutputStream(despath);
            return signToStream(os, digestAlg);
        } catch (FileNotFoundException e) {
            log.warn("CreateSignTempStamper save file error :{}", e);
            throw ErrorMetas.fileSaveFailed.toException();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    log.warn("close stream failed when createMulSignTempStamper:{}", e);
                }
            }
        }
    }

    /**
     * One-pass signing. The current SignatureInfo lays out through signWithFields, then
     * MakeSignature.a receives the appearance, an l instance chosen by digestAlg and
     * reservedSize(). createStamper is not used, so signedBuffer and the outputStream field are
     * untouched, and the result goes only to os. preClose runs only on the failure path here.
     */
    public int signToStream(OutputStream os, String digestAlg) throws SuperException {
        if (null == signature) {
            log.error("sign info is null");
            throw ErrorsDiscriptor.paramEmpty.toException();
        }
        try {
            cleanLinkAnnots(cleanLinkAnnots);
            pdfStamper = eu.a(reader, os, '\0', null, true);
            appearance = pdfStamper.b();

            appearance.b(signature.getMargin());
            sealFieldName = appearance.l();
            int retcode;

            if ((retcode = signature.signWithFields(appearance, pdfStamper)) > 0) {
                return retcode;
            }

            p external;
            // Only the exact string SHA-1 selects the df.r/df.o pair. Null, empty, other spellings
            // such as sha1, and every other algorithm take df.r with df.l.
            if (!com.valvotra.tgtext.util.d.a(digestAlg) && digestAlg.equals("SHA-1")) {
                external = new com.valvotra.tgtext.text.pdf.security.l(df.r, df.o);
            } else {
                external = new com.valvotra.tgtext.text.pdf.security.l(df.r, df.l);
            }
            appearance.a(lock);
            MakeSignature.a(appearance, external, reservedSize());
        } catch (Exception e) {
            preClose();
            if (e instanceof SuperException) {
                throw (SuperException) e;
            }

            log.error("create sign stramper failed.", e);
            throw ErrorsDiscriptor.stamperFailed.toException();
        }

        return 0;
    }

    public int signMultiToFile(String despath, String digestAlg) throws SuperException {
        OutputStream os = null;
        try {
            os = new FileOutputStream(despath);
            return signMultiToStream(os, digestAlg);
        } catch (FileNotFoundException e) {
            log.warn("createMulSignTempStamper save file error :{}", e);
            throw ErrorMetas.fileSaveFailed.toException();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    log.warn("close stream failed when createMulSignTempStamper:{}", e);
                }
            }
        }
    }

    /**
     * Multi-signature form of signToStream: the same loop as signMultiple, followed by
     * MakeSignature.a writing to os.
     */
    public int signMultiToStream(OutputStream os, String digestAlg) throws SuperException {
        if (CollectionUtils.isEmpty(signatures)) {
            log.error("sign info is null");
            throw ErrorsDiscriptor.paramEmpty.toException();
        }
        List<FormFieldInfo> pdfFormFieldList = new ArrayList<FormFieldInfo>();
        try {
            cleanLinkAnnots(cleanLinkAnnots);
            pdfStamper = eu.a(reader, os, '\0', null, true);
            appearance = pdfStamper.b();
            sealFieldName = appearance.l();

            int index = 1;
            u firstSealImage = null;
            an firstSealArea = null;
            int firstSealPage = 0;
            String fieldName = appearance.l();

            for (SignatureInfo signature : signatures) {
                appearance.b(signature.getMargin());
                signature.setFieldName(fieldName);
                int retcode;

                if ((retcode = signature.signWithIndex(appearance, pdfStamper, index)) > 0) {
                    if (retcode == ErrorsDiscriptor.signError.code()) {
                        throw ErrorsDiscriptor.signError.toException();
                    }
                    return retcode;
                }

                pdfFormFieldList.addAll(signature.getTgPdfFormFieldList());

                if (index == 1) {
                    firstSealImage = appearance.s();
                    firstSealArea = appearance.p();
                    firstSealPage = appearance.n();
                }
                fieldName = appearance.g(fieldName);
                index++;

            }
            cw refSig = pdfStamper.f().M();
            signatures.get(0).attachFormFields(refSig, pdfStamper, pdfFormFieldList);
            appearance.a(refSig);

            appearance.a(firstSealArea, firstSealPage, sealFieldName);

            signatures.get(0).drawSeal(appearance, firstSealPage, firstSealArea, firstSealImage, signatures.get(0).getSignType());

            df subFilter = signatures.get(0).getSubFilter();
            df filter = signatures.get(0).getFilter();
            p external;
            // Order of choice: an exact SHA-1 request first, then the first entry's own filter and
            // subFilter when both are non-null, otherwise df.r with df.l.
            if (!com.valvotra.tgtext.util.d.a(digestAlg) && digestAlg.equals("SHA-1")) {
                external = new com.valvotra.tgtext.text.pdf.security.l(df.r, df.o);
            } else if (subFilter != null && filter != null) {
                external = new com.valvotra.tgtext.text.pdf.security.l(filter, subFilter);
            } else {
                external = new com.valvotra.tgtext.text.pdf.security.l(df.r, df.l);
            }
            appearance.a(lock);
            MakeSignature.a(appearance, external, reservedSize());
        } catch (Exception e) {
            preClose();
            if (e instanceof SuperException) {
                throw (SuperException) e;
            }

            log.error("create sign stramper failed.", e);
            throw ErrorsDiscriptor.stamperFailed.toException();
        }

        return 0;
    }

    /**
     * The public overloads differ only in timestamp arguments. All keep mergePDF false, so the
     * current SignatureInfo records the signed result and hash.
     */
    public int mergeSignature(String signResultB64, String hashB64) throws SuperException {
        return mergeSignature(signResultB64, hashB64, false, null);
    }

    public int mergeSignature(String signResultB64, String hashB64, String timestampUrl) throws SuperException {
        return mergeSignature(signResultB64, hashB64, false, timestampUrl);
    }

    public int mergeSignature(String signResultB64, String hashB64, String timestampUrl, List<String> bkTimestampUrls) throws SuperException {
        return mergeSignature(signResultB64, hashB64, false, timestampUrl, bkTimestampUrls);
    }

    private int mergeSignature(String signResultB64, String hashB64, boolean mergePDF, String timestampUrl) throws SuperException {
        return mergeSignature(signResultB64, hashB64, mergePDF, timestampUrl, null);
    }

    /**
     * Completes a deferred signature: the value decoded by b.a, timestamped if requested, is
     * padded into a dictionary and given to appearance.b. It needs the appearance from an earlier
     * sign call on this instance; without one, the resulting exception becomes mergeFailed. The
     * reader goes to V() in every outcome, so the instance must reopen a document before further
     * use.
     */
    private int mergeSignature(String signResultB64, String hashB64, boolean mergePDF, String timestampUrl,
            List<String> bkTimestampUrls) throws SuperException {
        try {
            byte[] sign = com.valvotra.tgtext.util.b.a(signResultB64);
            if (null != timestampUrl) {
                // A null timestampUrl skips the request entirely; when every authority fails, the
                // signature is used without a timestamp.
                sign = addTimestampToSignature(sign, timestampUrl, bkTimestampUrls);
            }
            cf dict = buildSignatureDict(sign);
            appearance.b(dict);

            // mergeSignaturesFromXml passes true, which leaves the SignatureInfo's result and hash
            // untouched.
            if (!mergePDF) {
                signature.setSignResult(signResultB64);
                signature.setHash(hashB64);
            }
        } catch (Exception e) {
            log.warn("merge signature or add timestamp failed.", e);
            if (e instanceof SuperException) {
                throw (SuperException) e;
            }
            throw ErrorsDiscriptor.mergeFailed.toException(e);
        } finally {
            if (reader != null) {
                reader.V();
            }
        }

        return 0;
    }

    /**
     * Same as the private merge without any timestamp, but with mergePDF chosen by the caller.
     */
    public int mergeSignature(String signResultB64, String hashB64, boolean mergePDF) throws SuperException {
        try {
            byte[] sign = com.valvotra.tgtext.util.b.a(signResultB64);
            cf dict = buildSignatureDict(sign);
            appearance.b(dict);

            if (!mergePDF) {
                signature.setSignResult(signResultB64);
                signature.setHash(hashB64);
            }
        } catch (Exception e) {
            log.warn("merge signature or add timestamp failed.", e);
            if (e instanceof SuperException) {
                throw (SuperException) e;
            }
            throw ErrorsDiscriptor.mergeFailed.toException(e);
        } finally {
            if (reader != null) {
                reader.V();
            }
        }
        return 0;
    }

    /**
     * Adds a timestamp to the first signer of the CMS structure. The authority is chosen from the
     * signer's issuer by chooseTimestampUrl, and the token is requested over the signer's
     * signature bytes. The signer's unsigned attributes are then replaced by the table holding it.
     * The rebuilt store holds only that one signer. If no token is obtained, the structure is
     * re-encoded unchanged.
     */
    private byte[] addTimestampToSignature(byte[] sign, String timestampUrl, List<String> bkTimestampUrls) throws TSPException,
            CMSException, IOException, SuperException {
        CMSSignedData sd = new CMSSignedData(sign);
        SignerInformationStore signers = sd.getSignerInfos();

        SignerInformation signer = signers.getSigners().iterator().next();
        String issuer = signer.getSID().getIssuer().toString();

        timestampUrl = chooseTimestampUrl(issuer, timestampUrl, bkTimestampUrls);
        byte[] signatureBytes = signer.getSignature();
        ASN1EncodableVector aev = requestTimestampAttributes(signatureBytes, timestampUrl, bkTimestampUrls);
        if (aev != null) {
            AttributeTable at = new AttributeTable(aev);

            // c.a receives the certificates, the signer id and the timestamp table before the
            // signer is rebuilt; any exception it throws aborts the merge.
            com.valvotra.tgtext.util.c.a(sd.getCertificates(), signer.getSID(), com.valvotra.tgtext.util.c.a(at));

            signer = SignerInformation.replaceUnsignedAttributes(signer, at);
            List<SignerInformation> signerInfos = new ArrayList<SignerInformation>();
            signerInfos.add(signer);

            SignerInformationStore replacementSigners = new SignerInformationStore(signerInfos);

            sd = CMSSignedData.replaceSigners(sd, replacementSigners);
        }

        return sd.getEncoded();
    }

    /**
     * Copies the signature into a zero-filled buffer of exactly reservedSize() bytes so it fills
     * the space preClose reserved. For example, a 3000-byte value becomes 3000 bytes followed by
     * 3000 zeros with the default 6000. A value longer than reservedSize() makes arraycopy throw
     * IndexOutOfBoundsException, which the callers report as mergeFailed.
     */
    private cf buildSignatureDict(byte[] sign) {
        byte[] ext = new byte[reservedSize()];
        System.arraycopy(sign, 0, ext, 0, sign.length);


        ex str = new ex(ext);
        str = str.a(true);

        cf dict = new cf();
        dict.b(df.bH, str);

        return dict;
    }

    // bkTimestampUrls holds pairs of (CA name, timestamp url)
    private String chooseTimestampUrl(String issuer, String timestampUrl, List<String> bkTimestampUrls) {
        // With no backup list, the primary url is used as given.
        if (bkTimestampUrls == null || bkTimestampUrls.size() == 0) {
            return timestampUrl;
        }

        // When the issuer matches neither fixed marker, select stays the lower-case literal null.
        // Compared against upper-cased CA names it can never match, so the primary url is kept.
        String select = "null";
        if (issuer.toUpperCase().contains("ZJCA")) {
            select = "ZJCA";
        } else if (issuer.toUpperCase().contains("CFCA")) {
            select = "CFCA";
        }

        String res = timestampUrl;

        int len = bkTimestampUrls.size();
        // Walks the list as name/url pairs: idx 1 tests element 0 and may return element 1, and
        // idx 3 tests element 2 and may return element 3. A trailing unpaired name is never
        // tested.
        for (int idx = 1; idx < len; idx += 2) {
            if (bkTimestampUrls.get(idx - 1).toUpperCase().contains(select)) {
                res = bkTimestampUrls.get(idx);
                // On a match, the caller's backup list is rewritten in place to hold only the
                // original primary url, so requestTimestampAttributes falls back to the primary if
                // the chosen url fails. The list must therefore be mutable; a fixed-size list
                // throws UnsupportedOperationException here.
                bkTimestampUrls.clear();
                bkTimestampUrls.add(timestampUrl);
                break;
            }
        }

        return res;
    }

    /**
     * Tries the primary url, then each backup in list order, and returns the first non-null
     * attribute vector. It returns null only when every attempt fails, or when there are no
     * backups and the primary fails.
     */
    private ASN1EncodableVector requestTimestampAttributes(byte[] signatureBytes, String timestampUrl,
            List<String> bkTimestampUrls) {
        ASN1EncodableVector aev = fetchTimestampToken(signatureBytes, timestampUrl);
        if (aev == null) {
            // only the address part is logged; the entry may carry credentials
            log.warn("get time stamp failed. tsaUrl:{}", StringUtils.substringBefore(timestampUrl, ","));

            if (bkTimestampUrls != null && !bkTimestampUrls.isEmpty()) {
                for (String url : bkTimestampUrls) {
                    aev = fetchTimestampToken(signatureBytes, url);
                    if (aev == null) {
                        log.warn("get time stamp failed. bktsaUrl:{}", StringUtils.substringBefore(url, ","));
                        continue;
                    }

                    return aev;
                }
            }
        }

        return aev;
    }

    // timestampUrl may be "url,digestAlg" or "url,digestAlg,user,password"
    private ASN1EncodableVector fetchTimestampToken(byte[] signatureBytes, String timestampUrl) {
        // Parses one entry and requests a token over the digest of signatureBytes. Any failure,
        // such as a bad algorithm name or an unreachable authority, is logged and gives null, so
        // the caller can try the next entry.
        try {
            String digestAlg = TimestampDigestAlgorithms.SHA1.getDigest();
            String url = timestampUrl;
            String userName = "";
            String userPasswd = "";
            // Without a comma, the whole string is the url and the SHA1 digest name from
            // TimestampDigestAlgorithms is used. For example, u,SHA-256,n,p gives url u, algorithm
            // SHA-256, user n and password p.
            if (timestampUrl.indexOf(",") >= 0) {
                String[] urlArray = timestampUrl.split(",");
                if (urlArray.length >= 2) {
                    url = urlArray[0];
                    digestAlg = urlArray[1];
                    // Only exactly four parts supply credentials; three, or five or more, leave
                    // them empty.
                    if (urlArray.length == 4) {
                        userName = urlArray[2];
                        userPasswd = urlArray[3];
                    }
                }
            }
            // The same name goes to MessageDigest and to the token request, so it must be an
            // algorithm the JCA providers recognise.
            MessageDigest md = MessageDigest.getInstance(digestAlg);
            md.update(signatureBytes);
            byte tsImprint[] = md.digest();
            ag tsc;

            // Credentials from the entry take precedence, and only entries without a user name go
            // through the configured proxy.
            if (!com.valvotra.tgtext.util.d.a(userName)) {
                tsc = new ah(url, userName, userPasswd, timeout);
            } else {
                tsc = new ah(url, proxyIp, proxyPort, proxyUsername, proxyPassword, timeout);
            }
            // Well-known object identifier of the timeStampToken unsigned attribute; the token is
            // wrapped as a single-valued attribute under it.
            final String ID_TIME_STAMP_TOKEN = "1.2.840.113549.1.9.16.2.14";
            byte[] tsToken = tsc.a(tsImprint, digestAlg);
            ASN1InputStream tempstream = new ASN1InputStream(new ByteArrayInputStream(tsToken));
            ASN1EncodableVector unauthAttributes = new ASN1EncodableVector();
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1ObjectIdentifier(ID_TIME_STAMP_TOKEN));
            // The token must decode to one ASN.1 sequence; anything else fails the cast and the
            // method returns null.
            ASN1Sequence seq = (ASN1Sequence) tempstream.readObject();
            v.add(new DERSet(seq));
            unauthAttributes.add(new DERSequence(v));
            return unauthAttributes;
        } catch (Exception e) {
            log.warn("get timestamp failed.", e);
            return null;
        }
    }

    /**
     * Encodes the bytes of signedBuffer with b.a, then calls d() on the stamper; the bytes are
     * captured before d() runs. It relies on pdfStamper still being the one createStamper made
     * with this buffer. It returns an empty string when no buffer exists or on any failure.
     */
    public String getSignedPdfBase64() {
        if (null == signedBuffer) {
            return "";
        }

        try {
            String content = com.valvotra.tgtext.util.b.a(signedBuffer.toByteArray());
            pdfStamper.d();
            signedBuffer.close();

            return content;
        } catch (Exception e) {
            log.error("get signed pdf output failed.", e);
        }

        return "";
    }

    /**
     * Returns null when no buffer exists; if d() or close fails, the bytes already read are still
     * returned.
     */
    public byte[] getSignedPdfBytes() {
        if (null == signedBuffer) {
            return null;
        }

        byte[] content = null;
        try {
            content = signedBuffer.toByteArray();
            pdfStamper.d();
            signedBuffer.close();

            return content;
        } catch (Exception e) {
            log.error("get signed pdf output failed.", e);
        }

        return content;
    }

    /**
     * Returns an empty string when there is no current SignatureInfo or it has no certificate.
     */
    public String getSignerName() {
        X509Certificate cert = null != signature ? signature.getCertificate() : null;
        if (null != cert) {
            return signature.getCommonName(cert);
        }

        return "";
    }

    /**
     * Reads the stream from appearance.h() to the end and returns it through b.a; updateRangeHash
     * digests the same stream. The result is empty when no sign call has created an appearance, or
     * on failure.
     */
    public String getSignedPdfContent() {
        if (null == appearance) {
            return "";
        }

        try {
            InputStream is = appearance.h();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while (-1 != (len = is.read(buf, 0, buf.length))) {
                out.write(buf, 0, len);
            }
            is.close();

            String content = com.valvotra.tgtext.util.b.a(out.toByteArray());
            out.close();

            return content;
        } catch (Exception e) {
            log.error("get signed pdf file content failed.", e);
        }

        return "";
    }

    /**
     * Unlike the other getters, this does not check the appearance, and the caller owns the
     * returned stream and must close it.
     */
    public InputStream getSignedPdfStream()
            throws IOException {
        return appearance.h();
    }

    /**
     * Returns null when no appearance exists or reading fails; both streams are closed in every
     * case.
     */
    public byte[] getSignedPdfData() {
        if (null == appearance) {
            return null;
        }
        InputStream is = null;
        ByteArrayOutputStream out = null;
        try {

            is = appearance.h();
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while (-1 != (len = is.read(buf, 0, buf.length))) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            log.error("get signed pdf file content failed.", e);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                log.error("close stream failed when get signed pdf file content.", e);
            }
        }
    }

    /**
     * These overloads fill in null for the timestamp url, field name, backup urls and password as
     * needed, ending in mergeSignatureIntoStream with srcStream null.
     */
    public int mergeSignatureIntoPdf(String signdata, String srcpath, String despath) throws SuperException {
        return mergeSignatureIntoPdf(signdata, srcpath, despath, null, null);
    }

    public int mergeSignatureIntoPdf(String signdata, String srcpath, String despath, String timestampUrl, String fieldName)
            throws SuperException {
        return mergeSignatureIntoPdf(signdata, srcpath, despath, timestampUrl, fieldName, null);
    }

    public int mergeSignatureIntoPdf(String signdata, String srcpath, String despath, String timestampUrl, String fieldName,
            List<String> bkTimestampUrls) throws SuperException {
        return mergeSignatureIntoPdf(signdata, srcpath, null, despath, timestampUrl, fieldName, bkTimestampUrls);
    }

    /**
     * Opens despath for writing, merges from srcpath and closes the file in every outcome; a path
     * that cannot be opened becomes fileSaveFailed.
     */
    public int mergeSignatureIntoPdf(String signdata, String srcpath, String filePasswd, String despath, String timestampUrl,
            String fieldName, List<String> bkTimestampUrls) throws SuperException {

        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(despath);
            return mergeSignatureIntoStream(signdata, srcpath, null, filePasswd, outputStream, timestampUrl, fieldName,
                    bkTimestampUrls);
        } catch (FileNotFoundException e) {
            log.warn("mergeSignatureIntoTempPDF save file error :{}", e);
            throw ErrorMetas.fileSaveFailed.toException();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    log.warn("close stream failed :{}", e);
                }
            }
        }
    }

    /**
     * Injects a signature value computed elsewhere into a document read on its own. The value is
     * optionally timestamped, the document is read from srcpath when that is non-empty and from
     * srcStream otherwise, and MakeSignature.a writes the result to os through
     * PrecomputedSignature. The instance's reader, appearance and signature are not used. Every
     * failure becomes mergeFailed, and the local reader goes to V() afterwards.
     */
    public int mergeSignatureIntoStream(String signdata, String srcpath, InputStream srcStream, String filePasswd, OutputStream os,
            String timestampUrl, String fieldName, List<String> bkTimestampUrls) throws SuperException {

        ek reader = null;
        try {
            byte[] sign = com.valvotra.tgtext.util.b.a(signdata);
            // Unlike mergeSignature, the url is not rechosen by issuer here; the primary and then
            // the backups are tried in the given order.
            if (null != timestampUrl) {
                CMSSignedData sd = new CMSSignedData(sign);
                SignerInformationStore signers = sd.getSignerInfos();

                SignerInformation signer = signers.getSigners().iterator().next();
                byte[] signatureBytes = signer.getSignature();
                ASN1EncodableVector aev = requestTimestampAttributes(signatureBytes, timestampUrl, bkTimestampUrls);
                if (aev != null) {
                    AttributeTable at = new AttributeTable(aev);
                    signer = SignerInformation.replaceUnsignedAttributes(signer, at);
                    List<SignerInformation> signerInfos = new ArrayList<SignerInformation>();
                    signerInfos.add(signer);

                    SignerInformationStore replacementSigners = new SignerInformationStore(signerInfos);

                    sd = CMSSignedData.replaceSigners(sd, replacementSigners);
                    sign = sd.getEncoded();
                }
            }

            // An empty filePasswd opens without a password; a non-empty one is converted with the
            // platform default charset.
            if (StringUtils.isNotEmpty(srcpath)) {
                if (StringUtils.isNotEmpty(filePasswd)) {
                    reader = new ek(srcpath, filePasswd.getBytes());
                } else {
                    reader = new ek(srcpath);
                }
            } else {
                if (StringUtils.isNotEmpty(filePasswd)) {
                    reader = new ek(srcStream, filePasswd.getBytes());
                } else {
                    reader = new ek(srcStream);
                }
            }

            p external = new PrecomputedSignature(sign);

            // Without a field name, the signature goes into the field named Signature1.
            if (fieldName == null) {
                MakeSignature.a(reader, "Signature1", os, external);
            } else {
                MakeSignature.a(reader, fieldName, os, external);
            }
        } catch (Exception e) {
            log.error("merge failed.", e);
            throw ErrorsDiscriptor.mergeFailed.toException(e);
        } finally {
            try {
                if (reader != null) {
                    reader.V();
                }
            } catch (Exception e) {
                log.error("close failed.", e);
            }

        }

        return 0;
    }

    /**
     * Returns the signature bytes decoded by b.a, with a timestamp added to the first signer when
     * timestampUrl is non-null and an authority answers. Otherwise the decoded bytes come back
     * unchanged. Errors other than failed timestamp requests propagate to the caller.
     */
    public byte[] addTimestamp(String signdata, String timestampUrl, List<String> bkTimestampUrls) throws Exception {
        byte[] sign = com.valvotra.tgtext.util.b.a(signdata);
        if (null == timestampUrl) {
            return sign;
        }

        CMSSignedData sd = new CMSSignedData(sign);
        SignerInformationStore signers = sd.getSignerInfos();

        SignerInformation signer = signers.getSigners().iterator().next();
        byte[] signatureBytes = signer.getSignature();
        ASN1EncodableVector aev = requestTimestampAttributes(signatureBytes, timestampUrl, bkTimestampUrls);
        if (aev == null) {
            return sign;
        }

        AttributeTable at = new AttributeTable(aev);
        signer = SignerInformation.replaceUnsignedAttributes(signer, at);
        List<SignerInformation> signerInfos = new ArrayList<SignerInformation>();
        signerInfos.add(signer);

        SignerInformationStore replacementSigners = new SignerInformationStore(signerInfos);

        sd = CMSSignedData.replaceSigners(sd, replacementSigners);
        return sd.getEncoded();
    }

    /**
     * Timestamps a signature and injects it into the named field of srcpath, writing despath.
     * Unlike mergeSignatureIntoStream, exceptions are rethrown as they are, and the source is
     * opened without a password.
     */
    public int mergeSignatureIntoFile(String signature, String field, String srcpath, String despath, String timestampUrl,
            List<String> bkTimestampUrls) throws Exception {
        ek reader = null;
        FileOutputStream os = null;
        try {
            reader = new ek(srcpath);

            os = new FileOutputStream(despath);
            byte[] signResult = addTimestamp(signature, timestampUrl, bkTimestampUrls);
            p external = new PrecomputedSignature(signResult);
            MakeSignature.a(reader, field, os, external);
        } catch (Exception e) {
            log.error("merge signature to pdf failed.", e);
            throw e;
        } finally {
            try {
                if (null != reader) {
                    reader.V();
                }

                if (null != os) {
                    os.close();
                }
            } catch (Exception e) {
                log.error("close pdf failed.", e);
                throw e;
            }
        }

        return 0;
    }

    /**
     * Digests the stream that getSignedPdfContent reads, using SHA-1, and stores the b.a encoding
     * of the digest as the current SignatureInfo's hash.
     */
    private void updateRangeHash() throws IOException {
        InputStream is = appearance.h();

        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = 0;

        while (-1 != (len = is.read(buf, 0, buf.length))) {
            out.write(buf, 0, len);
        }

        is.close();

        String hash64 = sha1Base64(out.toByteArray());
        signature.setHash(hash64);
        out.close();
    }

    /**
     * JCA algorithm names are case-insensitive, so sha1 resolves to SHA-1; returns null when the
     * digest cannot be created.
     */
    private String sha1Base64(byte[] dataBytes) {
        byte[] result = null;

        try {
            MessageDigest md = MessageDigest.getInstance("sha1");
            md.update(dataBytes);

            result = md.digest();
        } catch (Exception e) {
            log.error("digest failed.", e);
            return null;
        }

        return com.valvotra.tgtext.util.b.a(result);
    }

    /**
     * True when str contains any character from U+4E00 to U+9FA5; the pattern is compiled on every
     * call.
     */
    private static boolean containsChinese(String str) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    // Chinese characters count as two width units
    private static int countCharWidth(String textContent) {
        // For example, two Latin letters followed by one character in that range give 1 + 1 + 2 =
        // 4.
        int length = 0;
        for (int idx = 0; idx < textContent.length(); idx++) {
            String str = textContent.substring(idx, idx + 1);
            if (containsChinese(str)) {
                length += 2;
            } else {
                length += 1;
            }
        }

        return length;
    }

    /**
     * Input for which d.a is true returns an empty string. Otherwise the text is measured with the
     * chosen font and drawn centred on an image 10 pixels wider than that width and one line high.
     * The colour is the requested one, or black when color is null, with LCD anti-aliasing. The
     * PNG bytes are returned through b.a; drawing or encoding failures are logged and give an
     * empty string.
     */
    public static String renderTextImage(String textContent, int fontType, float sizePts, com.valvotra.tgtext.text.e color) {
        if (com.valvotra.tgtext.util.d.a(textContent)) {
            return "";
        }

        int red = 0;
        int green = 0;
        int blue = 0;
        if (color != null) {
            red = color.b();
            green = color.c();
            blue = color.d();
        }

        // Scratch image used only to obtain font metrics; the real image is created after
        // measuring.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics tempGraphics = image.createGraphics();
        // The point size rounds half up, e.g. 10.5 becomes 11.
        int fontSize = (int) (sizePts + 0.5);
        Font font;

        // fontType 0, 1 and 2 select named families and every other value a default family; all
        // are bold except type 2. Under Java AWT, a family the host lacks falls back to the
        // logical default font.
        switch (fontType) {
            case 0:
                font = new Font("仿宋", Font.BOLD, fontSize);
                break;
            case 1:
                font = new Font("黑体", Font.BOLD, fontSize);
                break;
            case 2:
                font = new Font("微软雅黑", Font.PLAIN, fontSize);
                break;
            default:
                font = new Font("宋体", Font.BOLD, fontSize);
                break;
        }

        int text_width = tempGraphics.getFontMetrics(font).stringWidth(textContent);
        int text_height = tempGraphics.getFontMetrics(font).getHeight();

        int imgWidth = text_width;
        int imgHeight = text_height;
        int textLen = countCharWidth(textContent);

        // Average pixel width per width unit, in whole pixels: e.g. 90 pixels over 4 units gives
        // 22. textLen is at least 1 because empty text returned earlier.
        int charLen = (int) Math.floor(text_width / textLen);
        tempGraphics.dispose();

        String tmpString = textContent;
        int textIndex = 0;
        int lineLen = 0;
        int line = 1;

        StringBuilder sb = new StringBuilder(textContent);

        // Adds each character's estimated width to the running line length and inserts a newline
        // when it passes imgWidth, then re-checks the same character. Because charLen is rounded
        // down from the measured total, the estimate over the whole string is at most text_width,
        // e.g. 22 * 4 = 88 against 90.
        for (int idx = 0; idx < tmpString.length(); idx++) {
            String str = tmpString.substring(idx, idx + 1);
            if (containsChinese(str)) {
                lineLen += 2 * charLen;
            } else {
                lineLen += charLen;
            }

            if (lineLen > imgWidth) {
                sb = sb.insert(textIndex, "\n");
                lineLen = 0;

                line++;
                idx--;
            }
            textIndex++;
        }

        textContent = sb.toString();
        // text_height * line + 1 is capped at imgHeight, which equals text_height, so the image is
        // exactly one line of text high.
        float height = text_height * line + 1;
        height = height > imgHeight ? imgHeight : height;

        // imgWidth was set to text_width, so either branch gives the measured text width plus 10
        // pixels.
        if (text_width < imgWidth) {
            image = new BufferedImage((int) Math.ceil(text_width + 10), (int) Math.ceil(height), BufferedImage.TYPE_INT_ARGB);
        } else {
            image = new BufferedImage((int) Math.ceil(imgWidth + 10), (int) Math.ceil(height), BufferedImage.TYPE_INT_ARGB);
        }

        Graphics2D graphics = image.createGraphics();

        try {
            graphics.setFont(font);
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

            // Three stops of the same colour make the gradient a solid fill.
            float[] fractions = {0, 0.3f, 1};
            Color[] colors = {new Color(red, green, blue), new Color(red, green, blue), new Color(red, green, blue)};
            graphics.setPaint(new LinearGradientPaint(0, 0, image.getWidth(), image.getHeight(), fractions, colors));

            // The horizontal offset (width - text_width) / 2 comes to 5 pixels. The baseline sits
            // half the leftover height below the top plus one font size.
            graphics.drawString(textContent, (image.getWidth() - text_width) / 2,
                (image.getHeight() - font.getSize()) / 2 + font.getSize());
            graphics.dispose();

            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            String imgB64 = com.valvotra.tgtext.util.b.a(baos.toByteArray());
            baos.close();

            return imgB64;
        } catch (Exception e1) {
            log.error("drawing something failed.", e1);
        }

        return "";
    }

    /**
     * Builds a signatures element with one signInfo element per signature field, in the order of
     * the fields list from reader.i(). The result is empty without a reader or fields, or when an
     * exception escapes.
     */
    public String getSignatureInfos() {

        if (null == reader || null == reader.i()) {
            return "";
        }

        com.valvotra.tgtext.text.pdf.a acroForm = reader.X();

        // Names the form reports as signature fields; other fields are ignored below.
        List<String> signatureNames = acroForm.d();

        StringBuffer result = new StringBuffer();

        try {
            result.append("<signatures>");

            List<bc.a> fields = reader.i().b();
            for (int k = 0; k < fields.size(); ++k) {
                bc.a field = fields.get(k);
                // The field's object number, reported as xrefId and accepted by
                // revertToSignatureRevision.
                int number = field.d().b();

                String name = field.b();


                if (signatureNames.contains(name)) {
                    // Derived _QF_ fields and QR-code fields get no entry of their own;
                    // appendSignPos folds the page numbers of derived fields into the base
                    // signature's entry.
                    if (name.contains(QF_MARK) || name.contains("_QRCode")) {
                        continue;
                    }
                    String signDetail;
                    // buildSignInfo and the seal-signature builder can return empty or null, for
                    // example for a blank placeholder, and such fields are left out.
                    if (StringUtils.isNotEmpty(signDetail = buildSignInfo(acroForm, name, number))) {
                        result.append(signDetail);
                    }
                }

            }

            result.append("</signatures>");
        } catch (Exception e) {
            e.printStackTrace();
            log.error("get signatures from pdf failed.", e);
            return "";
        }

        return result.toString();
    }

    public int getPageCount() {
        if (null == reader) {
            return 0;
        }
        return reader.g();
    }

    /**
     * Counts signature names, leaving out only those matching Signature.*_QF_.*: Signature2_QF_3
     * is not counted, while Seal_QF_1 is. An opened reader is required.
     */
    public int getSignatureCount() {
        com.valvotra.tgtext.text.pdf.a acroForm = getReader().X();
        if (null == acroForm)
            return 0;
        List<String> signatureNames = acroForm.d();
        int count = 0;
        Pattern p = Pattern.compile("Signature.*" + QF_MARK + ".*");
        for (String name : signatureNames) {
            Matcher m = p.matcher(name);
            if (!m.matches()) {
                count++;
            }
        }
        return count;
    }


    /**
     * Maps a field object number to its signature name. A name containing _QF_ is cut back to the
     * part before the marker, e.g. Sig1_QF_2 becomes Sig1. The search stops at the first field
     * with that number. The result is empty when no field matches, when the cut name is not a
     * signature, or when the form is missing.
     */
    private String findSignNameByXref(ek pdfReader, int xrefId) {
        String result = "";
        com.valvotra.tgtext.text.pdf.a acroForm = pdfReader.X();
        if (null == acroForm) {
            return "";
        }

        List<String> signatureNames = acroForm.d();
        List<bc.a> fields = pdfReader.i().b();

        for (int k = 0; k < fields.size(); ++k) {
            bc.a field = fields.get(k);
            int number = field.d().b();
            String name = field.b();
            if (number == xrefId) {
                if (name.contains(QF_MARK)) {
                    int idx = name.indexOf(QF_MARK);
                    name = name.substring(0, idx);
                }
                if (signatureNames.contains(name)) {
                    result = name;
                }
                break;

            }

        }
        return result;
    }

    /**
     * Overwrites filePath with the revision acroForm.v returns for the signature whose field has
     * object number xrefId. Codes: 1 when fields or that revision are missing, 2 when no signature
     * matches the number, 5 when acroForm.p(name) is false, 9 on an I/O error and 0 on success.
     * The file is opened without a password, and the whole revision is held in memory.
     */
    public int revertToSignatureRevision(String filePath, int xrefId) {
        ek reader = null;
        try {
            reader = new ek(filePath);
            com.valvotra.tgtext.text.pdf.a acroForm;
            String name;
            if (null == reader || null == reader.i()) {
                return 1;
            }
            acroForm = reader.X();
            name = findSignNameByXref(reader, xrefId);
            if (com.valvotra.tgtext.util.d.a(name)) {
                return 2;
            }
            if (!acroForm.p(name)) {
                return 5;
            }
            InputStream lastRevision = acroForm.v(name);

            if (lastRevision == null) {
                return 1;
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while (-1 != (len = lastRevision.read(buf, 0, buf.length))) {
                out.write(buf, 0, len);
            }
            lastRevision.close();
            // V() is called here, before the same path is opened for writing, and again in the
            // finally block.
            reader.V();
            byte[] buf2 = out.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                fos.write(buf2, 0, buf2.length);
                fos.flush();
            }
        } catch (IOException e) {

            return 9;
        } finally {
            if (reader != null) {
                reader.V();
            }
        }
        return 0;
    }

    /**
     * Routes by the df.lm value: df.u, df.v and df.x go to buildGbSignInfo, and every other value
     * to buildSignInfoXml. The raw bytes of that value, decoded as GB2312, are passed on for the
     * subFilter element. Any exception, such as a missing entry, gives an empty string.
     */
    private String buildSignInfo(com.valvotra.tgtext.text.pdf.a acroForm, String name, int number) {

        try {
            cf sigDict = acroForm.o(name);
            df sf = (df) sigDict.e(df.lm);
            String subFilter = new String(sigDict.e(df.lm).e(), "gb2312");

            if (df.u.equals(sf) || df.v.equals(sf) || df.x.equals(sf)) {
                return buildGbSignInfo(acroForm, name, number, subFilter);
            } else {
                return buildSignInfoXml(acroForm, name, number, subFilter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * True when another signature or blank signature name contains name followed by _QF_EDGES_. It
     * is also true when such a name contains name followed by _QF_ and name itself has exactly two
     * underscores, e.g. A_B_C with a field A_B_C_QF_4.
     */
    private boolean isQfSign(com.valvotra.tgtext.text.pdf.a acroForm, String name) {
        List<String> signNames = acroForm.d();
        List<String> blankSignNames = acroForm.e();
        signNames.addAll(blankSignNames);
        for (String signName : signNames) {
            try {
                if (signName.indexOf(name + QF_EDGES_MARK) >= 0) {
                    return true;
                }
                if (signName.indexOf(name + QF_MARK) >= 0 && (name.length() - name.replaceAll("_", "").length()) == 2) {
                    return true;
                }
            } catch (Exception e) {
                log.warn("judge isQfSign erorr:{}", e);
            }
        }
        return false;
    }

    /**
     * Report for a PKCS#7 signature field. The seal picture comes from the field's normal
     * appearance via ImageRenderListener. It comes instead from the seal XML under df.bF
     * (Base64-decoded, read as GB2312) when that yields nothing or the field has _QF_ companions.
     * Checks then run in a fixed order: ByteRange gap, pkcs7.n(), signing time within the
     * certificate's validity, range hash against getPkcs7Hash, and acroForm.r(name). Only the
     * first failing check sets verifyCode.
     */
    private String buildSignInfoXml(com.valvotra.tgtext.text.pdf.a acroForm, String name, int number, String subFilter) {
        boolean isModify = false;
        boolean isVerify = false;
        String timeFrom = LOCAL_TIME_FROM;
        ImageRenderListener listener = new ImageRenderListener();
        StringBuilder result = new StringBuilder();
        cf sigDict = null;
        sigDict = acroForm.o(name);
        ex psContact = sigDict.l(df.bF);
        String contact = "";
        try {
            if (psContact != null) {
                contact = psContact.b();
                byte[] contactByte = com.valvotra.Base64Utils.decode(contact);
                if (contactByte != null) {
                    contact = new String(contactByte, "gb2312");
                }
            }
            String sealType = "";
            String sealName = "";
            String sealB64 = "";
            String signDateStr = "";
            String signId = "";
            String isCloud = "";
            int verifyCode = 0;
            // sealB64 starts empty, so extraction is attempted for every field; a failure only
            // logs and leaves it empty.
            if (StringUtils.isEmpty(sealB64)) {
                try {

                    cf widgetDict = acroForm.j(name).e(0);
                    cf appearancesDic = widgetDict.i(df.M);
                    ew normalAppearance = appearancesDic.k(df.hc);
                    cf resourcesDic = normalAppearance.i(df.jL);
                    r processor = new r(listener);
                    processor.a(com.valvotra.tgtext.text.pdf.parser.a.a(normalAppearance), resourcesDic);
                    BufferedImage bi = listener.image;
                    java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
                    ImageIO.write(bi, "PNG", outputStream);
                    sealB64 = com.valvotra.Base64Utils.encode(outputStream.toByteArray());
                    outputStream.close();
                    bi.getGraphics().dispose();

                } catch (Exception e) {
                    log.warn("get sealInfo error:{}", e.getMessage());
                }
            }
            if (StringUtils.isNotEmpty(contact)) {
                // The stored XML also supplies seal type, name, sign date, sid and isCloud. Those
                // stay empty when the picture came from the appearance and the field has no _QF_
                // companion.
                if (StringUtils.isEmpty(sealB64) || isQfSign(acroForm, name)) {
                    try {
                        Document doc = com.valvotra.tgtext.util.e.a(contact);
                        Element root = doc.getDocumentElement();
                        String sealInfo = com.valvotra.tgtext.util.e.b(root, "seal");
                        SealBean seal = new SealBean();
                        seal.parse(sealInfo);
                        sealType = seal.getSealData().getProperty().getType();
                        sealName = seal.getSealData().getProperty().getName();
                        sealB64 = seal.getSealData().getPicture().getData();
                        sealB64 = sealB64.replaceAll("\n", "");
                        signDateStr = com.valvotra.tgtext.util.e.b(root, "signDate");
                        signId = com.valvotra.tgtext.util.e.b(root, "sid");
                        isCloud = com.valvotra.tgtext.util.e.b(root, "isCloud");
                    } catch (Exception e) {
                        log.error("get seal info from contact failed:{}", e.getMessage());
                    }
                }
            }


            // A bad ByteRange marks the document as modified and sets verifyCode, so none of the
            // later checks can change the code.
            if (!isByteRangeValid(sigDict)) {
                isVerify = false;
                isModify = true;
                verifyCode = VerifyResultCode.SIGNATURE_PATTERN_ERROR.getNCode();
            }

            x pkcs7 = acroForm.s(name);
            String signature = "";
            try {
                // n() counts as verified only while no earlier check has failed. If n() throws,
                // isVerify keeps its earlier value and the signature element stays empty.
                isVerify = pkcs7.n() && verifyCode == 0;
                signature = com.valvotra.Base64Utils.encode(pkcs7.k());
            } catch (Exception e) {
                log.error("get seal info from contact failed:{}", e.getMessage());
            }
            // A failed verification with no earlier code gets SIGN_VERIFY_ERROR.
            if (!isVerify && verifyCode == 0) {
                verifyCode = VerifyResultCode.SIGN_VERIFY_ERROR.getNCode();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            X509Certificate cert = pkcs7.r();
            String timeStamper = "";
            Date signDate = null;

            // When pkcs7.x() is present, its time is the signing date, timeFrom becomes tsa, and
            // timeStamper is the CN of the issuer in pkcs7.w()'s signer id. Otherwise pkcs7.d()
            // supplies the date, which may be null.
            if (null != pkcs7.x()) {
                signDate = pkcs7.x().getTime();
                timeFrom = "tsa";
                Map<String, String> dns = CertDnUtils.parseDnToMap(pkcs7.w().getSID().getIssuer().toString());
                timeStamper = dns.get("CN") == null ? "" : dns.get("CN");
            } else {
                signDate = pkcs7.d() == null ? null : pkcs7.d().getTime();
            }
            if (com.valvotra.tgtext.util.d.a(isCloud)) {
                isCloud = "0";
            }
            if (signDate != null) {
                signDateStr = sdf.format(signDate);
            }

            // A null signDate makes isDateInRange false, so a signature without a date fails here
            // when nothing failed before.
            if (verifyCode == 0 && !isDateInRange(signDate, cert.getNotBefore(), cert.getNotAfter())) {
                verifyCode = VerifyResultCode.SIGN_TIME_NOTIN_CERTVALITE.getNCode();
            }
            // pkcs7 is fetched again before hashing. docHash uses the algorithm name from h(), and
            // hash is the hex value getPkcs7Hash reads.
            pkcs7 = acroForm.s(name);
            String docHash = computeSignedRangeHash(pkcs7.h(), acroForm, name);

            String hash = getPkcs7Hash(pkcs7, acroForm, name);
            String preSignDocSha256Hash = getPreSignHash(acroForm, name);
            // Both sides are hex strings from HexUtils; an empty hash matches only an empty
            // docHash.
            if (!hash.equals(docHash) && verifyCode == 0) {
                verifyCode = VerifyResultCode.HASH_COMPARE__ERROR.getNCode();
            }

            // Runs last, so a change after signing is reported as FILE_IS_MODIFYED only when every
            // earlier check passed; modify can also already be set by a bad ByteRange.
            if (verifyCode == 0 && !acroForm.r(name)) {
                isModify = true;
                verifyCode = VerifyResultCode.FILE_IS_MODIFYED.getNCode();
            }

            result.append("<signInfo>");
            result.append("<xrefId>").append(number).append("</xrefId>");
            result.append("<subFilter>").append(subFilter).append("</subFilter>");
            result.append("<name>").append(name).append("</name>");
            result.append("<verify>").append((isVerify == false ? "0" : "1")).append("</verify>");
            result.append("<timeStamper>").append(timeStamper).append("</timeStamper>");
            result.append("<modify>").append((isModify == false ? "0" : "1")).append("</modify>");
            result.append("<docHash>").append(docHash).append("</docHash>");
            result.append("<hash>").append(hash).append("</hash>");
            result.append("<preSignDocSha256Hash>").append(preSignDocSha256Hash).append("</preSignDocSha256Hash>");
            result.append("<signature>").append(signature).append("</signature>");
            appendCertInfo(result, cert.getEncoded());
            appendSignPos(result, acroForm, name);
            result.append("<verifyCode>").append(verifyCode).append("</verifyCode>");
            result.append("<verifyMsg>").append((verifyCode == 0 ? "" : VerifyResultCode.getMsg(verifyCode))).append("</verifyMsg>");
            result.append("<signReason>").append(pkcs7.b()).append("</signReason>");
            result.append("<signDate>").append(signDateStr).append("</signDate>");
            result.append("<timeFrom>").append(timeFrom).append("</timeFrom>");
            result.append("<signId>").append(signId).append("</signId>");
            result.append("<sealType>").append(sealType).append("</sealType>");
            result.append("<sealB64>").append(sealB64).append("</sealB64>");
            result.append("<isCloud>").append(isCloud).append("</isCloud>");
            result.append("<sealName>").append(sealName).append("</sealName>");
            result.append("</signInfo>");
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("get sign info failed:{}", e.getMessage());
            return "";
        }
        return result.toString();
    }

    /**
     * Appends signType, pageno and the rectangle of the field's first position. Other signature
     * names containing name followed by an underscore are derived fields whose trailing number is
     * a page. For example, Sig1 with Sig1_QF_EDGES_3 and Sig1_QF_EDGES_2, and pos.get(0).a equal
     * to 1, gives pageno 1,2,3 and the Edges type. A non-numeric suffix throws, and then nothing
     * at all is appended for the field.
     */
    private void appendSignPos(StringBuilder result, com.valvotra.tgtext.text.pdf.a acroForm, String name) {
        try {
            List<com.valvotra.tgtext.text.pdf.a.a_2> pos = acroForm.l(name);
            if (CollectionUtils.isNotEmpty(pos)) {
                StringBuilder pagenostr = new StringBuilder("" + pos.get(0).a);
                List<String> signatureNames = acroForm.d();
                int signType = SignPolicy.Single.val();
                List<Integer> pageNoNames = new ArrayList<>();
                String name_ = name + '_';
                for (String str : signatureNames) {

                    // derived fields end with "_<pageNo>"
                    if (str.contains(name_)) {
                        String pageno = str.substring(str.lastIndexOf("_") + 1);
                        pageNoNames.add(Integer.valueOf(pageno));

                        // The last matching derived name decides the type, so a mix of EDGES and
                        // MULTI names reports whichever comes last.
                        if (str.contains("EDGES")) {
                            signType = SignPolicy.Edges.val();
                        } else if (str.contains("MULTI")) {
                            signType = SignPolicy.Multi.val();
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(pageNoNames)) {
                    Collections.sort(pageNoNames);
                    String join = StringUtils.join(pageNoNames, ",");
                    pagenostr.append(",").append(join);
                }
                result.append("<signType>").append(signType).append("</signType>");
                result.append("<pageno>").append(pagenostr).append("</pageno>");
                result.append("<posx>").append(pos.get(0).b.aq()).append("</posx>");
                result.append("<posy>").append(pos.get(0).b.au()).append("</posy>");
                result.append("<posw>").append(pos.get(0).b.ar() - pos.get(0).b.aq()).append("</posw>");
                result.append("<posh>").append(pos.get(0).b.at() - pos.get(0).b.au()).append("</posh>");
            }
        } catch (Exception e) {
            log.warn("get sign pos error:{}", e);
        }
    }

    /**
     * Parses the DER certificate and appends its Base64 form, subject CN, serial number in hex
     * twice (once padded to even length by CertDnUtils), validity dates and issuer. An issuer
     * without a CN falls back to its organisation. A parse error is only logged, so the
     * certificate elements may be partly written.
     */
    private void appendCertInfo(StringBuilder result, byte[] certbytes) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ByteArrayInputStream bIn = new ByteArrayInputStream(certbytes);

            ASN1InputStream aIn = new ASN1InputStream(bIn);

            ASN1Sequence seq = (ASN1Sequence) aIn.readObject();

            X509CertificateStructure cert = new X509CertificateStructure(seq);
            result.append("<certBase64>").append(com.valvotra.Base64Utils.encode(certbytes)).append("</certBase64>");
            result.append("<certcn>").append(CertDnUtils.getCommonName(cert.getSubject().toString())).append("</certcn>");
            result.append("<zeroizeSn>").append(CertDnUtils.makeEvenLength(cert.getSerialNumber().getValue().toString(16))).append("</zeroizeSn>");
            result.append("<certsn>").append(cert.getSerialNumber().getValue().toString(16)).append("</certsn>");

            result.append("<certSDate>").append(sdf.format(cert.getStartDate().getDate())).append("</certSDate>");
            result.append("<certEDate>").append(sdf.format(cert.getEndDate().getDate())).append("</certEDate>");
            String issuer = CertDnUtils.getCommonName(cert.getIssuer().toString());
            if (StringUtils.isEmpty(issuer)) {
                issuer = CertDnUtils.getOrganization(cert.getIssuer().toString());
            }
            result.append("<certIssuer>").append(issuer).append("</certIssuer>");
        } catch (Exception e) {
            log.warn("get pdfpkcs7 certinfo error:{}", e);
        }
    }

    /**
     * Reads the declared field k of x by reflection and returns it as hex; the result is empty
     * when the field is null or cannot be read.
     */
    private String getPkcs7Hash(x pkcs7, com.valvotra.tgtext.text.pdf.a acroForm, String name) {
        String hash = "";
        try {
            Field digestAttrField = x.class.getDeclaredField("k");

            digestAttrField.setAccessible(true);

            byte[] digestAttr = (byte[]) digestAttrField.get(pkcs7);
            hash = digestAttr != null ? com.valvotra.ec.HexUtils.encodeHex(digestAttr) : "";
            log.info("sign hash:{}", hash);
        } catch (Exception e) {
            log.warn("get pdfpkcs7 hash error:{}", e);
        }
        return hash;
    }

    /**
     * Hashes the bytes the df.aD ranges cover with the named algorithm from the BC provider, which
     * must be registered. It returns empty for an empty algorithm name or on any failure. The
     * ranges are read from this.reader, so acroForm must come from that same reader.
     */
    private String computeSignedRangeHash(String hashAlg, com.valvotra.tgtext.text.pdf.a acroForm,
            String name) {
        String docHash = "";
        try {
            if (StringUtils.isNotEmpty(hashAlg)) {
                cf sigDict = acroForm.o(name);
                MessageDigest md = MessageDigest.getInstance(hashAlg, "BC");


                bl byteRange = sigDict.j(df.aD);
                fk rangeFile = reader.f();
                InputStream rangeStream = new com.valvotra.tgtext.text.io.k(new com.valvotra.tgtext.text.io.m().a(rangeFile.b(),
                        byteRange.f()));
                try {
                    byte[] buf = new byte[8192];
                    int bytesRead;
                    // Reading stops at the first non-positive count, i.e. at the end of the
                    // stream.
                    while ((bytesRead = rangeStream.read(buf, 0, 8192)) > 0) {
                        md.update(buf, 0, bytesRead);
                    }
                } finally {
                    rangeStream.close();
                }

                docHash = com.valvotra.ec.HexUtils.encodeHex(md.digest());
            }
        } catch (Exception e) {
            log.warn("get pdf sign hash error:{}", e);
        }
        return docHash;
    }

    /**
     * Hex SHA-256 of the revision acroForm.v returns for the field. It is empty when there is none
     * or on any error, including Errors, since Throwable is caught.
     */
    public static String getPreSignHash(com.valvotra.tgtext.text.pdf.a acroForm, String name) {
        InputStream lastRevision = null;
        java.io.ByteArrayOutputStream out = null;
        try {
            lastRevision = acroForm.v(name);

            if (lastRevision == null)
            {
                return "";
            }
            out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while (-1 != (len = lastRevision.read(buf, 0, buf.length)))
            {
                out.write(buf, 0, len);
            }
            byte[] buf2 = out.toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(buf2);
            return com.valvotra.ec.HexUtils.encodeHex(md.digest());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (lastRevision != null) {
                try {
                    lastRevision.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Report for a seal-signature field. The df.bH bytes are parsed either as the V0031 layout,
     * dated from the dictionary's df.gF entry, or as the other layout. That one is dated from its
     * signed time info, replaced by an embedded timestamp's time when present. A parse failure
     * sets SIGNATURE_PATTERN_ERROR and skips verifyGbSignature. The modified check runs
     * regardless, setting modify while keeping any earlier code. Returns null for a blank
     * placeholder or on unexpected failure.
     */
    private String buildGbSignInfo(com.valvotra.tgtext.text.pdf.a acroForm, String name, int number, String subFilter) {
        StringBuilder result = new StringBuilder();
        try {
            Date signDate = null;
            String timeStamper = "";
            boolean isModify = false;
            boolean isVerify = true;

            int verifyCode = 0;
            String sealType = null;
            String isCloud = "0";
            String sealName = null;
            String timeFrom = LOCAL_TIME_FROM;
            String sealB64 = null;

            String sealCode = null;
            String signId = null;
            String hash = "";

            String sesSignatureB64 = getGbSignatureBase64(acroForm, name);

            // an unfilled signature placeholder
            String blankSignFlag = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
            if (sesSignatureB64.startsWith(blankSignFlag)) {
                return null;
            }

            Object seSignature = null;
            byte[] signCertByte = null;
            byte[] signatureByte = null;
            try {
                seSignature = com.valvotra.gm.sign.SesSignature.parse(new ASN1InputStream(com.valvotra.Base64Utils.decode(sesSignatureB64))
                        .readObject());
                if (seSignature instanceof com.valvotra.gm.v0031.SesSignatureV0031) {
                    hash = com.valvotra.ec.HexUtils.toHexString(((com.valvotra.gm.v0031.SesSignatureV0031) seSignature).getTbsSign()
                            .getDataHash().getBytes());
                    sealB64 = com.valvotra.Base64Utils.encode(((com.valvotra.gm.v0031.SesSignatureV0031) seSignature).getTbsSign()
                            .getEseal().getSealInfo().getPicture().getData().getOctets());
                    sealName = ((com.valvotra.gm.v0031.SesSignatureV0031) seSignature).getTbsSign().getEseal().getSealInfo()
                            .getProperty().getName().getString();
                    sealCode = ((com.valvotra.gm.v0031.SesSignatureV0031) seSignature).getTbsSign().getEseal().getSealInfo()
                            .getSealId().toString();
                    sealType = ((com.valvotra.gm.v0031.SesSignatureV0031) seSignature).getTbsSign().getEseal().getSealInfo()
                            .getProperty().getType().getValue()
                            + "";
                    signCertByte = ((com.valvotra.gm.v0031.SesSignatureV0031) seSignature).getTbsSign().getCert().getOctets();
                    signatureByte = ((com.valvotra.gm.v0031.SesSignatureV0031) seSignature).getSignature().getOctets();
                    signDate = getGbSignDate(acroForm, name);
                } else {
                    hash = com.valvotra.ec.HexUtils.toHexString(((com.valvotra.gm.sign.SesSignature) seSignature).getTbsSign()
                            .getDataHash().getBytes());
                    sealB64 = com.valvotra.Base64Utils.encode(((com.valvotra.gm.sign.SesSignature) seSignature).getTbsSign()
                            .getEseal().getSealInfo().getPicture().getData().getOctets());
                    sealName = ((com.valvotra.gm.sign.SesSignature) seSignature).getTbsSign().getEseal().getSealInfo()
                            .getProperty().getName().getString();
                    sealCode = ((com.valvotra.gm.sign.SesSignature) seSignature).getTbsSign().getEseal().getSealInfo()
                            .getSealId().toString();
                    sealType = ((com.valvotra.gm.sign.SesSignature) seSignature).getTbsSign().getEseal().getSealInfo()
                            .getProperty().getType().getValue()
                            + "";
                    signDate = ((com.valvotra.gm.sign.SesSignature) seSignature).getTbsSign().getTimeInfo().getDate();
                    signCertByte = ((com.valvotra.gm.sign.SesSignature) seSignature).getCert().getOctets();
                    signatureByte = ((com.valvotra.gm.sign.SesSignature) seSignature).getSignature().getOctets();
                    DERBitString tspDer = ((com.valvotra.gm.sign.SesSignature) seSignature).getTimestamp();
                    // An embedded timestamp overrides signDate with its own time and names its
                    // authority as timeStamper; any exception while reading it sends the field
                    // down the pattern-error path.
                    if (tspDer != null) {
                        byte[] timestmp = tspDer.getOctets();
                        com.valvotra.timestamp.service.TimestampService timestampService =
                                new com.valvotra.timestamp.service.impl.TimestampServiceImpl();
                        com.valvotra.timestamp.bean.result.Result<com.valvotra.timestamp.bean.result.TimestampInfo> timestampResult = timestampService
                                .parseTimestamp(com.valvotra.Base64Utils.encode(timestmp));

                        timeFrom = "tsa";
                        timeStamper = timestampResult.getData().getTsaName();
                        signDate = new Date(timestampResult.getData().getTime());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                verifyCode = VerifyResultCode.SIGNATURE_PATTERN_ERROR.getNCode();
                isModify = true;
                isVerify = false;
            }
            byte[] signedRangeData = null;
            // Only a structure that parsed cleanly is verified against the bytes the ranges cover.
            if (verifyCode == 0) {
                signedRangeData = getSignedRangeData(acroForm, name);
                verifyCode = verifyGbSignature(seSignature, signedRangeData, signDate);
                if (verifyCode != 0) {
                    isVerify = false;
                }
            }

            if (!acroForm.r(name)) {
                isModify = true;
                if (verifyCode == 0) {
                    verifyCode = VerifyResultCode.FILE_IS_MODIFYED.getNCode();
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String preSignDocSha256Hash = getPreSignHash(acroForm, name);
            result.append("<signInfo>");
            result.append("<xrefId>").append(number).append("</xrefId>");
            result.append("<subFilter>").append(subFilter).append("</subFilter>");
            result.append("<name>").append(name).append("</name>");
            result.append("<verify>").append((isVerify == false ? "0" : "1")).append("</verify>");
            result.append("<timeStamper>").append(timeStamper).append("</timeStamper>");
            result.append("<modify>").append((isModify == false ? "0" : "1")).append("</modify>");
            // This docHash is always SM3, the same digest verifyGbSignature compares with
            // dataHash.
            String docHash = computeSignedRangeHash("SM3", acroForm, name);
            result.append("<docHash>").append(docHash).append("</docHash>");
            result.append("<hash>").append(hash.toLowerCase()).append("</hash>");
            result.append("<preSignDocSha256Hash>").append(preSignDocSha256Hash).append("</preSignDocSha256Hash>");
            result.append("<signature>").append(seSignature == null ? "" : com.valvotra.tgtext.util.b.a(signatureByte))
                    .append("</signature>");
            if (seSignature != null) {
                if (signCertByte != null) {
                    appendCertInfo(result, signCertByte);
                }
            }

            appendSignPos(result, acroForm, name);
            result.append("<verifyCode>").append(verifyCode).append("</verifyCode>");
            result.append("<verifyMsg>").append((verifyCode == 0 ? "" : VerifyResultCode.getMsg(verifyCode))).append("</verifyMsg>");
            result.append("<signDate>").append(signDate == null ? "" : sdf.format(signDate)).append("</signDate>");
            result.append("<timeFrom>").append(timeFrom).append("</timeFrom>");
            // StringBuilder writes a null String as the text null, which is what these elements
            // hold when the value was not set.
            result.append("<signId>").append(signId).append("</signId>");
            result.append("<sealType>").append(sealType).append("</sealType>");
            result.append("<sealB64>").append(sealB64).append("</sealB64>");
            result.append("<isCloud>").append(isCloud).append("</isCloud>");
            result.append("<sealName>").append(sealName).append("</sealName>");
            result.append("<sealCode>").append(sealCode).append("</sealCode>");
            result.append("</signInfo>");
        } catch (Exception e) {
            log.warn("getGbSignInfo error:{}", e);
            return null;
        }
        return result.toString();
    }

    /**
     * Parses the dictionary's df.gF string with cb.b. A missing entry throws, which
     * buildGbSignInfo treats as a pattern error.
     */
    private Date getGbSignDate(com.valvotra.tgtext.text.pdf.a acroForm, String name) {
        cf sigDict = acroForm.o(name);

        ex str = sigDict.l(df.gF);

        return cb.b(str.toString()).getTime();
    }

    private String getGbSignatureBase64(com.valvotra.tgtext.text.pdf.a acroForm, String name) {
        byte[] bytes = getGbSignatureBytes(acroForm, name);
        if (bytes == null) {
            return "";
        } else {
            return com.valvotra.Base64Utils.encode(bytes);
        }
    }

    /**
     * Raw bytes of the df.bH entry, or null when the dictionary lacks it.
     */
    private byte[] getGbSignatureBytes(com.valvotra.tgtext.text.pdf.a acroForm, String name) {
        cf sigDict = acroForm.o(name);
        ex contents = sigDict.l(df.bH);
        if (contents == null) {
            return null;
        } else {
            return contents.d();
        }
    }

    /**
     * Concatenates every range listed under df.aD, read from this.reader. It returns null when
     * anything fails, which makes the later SM3 comparison report a hash mismatch.
     */
    public byte[] getSignedRangeData(com.valvotra.tgtext.text.pdf.a acroForm, String name) {
        byte[] originData = null;
        try {
            cf sigDict = acroForm.o(name);
            bl pdfArray = (bl) sigDict.e(df.aD);
            fk randomAccessFileOrArray = reader.f();
            InputStream rangeStream = new com.valvotra.tgtext.text.io.k(new com.valvotra.tgtext.text.io.m().a(randomAccessFileOrArray.b(),
                    pdfArray.f()));
            java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024 * 8];
            int n;
            while (-1 != (n = rangeStream.read(buf))) {
                outputStream.write(buf, 0, n);
            }
            originData = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originData;
    }

    // strips the DER bit string header, leaving the 65-byte uncompressed EC point
    private static byte[] getRawPublicKey(byte[] certByte) throws Exception {
        ASN1InputStream ais = new ASN1InputStream(certByte);
        ASN1Sequence aseq = (ASN1Sequence) ais.readObject();
        Certificate cert = Certificate.getInstance(aseq);
        SubjectPublicKeyInfo subjectPublicKeyInfo = cert.getSubjectPublicKeyInfo();
        ASN1BitString publicKeyData = subjectPublicKeyInfo.getPublicKeyData();

        // The DER encoding is tag, one length byte (66), the unused-bits byte, then the point,
        // which is why copying starts at offset 3.
        byte[] rawPubkey = publicKeyData.getEncoded();

        final byte[] realRawPubkey = new byte[65];
        System.arraycopy(rawPubkey, 3, realRawPubkey, 0, 65);
        return realRawPubkey;
    }

    /**
     * Checks a seal signature in a fixed order and returns the code of the first failure, or 0.
     * The order is: the signature over the encoded TBS part, the signer certificate's presence in
     * the seal's list, signDate within the seal's and then the certificate's validity, and the SM3
     * digest of orignData against dataHash.
     */
    public static int verifyGbSignature(Object sesSignature, byte[] orignData, Date signDate) {
        byte[] signerCertBytes;
        byte[] signerDataBytes;
        DEROctetString certList[];
        byte[] toSignByte;
        com.valvotra.gm.cert.CertDigest certDigestList[] = null;
        ASN1Integer certType;
        Date sealStartTime;
        Date sealEndTime;
        byte[] dataHash;
        try {
            // V0031 keeps the signer certificate inside the TBS part and lists whole certificates.
            // The other layout keeps it beside the TBS part and may list digests instead, which
            // certDigestList holds.
            if (sesSignature instanceof com.valvotra.gm.v0031.SesSignatureV0031) {
                signerCertBytes = ((com.valvotra.gm.v0031.SesSignatureV0031) sesSignature).getTbsSign().getCert().getOctets();
                signerDataBytes = ((com.valvotra.gm.v0031.SesSignatureV0031) sesSignature).getSignature().getBytes();
                certList = ((com.valvotra.gm.v0031.SesSignatureV0031) sesSignature).getTbsSign().getEseal().getSealInfo()
                        .getProperty().getCertList();
                toSignByte = ((com.valvotra.gm.v0031.SesSignatureV0031) sesSignature).getTbsSign().toASN1Primitive().getEncoded();
                certType = new ASN1Integer(1L); // a 2014 certList holds whole certificates, whatever the seal's type
                sealStartTime = ((com.valvotra.gm.v0031.SesSignatureV0031) sesSignature).getTbsSign().getEseal().getSealInfo()
                        .getProperty().getValidStart().getDate();
                sealEndTime = ((com.valvotra.gm.v0031.SesSignatureV0031) sesSignature).getTbsSign().getEseal().getSealInfo()
                        .getProperty().getValidEnd().getDate();
                dataHash = ((com.valvotra.gm.v0031.SesSignatureV0031) sesSignature).getTbsSign().getDataHash().getBytes();
            } else {
                signerCertBytes = ((com.valvotra.gm.sign.SesSignature) sesSignature).getCert().getOctets();
                signerDataBytes = ((com.valvotra.gm.sign.SesSignature) sesSignature).getSignature().getBytes();
                certList = ((com.valvotra.gm.sign.SesSignature) sesSignature).getTbsSign().getEseal().getSealInfo()
                        .getProperty().getCertInfo().getCerts();
                toSignByte = ((com.valvotra.gm.sign.SesSignature) sesSignature).getTbsSign().toASN1Primitive().getEncoded();
                certType = ((com.valvotra.gm.sign.SesSignature) sesSignature).getTbsSign().getEseal().getSealInfo()
                        .getProperty().getCertListType();
                sealStartTime = ((com.valvotra.gm.sign.SesSignature) sesSignature).getTbsSign().getEseal().getSealInfo()
                        .getProperty().getValidStart().getDate();
                sealEndTime = ((com.valvotra.gm.sign.SesSignature) sesSignature).getTbsSign().getEseal().getSealInfo()
                        .getProperty().getValidEnd().getDate();
                dataHash = ((com.valvotra.gm.sign.SesSignature) sesSignature).getTbsSign().getDataHash().getBytes();
                certDigestList = ((com.valvotra.gm.sign.SesSignature) sesSignature).getTbsSign().getEseal().getSealInfo()
                        .getProperty().getCertInfo().getCertDigests();
            }
        } catch (ParseException e1) {
            // A date that cannot be parsed is reported as a seal validity failure, and an I/O
            // error as a pattern error.
            e1.printStackTrace();
            return VerifyResultCode.SIGN_TIME_NOTIN_SEALVALITE.getNCode();
        } catch (IOException e) {
            e.printStackTrace();
            return VerifyResultCode.SIGNATURE_PATTERN_ERROR.getNCode();
        }

        X509CertificateHolder signCert;
        try {
            signCert = new X509CertificateHolder(signerCertBytes);
        } catch (IOException e) {
            return VerifyResultCode.SIGNCERT_COLLECT_ERROR.getNCode();
        }

        try {
            boolean verifySignature;
            // a 64-byte value is a raw r||s signature
            if (signerDataBytes.length == 64) {
                // A 64-byte value is checked against the bare public key from the certificate. Any
                // other length is checked with SM3WithSM2 against the whole certificate.
                byte[] rawPublicKey = getRawPublicKey(signerCertBytes);
                verifySignature = com.valvotra.Sm2Verifier.verifyWithPublicKey(rawPublicKey, toSignByte, signerDataBytes);
            } else {
                verifySignature = com.valvotra.Sm2Verifier.verifyWithCert(signerCertBytes, toSignByte, signerDataBytes, "SM3WithSM2");
            }
            if (!verifySignature) {
                return VerifyResultCode.SIGN_VERIFY_ERROR.getNCode();
            }
        } catch (Exception e) {
            return VerifyResultCode.SIGN_VERIFY_ERROR.getNCode();
        }

        boolean compareResult = false;
        // Computed before the list type is known; only the type-2 branch uses it.
        byte[] digestSignerCert = PdfSealSigner.sm3Digest(signerCertBytes);
        // type 1 lists whole certificates, type 2 lists certificate digests
        if (certType.equals(new ASN1Integer(1L))) {
            for (DEROctetString cert : certList) {
                if (Arrays.equals(signerCertBytes, cert.getOctets())) {
                    compareResult = true;
                }
            }
        } else if (certType.equals(new ASN1Integer(2L))) {
            // Each entry's getEncoded() bytes are compared with the raw SM3 digest of the signer
            // certificate.
            for (com.valvotra.gm.cert.CertDigest obj : certDigestList) {
                try {
                    if (Arrays.equals(digestSignerCert, obj.getEncoded())) {
                        compareResult = true;
                    }
                } catch (IOException e) {
                }
            }
        }
        // Also reached for list types other than 1 and 2, where no comparison runs.
        if (!compareResult) {
            return VerifyResultCode.SEALCERT_NOTIN_SEALCERTLIST.getNCode();
        }

        try {
            // A null bound or null signDate turns into a failure in both validity checks, either
            // through false or through a caught exception.
            if (!isDateInRange(signDate, sealStartTime, sealEndTime)) {
                return VerifyResultCode.SIGN_TIME_NOTIN_SEALVALITE.getNCode();
            }
        } catch (Exception e) {
            return VerifyResultCode.SIGN_TIME_NOTIN_SEALVALITE.getNCode();
        }

        try {
            if (!isDateInRange(signDate, signCert.getNotBefore(), signCert.getNotAfter())) {
                return VerifyResultCode.SIGN_TIME_NOTIN_CERTVALITE.getNCode();
            }
        } catch (Exception e) {
            return VerifyResultCode.SIGN_TIME_NOTIN_CERTVALITE.getNCode();
        }

        byte[] digestData = sm3Digest(orignData);

        if (!Arrays.equals(digestData, dataHash)) {
            return VerifyResultCode.HASH_COMPARE__ERROR.getNCode();
        }

        return 0;
    }

    /**
     * Bounds are inclusive: a date equal to startDate or endDate is in range. A null date gives
     * false, and a null bound throws NullPointerException, which the callers catch.
     */
    private static boolean isDateInRange(Date date, Date startDate, Date endDate) {
        if (date == null || date.before(startDate) || date.after(endDate)) {
            return false;
        }
        return true;
    }

    /**
     * Needs a provider that registers SM3, such as BouncyCastle; returns null when none does or
     * srcbytes is null.
     */
    public static byte[] sm3Digest(byte[] srcbytes) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SM3");
            md.update(srcbytes);
            return md.digest();
        } catch (Exception e) {
            log.warn("sm3 digest error:{}", e);
        }
        return null;
    }

    // checks the ByteRange and that the gap between its parts holds only the hex signature
    private boolean isByteRangeValid(cf sigDict) {
        // For example, with ByteRange [0, 1000, 9002, 500] the gap from offset 1000 to 9002 is
        // 8002 bytes. The 8000 bytes from offset 1001 are tested, skipping one delimiter byte at
        // each end.
        try {
            bl pdfArray = sigDict.j(df.aD);
            if (null == pdfArray) {
                return false;
            }
            long byteRangeArray[] = pdfArray.f();
            if (null == byteRangeArray || byteRangeArray.length != 4) {
                return false;
            }
            int a = (int) byteRangeArray[0];
            int b = (int) byteRangeArray[1];
            int c = (int) byteRangeArray[2];
            int d = (int) byteRangeArray[3];
            byte[] pdfBytes = readWholePdf();
            // The first range must start at 0 and have a positive length, the second must start
            // beyond that length, and d only has to be positive.
            if (a != 0 || b <= 0 || c <= b || d <= 0) {
                return false;
            }
            byte signValueBytes[] = new byte[c - (a + b) - 2];
            if (null == pdfBytes || pdfBytes.length < (c - (a + b) - 2)) {
                return false;
            }
            System.arraycopy(pdfBytes, (a + b) + 1, signValueBytes, 0, ((c - (a + b)) - 2));
            // Any character outside ASCII letters and digits in the gap, such as a space or a zero
            // byte, fails the check.
            if ((new String(signValueBytes)).matches(ALNUM_PATTERN)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Reads the whole file behind the reader into memory through raf and calls f() on it
     * afterwards; returns null when reading fails.
     */
    private byte[] readWholePdf() {
        fk raf = null;
        byte buffer[] = null;
        java.io.ByteArrayOutputStream bos = null;
        try {
            raf = reader.f();
            raf.b(0L);
            bos = new java.io.ByteArrayOutputStream();
            byte b[] = new byte[1024];
            int n;
            while ((n = raf.a(b)) != -1) {
                bos.write(b, 0, n);
            }
            buffer = bos.toByteArray();
        } catch (Exception e) {
            log.error("PdfSignatureReader.class read pdf failed.", e);
        } finally {
            try {
                if (null != bos) {
                    bos.close();
                }
                if (raf != null) {
                    raf.f();
                }
            } catch (Exception ex) {
                log.error("PdfSignatureReader.class close stream failed.", ex);
            }
        }
        return buffer;
    }

    /**
     * Opens srcFile, then for each signature element loads a SignatureInfo, lays it out with
     * signSinglePage, and passes the reservation map with true and getMergeRange to appearance.a.
     * It then merges the element's stored sign content and takes the result as the next input.
     * Elements that fail to load are skipped. The last result is written to dstFile, but a
     * positive code from signSinglePage is returned without writing.
     */
    public int mergeSignaturesFromXml(String srcFile, String srcPwd, String mergeInfo, String dstFile)
            throws SuperException {
        int retcode = openPdf(srcFile, srcPwd);
        if (0 != retcode) {
            return retcode;
        }

        FileOutputStream fsOutput = null;
        try {
            Document doc = com.valvotra.tgtext.util.e.a(mergeInfo);
            Element root = doc.getDocumentElement();

            NodeList signs = root.getElementsByTagName("signature");

            String outB64 = null;

            for (int idx = 0; idx < signs.getLength(); ++idx) {
                // A fresh SignatureInfo per element, stored in the field so mergeSignature sees
                // it; reservedSize() reads it only while the signatures list is empty.
                signature = new SignatureInfo();

                if (signature.loadFromXml((Element) signs.item(idx)) > 0) {
                    continue;
                }
                // from the second signature on, continue from the previous output
                if (idx > 0 && 0 != openPdf2(outB64)) {
                    continue;
                }

                // mergeSignature calls V() on the reader each round, which is why every element
                // after the first reopens from outB64 before a new stamper is built here.
                createStamper();
                appearance = pdfStamper.b();

                if ((retcode = signature.signSinglePage(appearance, pdfStamper)) > 0) {
                    return retcode;
                }

                HashMap<df, Integer> exc = new HashMap<df, Integer>();
                exc.put(df.bH, (reservedSize() << 1) + 2);
                appearance.a(exc, true, signature.getMergeRange());

                // mergePDF true keeps the element's content and info out of its SignatureInfo's
                // result and hash.
                mergeSignature(signature.getSignContent(), signature.getSignInfo(), true, null);
                // This works because createStamper wrote into signedBuffer; with an outputStream
                // set, signedBuffer would not hold this round's output.
                outB64 = getSignedPdfBase64();
            }

            fsOutput = new FileOutputStream(dstFile);
            byte[] outByte = com.valvotra.tgtext.util.b.a(outB64);
            fsOutput.write(outByte, 0, outByte.length);
            fsOutput.flush();
        } catch (Exception e) {
            log.error("merge pdf failed.", e);
            throw ErrorsDiscriptor.mergeFailed.toException(e);
        } finally {
            if (reader != null) {
                reader.V();
            }
            if (null != fsOutput) {
                try {
                    fsOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return retcode;
    }

    /**
     * Picks the first list entry when signatures is non-empty, else the current signature. A
     * positive getSignRangeSize wins; zero, a negative value, or any exception (such as no
     * signature at all) falls back to the static field of the same name.
     */
    private int reservedSize() {
        try {
            int signSize = 0;
            SignatureInfo signature = CollectionUtils.isEmpty(signatures) ? this.signature : signatures.get(0);
            if ((signSize = signature.getSignRangeSize()) > 0) {
                return signSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reservedSize;
    }

    public byte[] getOwnerPassword() {
        return ownerPassword;
    }

    public void setOwnerPassword(byte[] ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    /**
     * Delegates to PdfKeywordUtils with the current reader. The returned SignatureInfo is not
     * stored, so it must be passed to setSignature or setSignatures before signing with it.
     */
    public SignatureInfo buildSignature(Integer signType, String[] loc, float PosX, float PosY, String sid, boolean isAddSignTime) {
        return PdfKeywordUtils.createSignature(reader, signType, loc, PosX, PosY,
            sid, isAddSignTime);
    }

}
