/*
 * Stand-in for the OTA update server, on 127.0.0.1 at an ephemeral port. It knows one project and
 * the latest version published for it, and answers a version check by comparing the posted
 * version with that one: 1000 with the download when they differ, 1010 (no update) when they are
 * equal, 1020 for another project, an empty body while nothing is published, and HTTP 400 for a
 * form without project or version.
 */
package com.pelvenix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class OtaServer implements Closeable {
    public static final String CHECK_PATH = "/ota/check";

    private final HttpServer mServer;
    private final String mProject;
    private volatile String mLatestVersion;
    private volatile String mReleaseNotes;
    private volatile long mSize;

    public OtaServer(String project) throws IOException {
        mProject = project;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(CHECK_PATH, this::check);
        mServer.start();
    }

    /** Publishes the latest version of the project. */
    public void publish(String version, String releaseNotes, long size) {
        mLatestVersion = version;
        mReleaseNotes = releaseNotes;
        mSize = size;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String checkUrl() {
        return baseUrl() + CHECK_PATH;
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String project = form.get("project");
        String version = form.get("version");
        if (!"POST".equals(exchange.getRequestMethod()) || project == null || version == null) {
            reply(exchange, 400, "");
            return;
        }
        String latest = mLatestVersion;
        if (latest == null) {
            reply(exchange, 200, "");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            if (!mProject.equals(project)) {
                json.put("status", 1020);
            } else if (latest.equals(version)) {
                json.put("status", 1010).put("vername", latest).put("release_notes", mReleaseNotes);
            } else {
                json.put("status", 1000).put("vername", latest).put("release_notes", mReleaseNotes)
                        .put("size", mSize)
                        .put("dlurl", baseUrl() + "/ota/download/" + latest + ".zip")
                        .put("detailurl", baseUrl() + "/ota/detail/" + latest);
            }
            reply(exchange, 200, json.toString());
        } catch (JSONException e) {
            reply(exchange, 500, "");
        }
    }

    private static Map<String, String> parseForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
