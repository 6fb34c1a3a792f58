/*
 * Stand-in for the maker's PDF library: an RFC 3161 time-stamp client over HTTP (Bouncy Castle TSP,
 * java.net.HttpURLConnection), with basic auth and an HTTP proxy when given.
 */
package com.valvotra.tgtext.text.pdf.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

public class ah implements ag {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String url;
    private final String user;
    private final String password;
    private final String proxyHost;
    private final int proxyPort;
    private final String proxyUser;
    private final String proxyPassword;
    private final int timeoutMs;

    public ah(String url, String user, String password, int timeoutMs) {
        this(url, user, password, null, 0, null, null, timeoutMs);
    }

    /** A null or empty proxyHost means no proxy. */
    public ah(String url, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, int timeoutMs) {
        this(url, null, null, proxyHost, proxyPort, proxyUser, proxyPassword, timeoutMs);
    }

    private ah(String url, String user, String password, String proxyHost, int proxyPort, String proxyUser,
            String proxyPassword, int timeoutMs) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public byte[] a(byte[] imprint, String digestAlg) throws IOException, TSPException {
        TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
        gen.setCertReq(true);
        TimeStampRequest request = gen.generate(digestOid(digestAlg), imprint, new BigInteger(63, RANDOM));
        byte[] body = request.getEncoded();

        HttpURLConnection con = (HttpURLConnection) (empty(proxyHost) ? new URL(url).openConnection()
                : new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort))));
        try {
            con.setConnectTimeout(timeoutMs);
            con.setReadTimeout(timeoutMs);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/timestamp-query");
            if (!empty(user)) {
                con.setRequestProperty("Authorization", basic(user, password));
            }
            if (!empty(proxyHost) && !empty(proxyUser)) {
                con.setRequestProperty("Proxy-Authorization", basic(proxyUser, proxyPassword));
            }
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("TSA answered HTTP " + code + " " + con.getResponseMessage());
            }
            TimeStampResponse response;
            try (InputStream in = con.getInputStream()) {
                response = new TimeStampResponse(in.readAllBytes());
            }
            response.validate(request);
            TimeStampToken token = response.getTimeStampToken();
            if (token == null) {
                throw new TSPException("TSA refused the request: status " + response.getStatus() + " "
                        + response.getStatusString());
            }
            return token.getEncoded();
        } finally {
            con.disconnect();
        }
    }

    private static ASN1ObjectIdentifier digestOid(String alg) {
        switch (alg.replace("-", "").toUpperCase()) {
            case "SHA1":
                return OIWObjectIdentifiers.idSHA1;
            case "SHA256":
                return NISTObjectIdentifiers.id_sha256;
            case "SM3":
                return GMObjectIdentifiers.sm3;
            default:
                throw new IllegalArgumentException("unsupported time-stamp digest " + alg);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String basic(String user, String password) {
        String pair = user + ":" + (password == null ? "" : password);
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }
}
