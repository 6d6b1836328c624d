package com.book.trueway.chinatw;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in once on a loopback port and points the app at it (before ApiUtil loads). */
public final class TestServer {
    public static StandInServer server;

    public static synchronized StandInServer start() throws Exception {
        dropStaleAnswers();
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("chinatw.server", "http://127.0.0.1:" + server.getPort());
        }
        return server;
    }

    /** Lets answers to an earlier test's requests arrive and run out (their screens are gone) before a test starts. */
    private static void dropStaleAnswers() throws InterruptedException {
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 100; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            } catch (RuntimeException stale) {
                // an answer for a screen of the earlier test
            }
        }
    }

    /** A fresh server on the same port, with the data file's state (what earlier tests wrote is gone). */
    public static synchronized StandInServer restart() throws Exception {
        start();
        int port = server.getPort();
        server.stop();
        server = StandInServer.start(port);
        return server;
    }

    /** Logs in through the launcher's LoginActivity as the app does; returns the intent that opens the tabs. */
    public static Intent logIn(String user, String password) throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.atb_3).performClick();
        waitUntil(() -> login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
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
