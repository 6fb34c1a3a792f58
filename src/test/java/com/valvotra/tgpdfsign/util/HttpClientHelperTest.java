/*
 * Exercises the shared HttpClientHelper against two loopback servers: a test TSA that receives an
 * encoded time-stamp request by POST, and a plain HTTP server answering GET on /hello with UTF-8
 * text. It checks that a TSA reply parses and validates, that an HTTP 400 yields null, that
 * non-ASCII text survives the GET, and that blank URLs throw.
 */
package com.valvotra.tgpdfsign.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.valvotra.tsa.TsaServer;

class HttpClientHelperTest {

    @Test
    void postsToTsaAndGets() throws Exception {
        TsaServer tsa = TsaServer.start(0);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/hello", ex -> {
            byte[] body = "你好 ok".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        HttpClientHelper client = HttpClientHelper.getInstance();
        try {
            // The request asks for SHA-256 over 32 zero bytes with nonce 10. validate then checks
            // the reply against this imprint and nonce.
            TimeStampRequest req = new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, new byte[32], BigInteger.TEN);
            TimeStampResponse resp = new TimeStampResponse(client.postRequest(tsa.url(), req.getEncoded()));
            resp.validate(req);
            assertNotNull(resp.getTimeStampToken());
            // the TSA refuses what is not a request (HTTP 400): no answer
            assertNull(client.postRequest(tsa.url(), "junk".getBytes()));
            // The body is sent as UTF-8 with a matching Content-Type and must come back as the
            // same string.
            assertEquals("你好 ok", client.getRequest2("http://127.0.0.1:" + http.getAddress().getPort() + "/hello"));
            // A URL made of one space is rejected like the empty one below, by throwing rather
            // than returning null.
            assertThrows(IllegalArgumentException.class, () -> client.postRequest(" ", new byte[1]));
            assertThrows(IllegalArgumentException.class, () -> client.getRequest2(""));
        } finally {
            http.stop(0);
            tsa.stop();
        }
    }
}
