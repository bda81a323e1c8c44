/*
 * doPost builds the url-encoded body and opens a new connection to the fixed URL. It sends the
 * body, then reads the whole reply into memory and wraps status and bytes in an Apache
 * BasicHttpResponse. getChunkedContent turns that entity into text, and release disconnects the
 * last connection.
 */
package com.pelvenix.internal.manager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange with a server: posts a form and hands back the reply as an HttpResponse.
 */
public class HttpManager {
    private final String mUrl;
    /**
     * Used as both the connect and the read timeout, in milliseconds; 0 means wait without limit.
     */
    private final int mTimeout;
    /**
     * Only the latest connection is kept, so release can disconnect it; each doPost overwrites it.
     */
    private HttpURLConnection mConnection;

    public HttpManager(String url, int timeout) {
        mUrl = url;
        mTimeout = timeout;
    }

    /**
     * Posts the pairs url-encoded, with the given request headers (null for none).
     */
    public HttpResponse doPost(Map<String, String> headers, List<? extends NameValuePair> pairs)
            throws IOException {
        StringBuilder form = new StringBuilder();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                // Pairs (a, "x y") and (b, null) become a=x+y&b=, since URLEncoder turns a space
                // into a plus and a null value is sent as empty.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        mConnection = (HttpURLConnection) new URL(mUrl).openConnection();
        mConnection.setConnectTimeout(mTimeout);
        mConnection.setReadTimeout(mTimeout);
        mConnection.setRequestMethod("POST");
        mConnection.setDoOutput(true);
        // Set before the caller's headers, so a Content-Type in headers replaces it.
        mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                mConnection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // The body is written even when empty, so the request is always a POST with a body.
        OutputStream out = mConnection.getOutputStream();
        try {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        // Blocks until the status line arrives; network failures throw IOException to the caller.
        int code = mConnection.getResponseCode();
        // The status line always says HTTP/1.1, whatever version the server replied with.
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
                mConnection.getResponseMessage());
        // Codes 400 and above are read from the error stream, which can be null when there is no
        // body, leaving the entity empty.
        InputStream in = code < 400 ? mConnection.getInputStream() : mConnection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        response.setEntity(new ByteArrayEntity(body.toByteArray()));
        return response;
    }

    public String getChunkedContent(HttpEntity entity) throws IOException {
        // The ByteArrayEntity built in doPost has no content type, so UTF-8 is the charset used; a
        // null entity gives null.
        return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
    }

    public void release() {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }
}
