/*
 * Tests the HTTP client built by `HttpRequestFactory` against JDK `HttpServer` and `HttpsServer`
 * instances bound to free loopback ports. `setUp` registers four plain-HTTP endpoints. Each test
 * builds a client from `HttpSettings` and checks the code and text of the `HttpNetResult` it gets
 * back. The HTTPS tests create throwaway certificates with the JDK's keytool and point the
 * JVM-wide trust store properties at one of them; `tearDown` clears those properties again. Every
 * failure case here is expected to come back as `HTTP_ERROR` with a non-null result.
 */
package com.lib.tc.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the request method so the test can tell GET from POST.
        server.createContext("/hello", exchange -> answer(exchange, 200, "你好 " + exchange.getRequestMethod()));
        server.createContext("/form", exchange -> {
            // `TreeMap` sorts the keys, so the printed map reads name before score whatever order
            // the client sends the fields in.
            Map<String, String> fields = new TreeMap<>();
            // Parses the url-encoded body by hand. The client must encode the `&` inside a value,
            // or this split would cut that field in two.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                fields.put(URLDecoder.decode(field[0], "utf-8"), URLDecoder.decode(field[1], "utf-8"));
            }
            answer(exchange, 200, exchange.getRequestMethod() + " " + fields);
        });
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // The GZIP stream is closed before `zipped.size()` is read, so the sent length
            // includes the trailer written on close.
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("压缩的内容".getBytes(StandardCharsets.UTF_8));
            }
            // The header tells the client the body is compressed, and the declared length is the
            // compressed size.
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        server.createContext("/missing", exchange -> answer(exchange, 404, "no"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Only the HTTPS trust test sets these properties. Clearing them puts later tests back on
        // the default trust store.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    private static void answer(HttpExchange exchange, int status, String text) throws java.io.IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters, since the Chinese text here takes more
        // than one byte per character.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static HttpParams params(String url) {
        HttpParams params = new HttpParams();
        params.setUrl(url);
        return params;
    }

    private IHttpRequest client() {
        // Each call builds its own client from fresh default settings.
        return HttpRequestFactory.buildHttpClient(new HttpSettings());
    }

    @Test
    public void getPostAndDownloadReachTheServer() throws Exception {
        HttpNetResult get = client().sendGetRequest(params(base + "/hello"));
        assertEquals(HttpNetCode.HTTP_SUCCESS, get.getHttpNetCode());
        assertEquals("你好 GET", get.getResult());

        HttpParams form = params(base + "/form");
        Map<String, String> fields = new HashMap<>();
        fields.put("name", "你划我猜 & co");
        fields.put("score", "12");
        form.setPostData(fields);
        HttpNetResult post = client().sendPostRequest(form);
        assertEquals(HttpNetCode.HTTP_SUCCESS, post.getHttpNetCode());
        // The `&` inside the name arrives intact, which shows the client encodes field values.
        assertEquals("POST {name=你划我猜 & co, score=12}", post.getResult());

        File file = File.createTempFile("download", ".txt");
        HttpSettings settings = new HttpSettings();
        // `downLoadFileRequest` writes the body to the path set in the config, here a temp file
        // the test reads back.
        settings.getHttpConfig().setFilePath(file.getPath());
        HttpNetResult download = HttpRequestFactory.buildHttpClient(settings).downLoadFileRequest(params(base + "/hello"));
        assertEquals(HttpNetCode.HTTP_SUCCESS, download.getHttpNetCode());
        assertEquals("你好 GET", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void makeKeys(File keyStore) throws Exception {
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keyalg", "RSA", "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "secret")
                .inheritIO().start();
        // A non-zero exit code means no key store was written.
        assertEquals(0, keytool.waitFor());
    }

    private static HttpsServer httpsServer(File keyStore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are supplied; the null trust managers and random source select the
        // defaults.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/hello", exchange -> answer(exchange, 200, "安全"));
        https.start();
        return https;
    }

    @Test
    public void httpsIsCheckedAgainstTheTrustedCertificates() throws Exception {
        File folder = Files.createTempDirectory("tls").toFile();
        File trustedKeys = new File(folder, "trusted.p12");
        File untrustedKeys = new File(folder, "untrusted.p12");
        makeKeys(trustedKeys);
        makeKeys(untrustedKeys);
        // the certificates this machine trusts: the test's own (before the first TLS use reads them)
        System.setProperty("javax.net.ssl.trustStore", trustedKeys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The two servers use separately generated keys, and only the first one's certificate is
        // in the trust store.
        HttpsServer trusted = httpsServer(trustedKeys);
        HttpsServer untrusted = httpsServer(untrustedKeys);
        try {
            HttpNetResult ok = client().sendHttpsRequest(params("https://127.0.0.1:" + trusted.getAddress().getPort() + "/hello"));
            // The result text serves as the assertion message, so a failed handshake shows its
            // error.
            assertEquals(ok.getResult(), HttpNetCode.HTTP_SUCCESS, ok.getHttpNetCode());
            assertEquals("安全", ok.getResult());
            // The second server's certificate was signed by a key the trust store lacks, so the
            // handshake fails and the client reports `HTTP_ERROR` with a message.
            HttpNetResult refused = client().sendHttpsRequest(params("https://127.0.0.1:" + untrusted.getAddress().getPort() + "/hello"));
            assertEquals(HttpNetCode.HTTP_ERROR, refused.getHttpNetCode());
            assertNotNull(refused.getResult());
        } finally {
            trusted.stop(0);
            untrusted.stop(0);
        }
    }

    @Test
    public void anHttpsServerThatNeverAnswersTimesOut() throws Exception {
        // This loopback socket never calls `accept()`. The kernel still completes the TCP
        // connection through the backlog of 1, so the client connects and then waits for a TLS
        // handshake reply that never comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HttpSettings settings = new HttpSettings();
            // A 500 ms read timeout must end that wait.
            settings.getHttpHeader().setReadTimeout(500);
            HttpNetResult[] result = new HttpNetResult[1];
            // The request runs on its own thread so that a hang fails the test after 10 s instead
            // of blocking it. The one-element array carries the result out of the lambda.
            Thread request = new Thread(() -> result[0] = HttpRequestFactory.buildHttpClient(settings)
                    .sendHttpsRequest(params("https://127.0.0.1:" + silent.getLocalPort() + "/hello")));
            request.start();
            request.join(10000);
            assertNotNull("no answer within 10 s", result[0]);
            assertEquals(HttpNetCode.HTTP_ERROR, result[0].getHttpNetCode());
        }
    }

    @Test
    public void aGzipAnswerIsReadBackAsText() {
        // The body arrives compressed, so this passes only if the client inflates it before
        // decoding.
        HttpNetResult result = client().sendGetRequest(params(base + "/gzip"));
        assertEquals(HttpNetCode.HTTP_SUCCESS, result.getHttpNetCode());
        assertEquals("压缩的内容", result.getResult());
    }

    @Test
    public void badUrlsUnreachableHostsAndErrorStatusesAreErrors() {
        // Covers a malformed URL, a loopback port that normally has no listener, and a 404 answer.
        // Each must come back as `HTTP_ERROR` with a non-null result.
        for (String url : new String[]{"not a url", "http://127.0.0.1:1/hello", base + "/missing"}) {
            HttpNetResult result = client().sendGetRequest(params(url));
            assertEquals(url, HttpNetCode.HTTP_ERROR, result.getHttpNetCode());
            assertNotNull(url, result.getResult());
        }
        HttpNetResult post = client().sendPostRequest(params("http://127.0.0.1:1/form"));
        assertEquals(HttpNetCode.HTTP_ERROR, post.getHttpNetCode());
        HttpSettings settings = new HttpSettings();
        // A 404 download into a file that does not exist yet must also be an error.
        settings.getHttpConfig().setFilePath(new File(System.getProperty("java.io.tmpdir"), "missing.txt").getPath());
        HttpNetResult download = HttpRequestFactory.buildHttpClient(settings).downLoadFileRequest(params(base + "/missing"));
        assertEquals(HttpNetCode.HTTP_ERROR, download.getHttpNetCode());
    }
}
