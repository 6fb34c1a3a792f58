/*
 * Test helpers that rewrite a PDF through an OpenPDF PdfStamper. edit runs one lambda on the
 * stamper and reader and returns the new bytes, and pages, encrypt and links are edits built on
 * it. linkCount reads a PDF back and counts its link annotations. signed runs the full
 * PdfSealSigner sequence with a CMS signature from TestSupport.
 */
package com.valvotra.tgpdfsign;

import static com.valvotra.tgpdfsign.TestSupport.*;

import java.io.ByteArrayOutputStream;

import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfRectangle;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.valvotra.tgpdfsign.sign.PdfSealSigner;

/**
 * PDFs changed with OpenPDF for the reading-side tests: rotated pages, boxes, encryption, links; signed PDFs.
 */
public final class PdfEdits {

    private PdfEdits() {
    }

    /**
     * One change applied to an open stamper; the reader is passed in so the change can walk the
     * pages.
     */
    public interface Edit {
        void apply(PdfStamper stamper, PdfReader reader) throws Exception;
    }

    /** The PDF rewritten with the edit. */
    public static byte[] edit(byte[] pdf, Edit edit) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stamper is not in append mode, so the whole file is rewritten rather than updated
        // incrementally.
        PdfStamper stamper = new PdfStamper(reader, out);
        edit.apply(stamper, reader);
        // Closing the stamper writes the output, so the bytes are read only after this call.
        stamper.close();
        return out.toByteArray();
    }

    /** Every page with that /Rotate and, when given (llx, lly, urx, ury), that box (/CropBox or /MediaBox). */
    public static byte[] pages(byte[] pdf, int rotate, PdfName box, float... rect) throws Exception {
        // rect must hold four values whenever box is given; every page gets the /Rotate either
        // way, and an existing box entry is replaced.
        return edit(pdf, (stamper, reader) -> {
            for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                PdfDictionary page = reader.getPageN(p);
                page.put(PdfName.ROTATE, new PdfNumber(rotate));
                if (box != null) {
                    page.put(box, new PdfRectangle(rect[0], rect[1], rect[2], rect[3]));
                }
            }
        });
    }

    public static byte[] encrypt(byte[] pdf, String user, String owner, int permissions) throws Exception {
        // The passwords become bytes in the platform default charset, and the permission bits go
        // into 128-bit standard encryption.
        return edit(pdf, (stamper, reader) -> stamper.setEncryption(user.getBytes(), owner.getBytes(), permissions,
                PdfWriter.STANDARD_ENCRYPTION_128));
    }

    /** A link annotation on every page. */
    public static byte[] links(byte[] pdf) throws Exception {
        return edit(pdf, (stamper, reader) -> {
            for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                // Each link covers the rectangle from (50, 50) to (150, 70) on its page.
                stamper.addAnnotation(PdfAnnotation.createLink(stamper.getWriter(),
                        new com.lowagie.text.Rectangle(50, 50, 150, 70), PdfAnnotation.HIGHLIGHT_INVERT,
                        new PdfAction("https://example.com/")), p);
            }
        });
    }

    /** The number of /Link annotations on all pages. */
    public static int linkCount(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        int count = 0;
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            PdfArray annots = reader.getPageN(p).getAsArray(PdfName.ANNOTS);
            // Pages without /Annots are skipped, and only entries whose /Subtype is /Link are
            // counted.
            for (int i = 0; annots != null && i < annots.size(); i++) {
                count += PdfName.LINK.equals(annots.getAsDict(i).getAsName(PdfName.SUBTYPE)) ? 1 : 0;
            }
        }
        return count;
    }

    /** The PDF with one more seal signature on page 1, signed elsewhere (as SealSignTest does). */
    public static byte[] signed(byte[] pdf, boolean cleanLinks) throws Exception {
        PdfSealSigner signer = new PdfSealSigner();
        // The steps follow the signer's order: open, set options and the seal request, sign to fix
        // the bytes to sign, sign those bytes outside, merge, then read the final PDF.
        signer.openPdf(pdf);
        signer.setCleanLinkAnnots(cleanLinks);
        signer.setSignature(seal("1", 200, 300));
        signer.sign();
        // The CMS signature covers exactly what getSignedPdfData returns.
        signer.mergeSignature(cms(signer.getSignedPdfData()), "hash");
        return signer.getSignedPdfBytes();
    }
}
