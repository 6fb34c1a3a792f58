/*
 * Stand-in for the maker's PDF library: the signature appearance and the signing of a stamper, written on
 * OpenPDF's public API (OpenPDF's own appearance cannot take a preset signature reference nor draw several
 * widgets). One signature value may carry several widgets: the dictionary is written at the reference given
 * by a(PdfIndirectReference), which extra widgets already carry as /V.
 */
package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.DocumentException;
import com.valvotra.tgtext.text.Font;
import com.valvotra.tgtext.text.Image;
import com.valvotra.tgtext.text.Rectangle;
import com.valvotra.tgtext.text.an;
import com.valvotra.tgtext.text.u;

import com.lowagie.text.pdf.PdfLiteral;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gathers where and how a signature is placed and drawn, then pre-close writes the field, a
 * signature dictionary with reserved placeholders and the incremental update into the stamper's
 * buffer, and close fills those placeholders and writes the bytes out. The appearance here is one
 * flat template, and no method of this stub reads back the certificate or the layer-4 text.
 */
public class PdfSignatureAppearance {

    public enum RenderingMode {
        DESCRIPTION, NAME_AND_DESCRIPTION, GRAPHIC_AND_DESCRIPTION, GRAPHIC
    }

    private static final String NAME_PREFIX = "Signature";
    /** Height of the text strip under the image in GRAPHIC_AND_DESCRIPTION. */
    private static final float TEXT_STRIP = 16f;

    private final PdfStamper stamper;

    private Rectangle pageRect;
    private int page = 1;
    private String fieldName;
    private String existingField;

    private Image image;
    private RenderingMode mode = RenderingMode.DESCRIPTION;
    private String layer2Text;
    private String layer4Text;
    private Font layer2Font;
    private float margin;
    private PdfGState gState;

    private String reason;
    private String location;
    private String contact;
    private X509Certificate certificate;
    private final Calendar signDate = Calendar.getInstance();
    private boolean lock;

    private cf cryptoDictionary;
    private PdfIndirectReference signatureRef;

    private final Map<com.lowagie.text.pdf.PdfName, PdfLiteral> literals = new LinkedHashMap<>();
    private PdfLiteral byteRangeLiteral;
    private byte[] pdf;
    private long[] byteRange;
    private boolean preClosed;

    PdfSignatureAppearance(PdfStamper stamper) {
        this.stamper = stamper;
    }

    boolean preClosed() {
        return preClosed;
    }

    // ---- field names

    /** A new signature field name not used in the document. */
    public String l() {
        return freeName(1);
    }

    /** The next free signature field name after prev. */
    public String g(String prev) {
        int end = prev.length();
        while (end > 0 && Character.isDigit(prev.charAt(end - 1))) {
            end--;
        }
        int n = end < prev.length() ? Integer.parseInt(prev.substring(end)) + 1 : 1;
        return freeName(n);
    }

    private String freeName(int from) {
        Set<String> used = stamper.core.getAcroFields().getAllFields().keySet();
        int n = from;
        while (used.contains(NAME_PREFIX + n)) {
            n++;
        }
        return NAME_PREFIX + n;
    }

    // ---- where the signature goes

    /** A visible new field at that place (fieldName null: a new name). */
    public void a(Rectangle rect, int page, String fieldName) {
        this.pageRect = rect == null ? null : normalized(rect);
        this.page = page;
        this.fieldName = fieldName;
        this.existingField = null;
    }

    /** The existing blank signature field of that name. */
    public void h(String name) {
        existingField = name;
        float[] pos = stamper.core.getAcroFields().getFieldPositions(name);
        if (pos != null && pos.length >= 5) {
            page = (int) pos[0];
            pageRect = normalized(new Rectangle(pos[1], pos[2], pos[3], pos[4]));
        }
    }

    private static Rectangle normalized(com.lowagie.text.Rectangle rect) {
        Rectangle r = new Rectangle(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
        r.normalize();
        return r;
    }

    /** No visible widget. */
    public boolean q() {
        return pageRect == null || pageRect.getWidth() == 0 || pageRect.getHeight() == 0;
    }

    /** The widget rectangle at the origin. */
    public Rectangle o() {
        return q() ? new Rectangle(0, 0) : new Rectangle(pageRect.getWidth(), pageRect.getHeight());
    }

    /** The widget rectangle on the page. */
    public an p() {
        return pageRect == null ? null : new an(pageRect);
    }

    /** The page. */
    public int n() {
        return page;
    }

    // ---- what is drawn

    public void a(Image image) {
        this.image = image;
    }

    /** The image (the same object). */
    public u s() {
        if (image == null || image instanceof u) {
            return (u) image;
        }
        return new u(image.core);
    }

    public void a(RenderingMode mode) {
        this.mode = mode;
    }

    /** Layer-2 text (the description). */
    public void i(String text) {
        layer2Text = text;
    }

    /** Layer-4 text. */
    public void j(String text) {
        // Stored only: no template built by this stub draws layer-4 text.
        layer4Text = text;
    }

    /** Layer-2 font. */
    public void a(Font font) {
        layer2Font = font;
    }

    /** The margin the image is inset by. */
    public void b(float margin) {
        this.margin = margin;
    }

    /** The graphics state applied when the image is drawn. */
    public void a(PdfGState gState) {
        this.gState = gState;
    }

    // ---- signature data

    public void a(String reason) {
        this.reason = reason;
    }

    public String c() {
        return reason;
    }

    public void c(String location) {
        this.location = location;
    }

    public String d() {
        return location;
    }

    public void f(String contact) {
        this.contact = contact;
    }

    public String f() {
        return contact;
    }

    public void a(X509Certificate certificate) {
        // Stored only: this stub never reads the certificate, so neither the drawing nor the
        // signature dictionary takes a signer name from it.
        this.certificate = certificate;
    }

    /** The sign date. */
    public Calendar g() {
        return signDate;
    }

    /** true: certify the document, no changes allowed. */
    public void a(boolean lock) {
        this.lock = lock;
    }

    /** The signature dictionary to write. */
    public void a(PdfDictionary dictionary) {
        cryptoDictionary = dictionary;
    }

    /** The reference at which the signature dictionary is written. */
    public void a(PdfIndirectReference ref) {
        signatureRef = ref;
    }

    // ---- appearance templates

    /** A complete appearance for the current image and text, upright on a page of that rotation. */
    public PdfTemplate d(int rotation) throws DocumentException {
        Rectangle r = o();
        return new PdfTemplate(template(r.getWidth(), r.getHeight(), rotation));
    }

    private com.lowagie.text.pdf.PdfAppearance template(float w, float h, int rotation) throws DocumentException {
        com.lowagie.text.pdf.PdfAppearance t =
                com.lowagie.text.pdf.PdfAppearance.createAppearance(stamper.core.getWriter(), w, h);
        switch (((rotation % 360) + 360) % 360) {
            case 90:
                t.setMatrix(0, 1, -1, 0, h, 0);
                break;
            case 180:
                t.setMatrix(-1, 0, 0, -1, w, h);
                break;
            case 270:
                t.setMatrix(0, -1, 1, 0, 0, w);
                break;
            default:
                break;
        }
        if (w <= 0 || h <= 0) {
            return t;
        }
        float m = margin;
        switch (mode) {
            case GRAPHIC:
                drawImage(t, m, m, w - 2 * m, h - 2 * m);
                break;
            case GRAPHIC_AND_DESCRIPTION:
                float strip = Math.min(TEXT_STRIP, h / 3);
                drawImage(t, m, strip, w - 2 * m, h - strip - m);
                drawText(t, w, 0, strip);
                break;
            // NAME_AND_DESCRIPTION lands here too, so this stub draws only the description and no
            // signer name, unlike the library's class, which also draws the signer's name in that
            // mode.
            default:
                drawText(t, w, 0, h);
                break;
        }
        return t;
    }

    private void drawImage(com.lowagie.text.pdf.PdfTemplate t, float x, float y, float w, float h)
            throws DocumentException {
        if (image == null || w <= 0 || h <= 0) {
            return;
        }
        try {
            t.saveState();
            if (gState != null) {
                t.setGState((com.lowagie.text.pdf.PdfGState) gState.core);
            }
            t.addImage(image.core, w, 0, 0, h, x, y);
            t.restoreState();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    private void drawText(com.lowagie.text.pdf.PdfTemplate t, float w, float y, float h) {
        // With no description set, this stub draws no text, whereas the library's class builds a
        // default description from the certificate's signer and the sign date.
        if (layer2Text == null || layer2Text.trim().isEmpty()) {
            return;
        }
        com.lowagie.text.Font font = layer2Font != null ? layer2Font.core
                : new com.lowagie.text.Font(com.lowagie.text.Font.TIMES_ROMAN, 8);
        float size = font.getSize() > 0 ? font.getSize() : 8;
        float baseline = y + Math.max(0, (h - size) / 2) + size * 0.2f;
        com.lowagie.text.pdf.ColumnText.showTextAligned(t, com.lowagie.text.Element.ALIGN_CENTER,
                new com.lowagie.text.Phrase(layer2Text, font), w / 2, baseline, 0);
    }

    // ---- pre-close and close

    /** Pre-close: adds the field, writes the signature dictionary with the placeholders and the update. */
    public void a(HashMap<df, Integer> exclusions) throws IOException, DocumentException {
        if (preClosed) {
            throw new DocumentException("Document already pre closed.");
        }
        preClosed = true;
        try {
            preClose(exclusions);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Pre-close as a(HashMap); the flag and the merge range of the merge XML change nothing here. */
    public void a(HashMap<df, Integer> exclusions, boolean merge, long mergeRange)
            throws IOException, DocumentException {
        a(exclusions);
    }

    private void preClose(HashMap<df, Integer> exclusions) throws IOException, DocumentException {
        com.lowagie.text.pdf.PdfStamper st = stamper.core;
        com.lowagie.text.pdf.PdfWriter writer = st.getWriter();
        com.lowagie.text.pdf.PdfReader reader = st.getReader();
        com.lowagie.text.pdf.PdfIndirectReference ref =
                signatureRef != null ? signatureRef.ref() : writer.getPdfIndirectReference();

        if (existingField != null) {
            com.lowagie.text.pdf.AcroFields.Item item = st.getAcroFields().getFieldItem(existingField);
            if (item == null) {
                throw new DocumentException("The field " + existingField + " does not exist.");
            }
            com.lowagie.text.pdf.PdfDictionary widget = item.getWidget(0);
            com.lowagie.text.pdf.PdfDictionary value = item.getValue(0);
            st.markUsed(widget);
            st.markUsed(value);
            value.put(com.lowagie.text.pdf.PdfName.V, ref);
            widget.put(com.lowagie.text.pdf.PdfName.V, ref);
            widget.put(com.lowagie.text.pdf.PdfName.P, reader.getPageOrigRef(page));
            com.lowagie.text.pdf.PdfNumber flags = widget.getAsNumber(com.lowagie.text.pdf.PdfName.F);
            int f = (flags == null ? 0 : flags.intValue()) | com.lowagie.text.pdf.PdfAnnotation.FLAGS_LOCKED;
            widget.put(com.lowagie.text.pdf.PdfName.F, new com.lowagie.text.pdf.PdfNumber(f));
            Rectangle r = o();
            com.lowagie.text.pdf.PdfDictionary ap = new com.lowagie.text.pdf.PdfDictionary();
            ap.put(com.lowagie.text.pdf.PdfName.N,
                    template(r.getWidth(), r.getHeight(), reader.getPageRotation(page)).getIndirectReference());
            widget.put(com.lowagie.text.pdf.PdfName.AP, ap);
        } else {
            com.lowagie.text.pdf.PdfFormField field = com.lowagie.text.pdf.PdfFormField.createSignature(writer);
            field.setFieldName(fieldName != null ? fieldName : l());
            field.put(com.lowagie.text.pdf.PdfName.V, ref);
            field.setFlags(com.lowagie.text.pdf.PdfAnnotation.FLAGS_PRINT
                    | com.lowagie.text.pdf.PdfAnnotation.FLAGS_LOCKED);
            int pg = page > 0 ? page : 1;
            field.setWidget(q() ? new Rectangle(0, 0) : pageRect, null);
            Rectangle r = o();
            field.setAppearance(com.lowagie.text.pdf.PdfAnnotation.APPEARANCE_NORMAL,
                    template(r.getWidth(), r.getHeight(), reader.getPageRotation(pg)));
            field.setPage(pg);
            st.addAnnotation(field, pg);
        }

        com.lowagie.text.pdf.PdfDictionary dict = cryptoDictionary != null ? cryptoDictionary.dict() : defaultDictionary();
        byteRangeLiteral = new PdfLiteral(80);
        dict.put(com.lowagie.text.pdf.PdfName.BYTERANGE, byteRangeLiteral);
        for (Map.Entry<df, Integer> e : exclusions.entrySet()) {
            PdfLiteral lit = new PdfLiteral(e.getValue());
            literals.put(e.getKey().name(), lit);
            dict.put(e.getKey().name(), lit);
        }
        if (lock) {
            addDocMdp(dict, ref, reader);
        }
        writer.setSigFlags(3);
        writer.addToBody(dict, ref, false);
        st.close();

        pdf = stamper.buffer.toByteArray();
        List<long[]> gaps = new ArrayList<>();
        for (PdfLiteral lit : literals.values()) {
            gaps.add(new long[] {lit.getPosition(), lit.getPosition() + lit.getPosLength()});
        }
        gaps.sort((x, y) -> Long.compare(x[0], y[0]));
        List<Long> range = new ArrayList<>();
        long start = 0;
        for (long[] gap : gaps) {
            range.add(start);
            range.add(gap[0] - start);
            start = gap[1];
        }
        range.add(start);
        range.add(pdf.length - start);
        byteRange = new long[range.size()];
        StringBuilder text = new StringBuilder("[");
        for (int k = 0; k < byteRange.length; k++) {
            byteRange[k] = range.get(k);
            text.append(k == 0 ? "" : " ").append(byteRange[k]);
        }
        text.append(']');
        byte[] brBytes = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        if (brBytes.length > byteRangeLiteral.getPosLength()) {
            throw new DocumentException("The byte range does not fit.");
        }
        System.arraycopy(brBytes, 0, pdf, (int) byteRangeLiteral.getPosition(), brBytes.length);
    }

    private com.lowagie.text.pdf.PdfDictionary defaultDictionary() {
        com.lowagie.text.pdf.PdfSignature dic = new com.lowagie.text.pdf.PdfSignature(
                com.lowagie.text.pdf.PdfName.ADOBE_PPKLITE, com.lowagie.text.pdf.PdfName.ADBE_PKCS7_DETACHED);
        dic.setDate(new com.lowagie.text.pdf.PdfDate(signDate));
        if (reason != null) {
            dic.setReason(reason);
        }
        if (location != null) {
            dic.setLocation(location);
        }
        if (contact != null) {
            dic.setContact(contact);
        }
        return dic;
    }

    /** Certification with no changes allowed (DocMDP, P 1). */
    private void addDocMdp(com.lowagie.text.pdf.PdfDictionary dict, com.lowagie.text.pdf.PdfIndirectReference ref,
            com.lowagie.text.pdf.PdfReader reader) {
        com.lowagie.text.pdf.PdfDictionary params = new com.lowagie.text.pdf.PdfDictionary();
        params.put(com.lowagie.text.pdf.PdfName.TYPE, com.lowagie.text.pdf.PdfName.TRANSFORMPARAMS);
        params.put(com.lowagie.text.pdf.PdfName.P, new com.lowagie.text.pdf.PdfNumber(1));
        params.put(com.lowagie.text.pdf.PdfName.V, new com.lowagie.text.pdf.PdfName("1.2"));
        com.lowagie.text.pdf.PdfDictionary sigRef = new com.lowagie.text.pdf.PdfDictionary();
        sigRef.put(com.lowagie.text.pdf.PdfName.TYPE, com.lowagie.text.pdf.PdfName.SIGREF);
        sigRef.put(com.lowagie.text.pdf.PdfName.TRANSFORMMETHOD, com.lowagie.text.pdf.PdfName.DOCMDP);
        sigRef.put(com.lowagie.text.pdf.PdfName.TRANSFORMPARAMS, params);
        com.lowagie.text.pdf.PdfArray refs = new com.lowagie.text.pdf.PdfArray();
        refs.add(sigRef);
        dict.put(com.lowagie.text.pdf.PdfName.REFERENCE, refs);
        com.lowagie.text.pdf.PdfDictionary perms = new com.lowagie.text.pdf.PdfDictionary();
        perms.put(com.lowagie.text.pdf.PdfName.DOCMDP, ref);
        com.lowagie.text.pdf.PdfDictionary catalog = reader.getCatalog();
        catalog.put(com.lowagie.text.pdf.PdfName.PERMS, perms);
        stamper.core.markUsed(catalog);
    }

    /** The signed byte ranges of the pre-closed document. */
    public InputStream h() throws IOException {
        if (pdf == null) {
            throw new IOException("The document is not pre closed.");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k + 1 < byteRange.length; k += 2) {
            out.write(pdf, (int) byteRange[k], (int) byteRange[k + 1]);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** Close: the update's values (the /Contents) fill the placeholders; the PDF goes to the stamper's stream. */
    public void b(cf update) throws IOException, DocumentException {
        if (pdf == null) {
            throw new DocumentException("The document is not pre closed.");
        }
        com.lowagie.text.pdf.PdfDictionary values = update.dict();
        for (com.lowagie.text.pdf.PdfName key : values.getKeys()) {
            PdfLiteral lit = literals.get(key);
            if (lit == null) {
                throw new IllegalArgumentException("The key " + key + " has no place reserved.");
            }
            byte[] bytes = serialize(values.get(key), lit.getPosLength());
            System.arraycopy(bytes, 0, pdf, (int) lit.getPosition(), bytes.length);
        }
        stamper.out.write(pdf);
        stamper.out.flush();
    }

    /** The value as written in the file; a string is written in hex, zero-filled to the reserved length. */
    private static byte[] serialize(com.lowagie.text.pdf.PdfObject value, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (value instanceof com.lowagie.text.pdf.PdfString) {
            byte[] raw = ((com.lowagie.text.pdf.PdfString) value).getOriginalBytes();
            StringBuilder hex = new StringBuilder("<");
            for (byte b : raw) {
                hex.append(String.format("%02x", b & 0xff));
            }
            while (hex.length() < length - 1) {
                hex.append('0');
            }
            out.write(hex.append('>').toString().getBytes(StandardCharsets.ISO_8859_1));
        } else {
            value.toPdf(null, out);
        }
        if (out.size() > length) {
            throw new IllegalArgumentException("The value is larger than the reserved place.");
        }
        return out.toByteArray();
    }
}
