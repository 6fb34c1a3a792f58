/*
 * Stand-in for the maker's PDF library: walks a content stream, telling a listener of its text blocks and
 * of the images it draws, going into the form XObjects it draws.
 */
package com.valvotra.tgtext.text.pdf.parser;

import com.valvotra.tgtext.text.pdf.be;
import com.valvotra.tgtext.text.pdf.cf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfContentParser;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

public class r {

    private final w listener;

    public r(w listener) {
        this.listener = listener;
    }

    /** Walks the content with its resources. */
    public void a(byte[] content, cf resources) throws IOException {
        walk(content, resources == null ? null : resources.dict());
    }

    private void walk(byte[] content, PdfDictionary resources) throws IOException {
        PdfContentParser parser = new PdfContentParser(new PRTokeniser(content));
        List<PdfObject> operands = new ArrayList<>();
        while (!parser.parse(operands).isEmpty()) {
            String operator = operands.get(operands.size() - 1).toString();
            if ("BT".equals(operator)) {
                listener.a();
            } else if ("ET".equals(operator)) {
                listener.b();
            } else if ("Do".equals(operator) && resources != null && operands.get(0) instanceof PdfName) {
                PdfDictionary xObjects = resources.getAsDict(PdfName.XOBJECT);
                PdfObject xObject = xObjects == null ? null : PdfReader.getPdfObject(xObjects.get((PdfName) operands.get(0)));
                if (xObject instanceof PRStream) {
                    PRStream stream = (PRStream) xObject;
                    PdfName subtype = stream.getAsName(PdfName.SUBTYPE);
                    if (PdfName.IMAGE.equals(subtype)) {
                        listener.a(new h(new be(stream)));
                    } else if (PdfName.FORM.equals(subtype)) {
                        PdfDictionary own = stream.getAsDict(PdfName.RESOURCES);
                        walk(PdfReader.getStreamBytes(stream), own != null ? own : resources);
                    }
                }
            }
        }
    }
}
