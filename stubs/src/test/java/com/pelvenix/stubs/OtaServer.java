/*
 * Stand-in for the OTA update server, listening at the host, port and path of a check address
 * (port 0: any free one). It knows one project and the latest version published for it, and
 * answers a version check by comparing the numeric parts of the posted version with that one's:
 * 1000 with the download when the published one is newer, 1010 (no update) when it is the same or
 * older, 1020 for another project, an empty body while nothing is published, and HTTP 400 for a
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
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class OtaServer implements Closeable {
    private final HttpServer mServer;
    private final String mCheckPath;
    private final String mProject;
    private volatile String mLatestVersion;
    private volatile String mReleaseNotes;
    private volatile long mSize;

    public OtaServer(String project, String checkAddress) throws IOException {
        URL address = new URL(checkAddress);
        mProject = project;
        mCheckPath = address.getPath();
        mServer = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        mServer.createContext(mCheckPath, this::check);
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
        return baseUrl() + mCheckPath;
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
            } else if (compareVersions(latest, version) <= 0) {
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

    /** Compares the numeric parts of two versions in turn; one with more parts is newer. */
    private static int compareVersions(String a, String b) {
        String[] as = numericParts(a);
        String[] bs = numericParts(b);
        for (int i = 0; i < Math.min(as.length, bs.length); i++) {
            int c = new BigInteger("0" + as[i]).compareTo(new BigInteger("0" + bs[i]));
            if (c != 0) {
                return c;
            }
        }
        return as.length - bs.length;
    }

    private static String[] numericParts(String version) {
        return version.replaceAll("^\\D+", "").split("\\D+");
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
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
