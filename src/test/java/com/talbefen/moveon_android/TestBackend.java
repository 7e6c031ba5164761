package com.talbefen.moveon_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.Backend;

/** The one test helper: the backend stand-in on loopback, and waiting for its answers. */
public final class TestBackend {
    private static Backend sBackend;

    /** Starts the stand-in once, on a free port, and points the app's host setting at it. */
    public static synchronized Backend start() {
        if (sBackend == null) {
            try {
                sBackend = Backend.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("moveon.host", sBackend.url());
        return sBackend;
    }

    /** Registers a member on the stand-in and signs in: the session's apiKey. */
    public static String signUp(String email, String password, String name) {
        post("/api/register", "{email:'" + email + "',password:'" + password + "',name:'" + name
                + "',phoneNo:'0123456789',dob:631152000000}");
        return post("/api/login", "{email:'" + email + "',password:'" + password + "'}")
                .getAsJsonObject("viewAObject").get("apiKey").getAsString();
    }

    private static JsonObject post(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(start().url() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds: answers arrive from a background thread. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for the app", condition.getAsBoolean());
    }
}
