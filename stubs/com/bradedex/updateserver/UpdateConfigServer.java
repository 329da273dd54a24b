/*
 * STAND-IN for the maker's update-config server (the backend behind R.string.baseUrl), which cannot
 * be had. A small HTTP server on 127.0.0.1:
 *   POST /v2/commonServer/app-config/get-game-mandatory-update-config/{appId}/{platformId}
 *       -> 200 with the content of the config JSON file (read anew on each request), 404 for any
 *          other app or platform;
 *   GET /{name of the APK file} -> the APK, 206 with the asked part for "Range: bytes=a-b" / "a-".
 * Command line: java stubs/com/bradedex/updateserver/UpdateConfigServer.java PORT APP_ID PLATFORM_ID CONFIG_JSON APK
 * (e.g. 18080 56 47 stubs/com/bradedex/updateserver/update-config.json some.apk).
 */
package com.bradedex.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateConfigServer {

    public static final String CONFIG_PATH = "/v2/commonServer/app-config/get-game-mandatory-update-config/";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String appId;
    private final String platformId;
    private final File configJson;
    private final File apk;
    private volatile long chunkDelayMillis;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** port 0 picks a free port (see getPort). */
    public UpdateConfigServer(int port, String appId, String platformId, File configJson, File apk) throws IOException {
        this.appId = appId;
        this.platformId = platformId;
        this.configJson = configJson;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CONFIG_PATH, this::config);
        server.createContext("/", this::apk);
        // Several range requests are served at once.
        server.setExecutor(executor);
    }

    public UpdateConfigServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for R.string.baseUrl / versionUpdate's baseUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The URL the config's "url" names for the APK. */
    public String getApkUrl() {
        return getBaseUrl() + "/" + apk.getName();
    }

    /** Each request as "METHOD path" plus " bytes=a-b" when it asked a range, oldest first. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Waits this long after each 8 KiB of APK sent (lets a download be paused midway). */
    public void setChunkDelayMillis(long chunkDelayMillis) {
        this.chunkDelayMillis = chunkDelayMillis;
    }

    private void config(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        if (!"POST".equals(exchange.getRequestMethod()) || !path.equals(CONFIG_PATH + appId + "/" + platformId)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(configJson.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private void apk(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
        if (!"GET".equals(exchange.getRequestMethod()) || !path.equals("/" + apk.getName())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = apk.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            start = Long.parseLong(bounds[0].trim());
            if (!bounds[1].trim().isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1].trim()));
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        long left = end - start + 1;
        exchange.sendResponseHeaders(code, left > 0 ? left : -1);
        try (RandomAccessFile file = new RandomAccessFile(apk, "r"); OutputStream os = exchange.getResponseBody()) {
            file.seek(start);
            byte[] buffer = new byte[8 * 1024];
            while (left > 0) {
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                os.write(buffer, 0, n);
                left -= n;
                if (chunkDelayMillis > 0) {
                    os.flush();
                    Thread.sleep(chunkDelayMillis);
                }
            }
        } catch (InterruptedException e) {
            // stop(): the server is going away
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 5) {
            System.err.println("usage: UpdateConfigServer PORT APP_ID PLATFORM_ID CONFIG_JSON APK");
            System.exit(2);
        }
        UpdateConfigServer server = new UpdateConfigServer(Integer.parseInt(args[0]), args[1], args[2],
                new File(args[3]), new File(args[4])).start();
        System.out.println("update-config server on " + server.getBaseUrl());
        System.out.println("config: POST " + server.getBaseUrl() + CONFIG_PATH + args[1] + "/" + args[2]);
        System.out.println("apk:    GET  " + server.getApkUrl());
    }
}
