package com.book.trueway.chinatw;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in once on a loopback port and points the app at it (before ApiUtil loads). */
public final class TestServer {
    public static StandInServer server;

    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("chinatw.server", "http://127.0.0.1:" + server.getPort());
        }
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds: the network answers on other threads. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
