package com.alnofen.upgradeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the maker's upgrade server, which can't be had: it answers the app's upgrade query
 * (/upgrade/Service/V2/upgrade?appName=…&version=…&mac=…&series=…) with the newest apk it was started with
 * ({"data":{"apkVersion":…,"filePath":…,"newContent":…}}) and serves that apk's bytes at filePath.
 * Start: java -cp target/classes com.alnofen.upgradeserver.UpgradeServer PORT APK VERSION NOTES
 */
public class UpgradeServer {
    private final HttpServer mServer;
    private final File mApk;
    private final String mVersion;
    private final String mNotes;
    /** The query of the last upgrade request answered. */
    public volatile String lastQuery;

    public UpgradeServer(int port, File apk, String version, String notes) throws IOException {
        mApk = apk;
        mVersion = version;
        mNotes = notes;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/upgrade/Service/V2/upgrade", this::answerQuery);
        mServer.createContext("/apk/", this::serveApk);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private void answerQuery(HttpExchange exchange) throws IOException {
        lastQuery = exchange.getRequestURI().getRawQuery();
        System.out.println("upgrade query: " + lastQuery);
        String filePath = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/apk/" + mApk.getName();
        String json = "{\"status\":\"0\",\"data\":{\"apkVersion\":\"" + escape(mVersion) + "\",\"filePath\":\""
                + escape(filePath) + "\",\"newContent\":\"" + escape(mNotes) + "\"}}";
        send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void serveApk(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/apk/" + mApk.getName())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(mApk.toPath()));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: UpgradeServer PORT APK VERSION NOTES");
            System.exit(2);
        }
        UpgradeServer server = new UpgradeServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        server.start();
        System.out.println("upgrade server at " + server.getUrl());
    }
}
