/*
 * Keeps the latest response in one field that every request on an instance shares; getResponse,
 * getJSON and getClazz read that field. A reliable place to call them is the listeners, which run
 * on the main thread after the field is set, because a later request can overwrite it.
 */
package com.cheese.geeksone.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the Geeksone HTTP client (not served): sends a request on a background thread with
 * HttpURLConnection and hands the response to the global listener, then to the container's
 * listener, on the main thread. The status is true for a 2xx answer.
 */
public class Geeksone {
    private final String mContentType;
    private int mTimeout = 10000;
    private OnGlobalListener mOnGlobalListener;
    private String mResponse;

    public Geeksone(String contentType) {
        mContentType = contentType;
    }

    public Geeksone setTimeout(int timeout) {
        mTimeout = timeout;
        return this;
    }

    public Geeksone setOnGlobalListener(OnGlobalListener listener) {
        mOnGlobalListener = listener;
        return this;
    }

    public void GET(Container container) {
        send("GET", container);
    }

    public void POST(Container container) {
        send("POST", container);
    }

    /** The response body, or the error's message when the request failed before one came. */
    public String getResponse() {
        return mResponse;
    }

    /** The body when it is JSON, else null. */
    public String getJSON() {
        try {
            return mResponse != null && JsonParser.parseString(mResponse).isJsonObject() ? mResponse : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The body read as the given class, or null when it is not such JSON. */
    public <T> T getClazz(Class<T> clazz) {
        try {
            return new Gson().fromJson(mResponse, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void send(final String method, final Container container) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean status = false;
            Exception error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(container.getURL()).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(mTimeout);
                connection.setReadTimeout(mTimeout);
                connection.setRequestProperty("Content-Type", mContentType);
                if (container.getHeaders() != null) {
                    for (Map.Entry<String, String> header : container.getHeaders().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                Object body = container.getRequestBody();
                if ("POST".equals(method)) {
                    connection.setDoOutput(true);
                    String text = body == null ? "{}" : body instanceof String ? (String) body : new Gson().toJson(body);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(text.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    in.transferTo(bytes);
                    in.close();
                }
                mResponse = bytes.toString(StandardCharsets.UTF_8);
                status = code >= 200 && code < 300;
            } catch (Exception e) {
                error = e;
                mResponse = e.getMessage();
            }
            final boolean finalStatus = status;
            final Exception finalError = error;
            main.post(() -> {
                if (mOnGlobalListener != null) mOnGlobalListener.OnGlobalListener(container, this);
                if (container.getOnResult() != null) {
                    container.getOnResult().OnResult(finalStatus, container, this, finalError);
                }
            });
        }).start();
    }
}
