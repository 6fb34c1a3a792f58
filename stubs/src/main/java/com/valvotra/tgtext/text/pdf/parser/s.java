/*
 * Stand-in for the maker's PDF library: reads a page's text with the place of each glyph. OpenPDF's own parser
 * gives no glyph places (and fails on Identity-H text), so the page's content and resources, as the OpenPDF
 * reader holds them (already decrypted), are copied into PDFBox objects and PDFBox's content engine runs on them.
 */
package com.valvotra.tgtext.text.pdf.parser;

import com.valvotra.tgtext.text.pdf.ek;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfBoolean;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.DrawObject;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetGraphicsStateParameters;
import org.apache.pdfbox.contentstream.operator.state.SetMatrix;
import org.apache.pdfbox.contentstream.operator.text.BeginText;
import org.apache.pdfbox.contentstream.operator.text.EndText;
import org.apache.pdfbox.contentstream.operator.text.MoveText;
import org.apache.pdfbox.contentstream.operator.text.MoveTextSetLeading;
import org.apache.pdfbox.contentstream.operator.text.NextLine;
import org.apache.pdfbox.contentstream.operator.text.SetCharSpacing;
import org.apache.pdfbox.contentstream.operator.text.SetFontAndSize;
import org.apache.pdfbox.contentstream.operator.text.SetTextHorizontalScaling;
import org.apache.pdfbox.contentstream.operator.text.SetTextLeading;
import org.apache.pdfbox.contentstream.operator.text.SetTextRenderingMode;
import org.apache.pdfbox.contentstream.operator.text.SetTextRise;
import org.apache.pdfbox.contentstream.operator.text.SetWordSpacing;
import org.apache.pdfbox.contentstream.operator.text.ShowText;
import org.apache.pdfbox.contentstream.operator.text.ShowTextAdjusted;
import org.apache.pdfbox.contentstream.operator.text.ShowTextLine;
import org.apache.pdfbox.contentstream.operator.text.ShowTextLineAndSpace;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.DefaultResourceCache;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

public class s {

    private final ek reader;
    /** PDFBox copies of the document's indirect objects, by "number generation". */
    private final Map<String, COSObject> copies = new HashMap<>();
    private final DefaultResourceCache cache = new DefaultResourceCache();

    public s(ek reader) {
        this.reader = reader;
    }

    /** Tells the listener the page's text blocks and glyphs, each glyph with its box in the page's user space. */
    public void a(int page, w listener) throws IOException {
        PdfDictionary pageDict = reader.core.getPageN(page);
        COSDictionary copy = new COSDictionary();
        copy.setItem(COSName.TYPE, COSName.PAGE);
        COSBase contents = cos(pageDict.get(PdfName.CONTENTS));
        if (contents != null) {
            copy.setItem(COSName.CONTENTS, contents);
        }
        COSBase resources = cos(pageDict.get(PdfName.RESOURCES));
        COSDictionary resourceDict = resources instanceof COSObject
                ? (COSDictionary) ((COSObject) resources).getObject() : (COSDictionary) resources;
        PDPage pdPage = new PDPage(copy) {
            @Override
            public PDResources getResources() {
                return new PDResources(resourceDict == null ? new COSDictionary() : resourceDict, cache);
            }
        };
        new Engine(listener).processPage(pdPage);
    }

    private COSBase cos(PdfObject o) throws IOException {
        if (o == null) {
            return null;
        }
        if (o instanceof PdfIndirectReference) {
            PdfIndirectReference ref = (PdfIndirectReference) o;
            String key = ref.getNumber() + " " + ref.getGeneration();
            COSObject known = copies.get(key);
            if (known != null) {
                return known;
            }
            PdfObject target = PdfReader.getPdfObject(o);
            if (target == null) {
                return COSNull.NULL;
            }
            if (!target.isDictionary() && !target.isStream() && !target.isArray()) {
                return cos(target);
            }
            COSBase container = target.isArray() ? new COSArray() : target.isStream() ? new COSStream() : new COSDictionary();
            COSObject object = new COSObject(container);
            copies.put(key, object); // before filling: the graph may have cycles
            fill(container, target);
            return object;
        }
        if (o.isDictionary() || o.isStream() || o.isArray()) {
            COSBase container = o.isArray() ? new COSArray() : o.isStream() ? new COSStream() : new COSDictionary();
            fill(container, o);
            return container;
        }
        if (o.isName()) {
            return name((PdfName) o);
        }
        if (o.isNumber()) {
            PdfNumber number = (PdfNumber) o;
            double value = number.doubleValue();
            return value == Math.rint(value) && !number.toString().contains(".")
                    ? COSInteger.get((long) value) : new COSFloat((float) value);
        }
        if (o.isString()) {
            return new COSString(((PdfString) o).getBytes());
        }
        if (o.isBoolean()) {
            return COSBoolean.getBoolean(((PdfBoolean) o).booleanValue());
        }
        return COSNull.NULL;
    }

    private void fill(COSBase container, PdfObject source) throws IOException {
        if (container instanceof COSArray) {
            for (PdfObject element : ((PdfArray) source).getElements()) {
                ((COSArray) container).add(cos(element));
            }
            return;
        }
        PdfDictionary dict = (PdfDictionary) source;
        COSDictionary target = (COSDictionary) container;
        boolean image = container instanceof COSStream && PdfName.IMAGE.equals(dict.getAsName(PdfName.SUBTYPE));
        for (PdfName key : dict.getKeys()) {
            if (image && !PdfName.TYPE.equals(key) && !PdfName.SUBTYPE.equals(key)) {
                continue; // the text engine does not look into images
            }
            target.setItem(name(key), cos(dict.get(key)));
        }
        if (container instanceof COSStream) {
            byte[] data = image || !(source instanceof PRStream) ? new byte[0] : PdfReader.getStreamBytesRaw((PRStream) source);
            try (OutputStream out = ((COSStream) container).createRawOutputStream()) {
                out.write(data);
            }
        }
    }

    /** A name as PDFBox reads it from a file: its bytes as UTF-8 where they are, else as Windows-1252. */
    private static COSName name(PdfName name) {
        byte[] bytes = PdfName.decodeName(name.toString()).getBytes(StandardCharsets.ISO_8859_1);
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, Charset.forName("windows-1252"));
        }
        return COSName.getPDFName(text);
    }

    /** PDFBox's content engine with the text and graphics-state operators, reporting each glyph. */
    private static class Engine extends PDFStreamEngine {

        private final w listener;

        Engine(w listener) {
            this.listener = listener;
            addOperator(new BeginText(this));
            addOperator(new EndText(this));
            addOperator(new Concatenate(this));
            addOperator(new Save(this));
            addOperator(new Restore(this));
            addOperator(new SetMatrix(this));
            addOperator(new SetGraphicsStateParameters(this));
            addOperator(new DrawObject(this));
            addOperator(new MoveText(this));
            addOperator(new MoveTextSetLeading(this));
            addOperator(new NextLine(this));
            addOperator(new SetCharSpacing(this));
            addOperator(new SetFontAndSize(this));
            addOperator(new SetTextHorizontalScaling(this));
            addOperator(new SetTextLeading(this));
            addOperator(new SetTextRenderingMode(this));
            addOperator(new SetTextRise(this));
            addOperator(new SetWordSpacing(this));
            addOperator(new ShowText(this));
            addOperator(new ShowTextAdjusted(this));
            addOperator(new ShowTextLine(this));
            addOperator(new ShowTextLineAndSpace(this));
        }

        @Override
        public void beginText() throws IOException {
            super.beginText();
            listener.a();
        }

        @Override
        public void endText() throws IOException {
            super.endText();
            listener.b();
        }

        @Override
        protected void showGlyph(Matrix trm, PDFont font, int code, Vector displacement) throws IOException {
            String text = font.toUnicode(code);
            float ascent = 800;
            float descent = -200;
            PDFontDescriptor descriptor = font.getFontDescriptor();
            if (descriptor != null && descriptor.getAscent() > descriptor.getDescent()) {
                ascent = descriptor.getAscent();
                descent = descriptor.getDescent();
            }
            // the glyph's box in glyph space (1/1000 of the text size), to user space by the text rendering matrix
            float[][] corners = {{0, descent / 1000}, {displacement.getX(), descent / 1000},
                    {0, ascent / 1000}, {displacement.getX(), ascent / 1000}};
            float llx = Float.MAX_VALUE;
            float lly = Float.MAX_VALUE;
            float urx = -Float.MAX_VALUE;
            float ury = -Float.MAX_VALUE;
            for (float[] corner : corners) {
                Point2D.Float p = trm.transformPoint(corner[0], corner[1]);
                llx = Math.min(llx, p.x);
                lly = Math.min(lly, p.y);
                urx = Math.max(urx, p.x);
                ury = Math.max(ury, p.y);
            }
            listener.a(new ab(text == null ? "" : text, llx, lly, urx, ury));
        }
    }
}
