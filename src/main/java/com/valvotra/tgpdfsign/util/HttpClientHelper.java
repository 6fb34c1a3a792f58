/*
 * Wraps one pooled Apache HttpClient, built in the constructor with a retry policy, connection
 * limits and 2-second timeouts, and shares it through an eagerly created static instance.
 * getRequest2 fetches a URL as UTF-8 text; postRequest sends raw bytes as a timestamp query and
 * returns the body of a 200 reply. Both apply the same RequestConfig, close the response in a
 * finally block, and log elapsed time at debug level on success. The client and config are exposed
 * for callers that build their own requests.
 */
package com.valvotra.tgpdfsign.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientHelper {
    private static final Logger logger = LoggerFactory.getLogger(HttpClientHelper.class);

    private CloseableHttpClient httpClient;

    private RequestConfig requestConfig;

    /**
     * Created when the class loads; the constructor stays public, so other instances with their
     * own pools can still be made.
     */
    private static HttpClientHelper instance = new HttpClientHelper();

    /**
     * These are instance field initializers, so they are set before the constructor body reads
     * them. maxTotal, maxPerRoute and the timeouts are copied into the pool and RequestConfig at
     * construction, while retryCount is read by the retry handler on every failure.
     */
    private int retryCount = 2;
    private int maxTotal = 200;
    private int maxPerRoute = 200;
    private int connectionRequestTimeout = 2000;
    private int connectTimeout = 2000;
    private int socketTimeout = 2000;

    public static HttpClientHelper getInstance() {
        return instance;
    }

    public HttpClientHelper() {
        PlainConnectionSocketFactory plainsf = PlainConnectionSocketFactory.getSocketFactory();
        SSLConnectionSocketFactory sslsf = SSLConnectionSocketFactory.getSocketFactory();

        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", plainsf).register("https", sslsf).build();

        HttpRequestRetryHandler httpRequestRetryHandler = new HttpRequestRetryHandler() {
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                // executionCount is 1 after the first failed attempt, so with retryCount 2 a
                // request is retried at most once: a failure on attempt 2 stops here.
                if (executionCount >= retryCount) {
                    return false;
                } else if (exception instanceof NoHttpResponseException) {
                    return true;
                } else if (exception instanceof SSLHandshakeException) {
                    return false;
                } else if (exception instanceof InterruptedIOException) {
                    return false;
                } else if (exception instanceof UnknownHostException) {
                    return false;
                } else if (exception instanceof ConnectTimeoutException) {
                    return false;
                } else if (exception instanceof SSLException) {
                    return false;
                } else {
                    // Any other IOException is retried only for requests without a body, such as
                    // GET; a POST from postRequest carries a ByteArrayEntity and is not retried
                    // here.
                    HttpClientContext finalContext = HttpClientContext.adapt(context);
                    final HttpRequest request = finalContext.getRequest();
                    if (!(request instanceof HttpEntityEnclosingRequest)) {
                        return true;
                    }

                    return false;
                }
            }
        };
        // Both schemes share one pool capped at 200 connections in total and 200 per route, with
        // SO_KEEPALIVE on every socket.
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);
        cm.setDefaultSocketConfig(SocketConfig.custom().setSoKeepAlive(true).build());
        cm.setMaxTotal(maxTotal);
        cm.setDefaultMaxPerRoute(maxPerRoute);
        httpClient = HttpClients.custom().setConnectionManager(cm).setRetryHandler(httpRequestRetryHandler).build();

        // Applied per request below: 2000 ms each to lease a pooled connection, to connect, and to
        // wait between incoming data.
        RequestConfig.Builder requestBuilder = RequestConfig.custom().setConnectionRequestTimeout(connectionRequestTimeout).setConnectTimeout(connectTimeout).setSocketTimeout(socketTimeout);
        requestConfig = requestBuilder.build();
    }

    /**
     * 发送GET请求，返回响应内容
     *
     * @param targetUrl
     * @return
     * @throws Exception
     */
    public String getRequest2(String targetUrl) throws Exception {
        long start = System.currentTimeMillis();
        // Blank URLs fail with IllegalArgumentException before any connection is taken.
        if (StringUtils.isBlank(targetUrl)) {
            throw new IllegalArgumentException("调用getRequest方法，targetUrl不能为空!");
        }
        CloseableHttpResponse response = null;
        String responseResult = null;
        try {
            // 创建httpget.
            HttpGet httpget = new HttpGet(targetUrl);
            httpget.setConfig(requestConfig);

            // 执行get请求.
            response = httpClient.execute(httpget);

            // 获取响应实体
            HttpEntity entity = response.getEntity();
            // The body is read as UTF-8 whatever the status code, so error pages come back like
            // normal content.
            responseResult = EntityUtils.toString(entity, "UTF-8");
        } finally {
            if (response != null) {
                response.close();
            }
        }
        // Timing is logged only when no exception escaped the try.
        long end = System.currentTimeMillis();
        logger.debug("getRequest " + targetUrl + " elapse " + (end - start) + " ms " );
        return responseResult;
    }


    /**
     * 调用时间戳服务请求时间戳
     *
     * @param targetUrl
     * @param requestContent
     * @return
     * @throws IOException
     */
    public byte[] postRequest(String targetUrl, byte[] requestContent) throws IOException {
        long start = System.currentTimeMillis();
        if (StringUtils.isBlank(targetUrl)) {
            throw new IllegalArgumentException("调用postRequest方法，targetUrl不能为空!");
        }
        byte[] responseResult = null;
        CloseableHttpResponse response = null;
        try {
            // 创建HttpPost
            HttpPost httppost = new HttpPost(targetUrl);
            httppost.setConfig(requestConfig);
            // Headers and entity type mark the body as a binary timestamp query; the content
            // encoding set on the entity is only a header, and the bytes are sent unchanged.
            httppost.setHeader("Content-Transfer-Encoding", "BINARY");
            httppost.setHeader("Content-Type", "application/timestamp-query");
            ByteArrayEntity entity = new ByteArrayEntity(requestContent);
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/timestamp-query");
            httppost.setEntity(entity);

            // 执行post请求.
            response = httpClient.execute(httppost);
            // Any status other than 200 returns null, so callers must treat null as failure; a 200
            // body is copied fully into memory.
            if (response.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                response.getEntity().writeTo(bos);
                responseResult = bos.toByteArray();
                bos.close();
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
        long end = System.currentTimeMillis();
        logger.debug("postRequest " + targetUrl + " elapse " + (end - start) + " ms " );
        return responseResult;
    }


    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }


}
