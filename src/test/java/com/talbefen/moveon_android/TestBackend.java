package com.talbefen.moveon_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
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
