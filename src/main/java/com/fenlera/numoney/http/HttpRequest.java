package com.fenlera.numoney.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one HttpCall over HttpURLConnection on a background thread and hands the reply text to
 * {@link #onResponse(String)} on the main thread. Callers subclass it anonymously, override
 * onResponse and call {@link #execute(HttpCall)}. The text is the response body, also for an
 * HTTP error status; it is an empty string when no reply could be read at all.
 */
public class HttpRequest {

    private static final int METHOD_GET = 1;
    private static final int METHOD_POST = 2;
    private static final int TIMEOUT_MS = 30000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called on the main thread with the reply text. This base version does nothing.
     */
    public void onResponse(String response) {
    }

    /**
     * Starts the call and returns at once; the reply arrives through onResponse.
     */
    public void execute(final HttpCall call) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = send(call);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(reply);
                    }
                });
            }
        }).start();
    }

    private String send(HttpCall call) {
        HttpURLConnection connection = null;
        try {
            String form = encode(call.getParams());
            String url = call.getUrl();
            if (call.getMethodtype() != METHOD_POST && form.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + form;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (call.getMethodtype() == METHOD_POST) {
                byte[] body = form.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : read(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** name=value pairs joined with '&', UTF-8 url-encoded; a null value is sent empty. */
    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                form.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
