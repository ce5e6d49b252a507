// Stand-in for the device maker's FlairClient library, written from CatsClient's calls only.
package jp.co.velralio.advop.flairclient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import jp.co.velralio.advop.flairclient.event.Response;

/**
 * Minimal HTTP client bound to one host and port. Every call throws IOException on a non-2xx
 * status; bodies are read and sent as UTF-8.
 */
public class FlairClient {

    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String FORM = "application/x-www-form-urlencoded";

    private final String mHost;
    private final int mPort;
    private final int mConnectTimeout;
    private final int mReadTimeout;

    /**
     * Both timeouts are in milliseconds.
     */
    public FlairClient(String host, int port, int connectTimeout, int readTimeout) {
        mHost = host;
        mPort = port;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    public String getResource(String path) throws IOException {
        return text(request(path, "GET", null, null));
    }

    /**
     * GETs path and writes the body bytes into file.
     */
    public Response getResourceInFile(String path, File file) throws IOException {
        Files.write(file.toPath(), request(path, "GET", null, null));
        return new Response(null, file);
    }

    public String sendData(String path, String method, String data) throws IOException {
        return sendStringData(path, method, data).getResponseBody();
    }

    /**
     * Sends data as a raw text body (none when data is null).
     */
    public Response sendStringData(String path, String method, String data) throws IOException {
        return new Response(text(request(path, method, TEXT, data)), null);
    }

    public String sendParam(String path, String method, String name, String value) throws IOException {
        return sendParams(path, method, Collections.singletonMap(name, value));
    }

    /**
     * Sends params as a form-encoded body; a null value is sent empty. A query string already in
     * path is kept as it is.
     */
    public String sendParams(String path, String method, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return text(request(path, method, FORM, body.toString()));
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * Performs one request and returns the response body; body null sends no entity.
     */
    private byte[] request(String path, String method, String contentType, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http", mHost, mPort, path).openConnection();
        try {
            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + method + " " + path);
            }
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            conn.disconnect();
        }
    }
}
