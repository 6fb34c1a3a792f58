/*
 * Checks how PdfSealSigner attaches signature time-stamps. A local TsaServer is started once on a
 * free port for the whole class and stopped after it. Each test either seals a generated PDF and
 * merges an external CMS with a primary TSA URL and backups, or time-stamps a detached CMS
 * directly or through a recording HTTP proxy. Unreachable URLs come from binding a loopback port
 * and releasing it, so connections there are refused. Results are read from the per-signature
 * report elements that signInfos returns.
 */
package com.valvotra.tgpdfsign.sign;

import static com.valvotra.tgpdfsign.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpServer;
import com.valvotra.tsa.TsaServer;

class TimestampTest {

    /**
     * Shared by every test. It is set in startTsa before any test runs and stopped in stopTsa
     * after all of them.
     */
    static TsaServer tsa;

    @TempDir
    File dir;

    @BeforeAll
    static void startTsa() throws Exception {
        // Port 0 lets the server pick a free port, and url() reports the address it got.
        tsa = TsaServer.start(0);
    }

    @AfterAll
    static void stopTsa() {
        tsa.stop();
    }

    /**
     * The socket is closed when the try block ends, so the returned loopback URL points at a port
     * with no listener.
     */
    private static String deadUrl() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /**
     * Seals a one-page PDF, then merges a CMS over the signed bytes using the given primary URL
     * and backup list. Returns the report of the first signature. The URL strings carry
     * comma-separated suffixes after the address, such as ",SHA-256" or ",SHA-256,user,secret".
     */
    private static Element mergedWith(String url, List<String> backups) throws Exception {
        PdfSealSigner signer = new PdfSealSigner();
        assertEquals(0, signer.openPdf(pdf(page("ts@100,700"))));
        // Caps each TSA attempt at 3000 ms.
        signer.setTimeout(3000);
        signer.setSignature(seal("1", 200, 300));
        assertEquals(0, signer.sign());
        assertEquals(0, signer.mergeSignature(cms(signer.getSignedPdfData()), "hash", url, backups));
        return signInfos(signer.getSignedPdfBytes()).get(0);
    }

    @Test
    void mergeTimestampedByTsaOrBackup() throws Exception {
        // The first merge reaches the TSA directly. The second has a dead primary and a dead first
        // backup, so its time-stamp can only come from the last backup, which carries credentials.
        // Both must verify with timeFrom "tsa" and the test TSA as stamper.
        for (Element e : new Element[] {mergedWith(tsa.url() + ",SHA-256", null),
                mergedWith(deadUrl() + ",SHA-256", new ArrayList<>(List.of(deadUrl(), tsa.url() + ",SHA-256,user,secret")))}) {
            assertEquals("0", text(e, "verifyCode"));
            assertEquals("1", text(e, "verify"));
            assertEquals("tsa", text(e, "timeFrom"));
            assertEquals("tgpdfsign Test TSA", text(e, "timeStamper"));
        }
        // no TSA answers: the signature is merged without a time-stamp
        Element e = mergedWith(deadUrl(), new ArrayList<>(List.of(deadUrl())));
        // verify stays 1, so a missing time-stamp does not fail the signature.
        assertEquals("1", text(e, "verify"));
        assertEquals("local", text(e, "timeFrom"));
    }

    /**
     * Takes the time-stamp token from the first signer's unsigned attributes and checks that its
     * message imprint is the digest of that signer's signature value. The digest is SHA-1 when the
     * token names 1.3.14.3.2.26 and SHA-256 otherwise. This throws when the attribute is absent,
     * because get then returns null.
     */
    private static TimeStampToken token(byte[] cms) throws Exception {
        SignerInformation s = new CMSSignedData(cms).getSignerInfos().getSigners().iterator().next();
        TimeStampToken t = new TimeStampToken(new CMSSignedData(s.getUnsignedAttributes()
                .get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0)
                .toASN1Primitive().getEncoded()));
        String alg = t.getTimeStampInfo().getHashAlgorithm().getAlgorithm().getId().equals("1.3.14.3.2.26") ? "SHA-1" : "SHA-256";
        assertArrayEquals(MessageDigest.getInstance(alg).digest(s.getSignature()), t.getTimeStampInfo().getMessageImprintDigest());
        return t;
    }

    @Test
    void addTimestampDirectOrThroughProxy() throws Exception {
        String sig = cms("data".getBytes());
        PdfSealSigner signer = new PdfSealSigner();
        // With no TSA URL, addTimestamp returns the decoded CMS bytes unchanged.
        assertArrayEquals(Base64.getDecoder().decode(sig), signer.addTimestamp(sig, null, null));
        // the digest defaults to SHA-1
        assertEquals("1.3.14.3.2.26", token(signer.addTimestamp(sig, tsa.url(), null))
                .getTimeStampInfo().getHashAlgorithm().getAlgorithm().getId());

        // The proxy records each request's URI and Proxy-Authorization header. It then forwards
        // the body to the real TSA by POST and relays the answer with status 200.
        List<String> seen = new ArrayList<>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", ex -> {
            seen.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Proxy-Authorization"));
            HttpURLConnection c = (HttpURLConnection) new URL(tsa.url()).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(ex.getRequestBody().readAllBytes());
            byte[] body = c.getInputStream().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        proxy.start();
        try {
            signer.setProxy("127.0.0.1", proxy.getAddress().getPort(), "pu", "pp");
            // The issuer of the token's signer id shows that the answer came from the test TSA,
            // routed through the proxy.
            assertEquals("tgpdfsign Test TSA", token(signer.addTimestamp(sig, tsa.url() + ",SHA-256", null)).getSID()
                    .getIssuer().getRDNs()[0].getFirst().getValue().toString());
            // Exactly one request passed the proxy. It was addressed with the absolute TSA URL and
            // carried Basic credentials built from "pu:pp".
            assertEquals(List.of(tsa.url() + " Basic " + Base64.getEncoder().encodeToString("pu:pp".getBytes())), seen);
        } finally {
            proxy.stop(0);
        }
    }

    /**
     * Writes the sealed PDF to a file before any signature value exists. It then reads the signed
     * ranges back from that file, signs them, and merges the CMS into a second file. The primary
     * URL is dead, so the time-stamp must come from the single backup.
     */
    @Test
    void deferredMergeWithTimestamp() throws Exception {
        PdfSealSigner signer = new PdfSealSigner();
        assertEquals(0, signer.openPdf(pdf(page("deferred@100,700"))));
        signer.setSignature(seal("1", 200, 300));
        File blank = new File(dir, "blank.pdf");
        assertEquals(0, signer.signToFile(blank.getPath()));
        PdfSealSigner reader = new PdfSealSigner();
        assertEquals(0, reader.openPdf(blank.getPath()));
        // These range bytes are what the external CMS signs. The value returned by X() is passed
        // together with the field name.
        String sig = cms(reader.getSignedRangeData(reader.getReader().X(), "Signature1"));
        // The reader is closed before the merge opens the same file.
        reader.close();
        File out = new File(dir, "out.pdf");
        assertEquals(0, new PdfSealSigner().mergeSignatureIntoPdf(sig, blank.getPath(), out.getPath(),
                deadUrl(), "Signature1", new ArrayList<>(List.of(tsa.url() + ",SHA-256"))));
        Element e = signInfos(Files.readAllBytes(out.toPath())).get(0);
        assertEquals("0", text(e, "verifyCode"));
        assertEquals("tsa", text(e, "timeFrom"));
    }
}
