/*
 * Stand-in for the maker's PDF library: changes to a document, handing on to OpenPDF's PdfStamper. A stamper
 * for a signature writes into a buffer of its own; its signature appearance writes the final bytes to the
 * caller's stream.
 */
package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.DocumentException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {

    final ek reader;
    final com.lowagie.text.pdf.PdfStamper core;
    /** The caller's stream. */
    final OutputStream out;
    /** Where a signature stamper writes; null for a plain one. */
    final ByteArrayOutputStream buffer;
    private final PdfReader pdfReader;
    private final PdfWriter writer;
    private AcroFields fields;
    private PdfSignatureAppearance appearance;
    private boolean closed;

    PdfStamper(ek reader, OutputStream out, char version, boolean append, boolean signing) throws IOException {
        this.reader = reader;
        this.out = out;
        this.buffer = signing ? new ByteArrayOutputStream() : null;
        try {
            this.core = new com.lowagie.text.pdf.PdfStamper(reader.core, signing ? buffer : out, version, append);
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            throw new com.valvotra.tgtext.text.exceptions.a(e.getMessage());
        }
        this.pdfReader = new PdfReader(reader);
        this.writer = new PdfWriter(core.getWriter());
    }

    /** The document. */
    public PdfReader g() {
        return pdfReader;
    }

    /** The writer. */
    public PdfWriter f() {
        return writer;
    }

    /** The form fields. */
    public AcroFields h() {
        if (fields == null) {
            fields = new AcroFields(core.getAcroFields());
        }
        return fields;
    }

    /** Adds an annotation (or form field) to a page. */
    public void a(PdfAnnotation annotation, int page) {
        core.addAnnotation(annotation.annot(), page);
    }

    /** The signature appearance. */
    public PdfSignatureAppearance b() {
        if (appearance == null) {
            appearance = new PdfSignatureAppearance(this);
        }
        return appearance;
    }

    /** Closes; nothing more once the signature appearance has taken over the output. */
    public void d() throws DocumentException, IOException {
        if (closed || (appearance != null && appearance.preClosed())) {
            return;
        }
        closed = true;
        try {
            core.close();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
        if (buffer != null) {
            buffer.writeTo(out);
            out.flush();
        }
    }
}
