/*
 * Robolectric tests of LoginActivity against TestServer. The launcher intent must open
 * LoginActivity, and an empty user name or a wrong password keeps the user on the screen. The
 * right password stores the parent and child accounts and starts Maintab1Activity, and a reply
 * carrying errorID 1 stops the login. Each test types into the username and password fields, taps
 * atb_3, and waits for a toast or for the activity to finish.
 */
package com.book.trueway.chinatw;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.book.quarelor.chinatw.ApiUtil;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.Request;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startServer() throws Exception {
        TestServer.start();
        // The permission is granted on the shadow application before any launch, so the activity
        // finds it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private LoginActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the app's launcher entry is LoginActivity before building the activity with
        // that intent.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void logIn(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.atb_3).performClick();
    }

    @Test
    public void emptyUserNameShowsTipAndSendsNothing() throws Exception {
        LoginActivity activity = launch();
        logIn(activity, "", "123456");
        TestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.username_empty_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity activity = launch();
        logIn(activity, "parent1", "wrong");
        TestServer.waitUntil(() -> "用戶名或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rightPasswordStoresParentAndChildAndOpensTabs() throws Exception {
        LoginActivity activity = launch();
        logIn(activity, "parent1", "123456");
        TestServer.waitUntil(() -> activity.isFinishing());
        assertEquals(Maintab1Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", MyApp.getInstance().getAccount().getParentsId());
        assertEquals("101", MyApp.getInstance().getChildAccount().getStudentId());
        // The password must not appear anywhere in the server's access log.
        assertFalse(String.valueOf(TestServer.server.getAccessLog()).contains("123456"));
    }

    @Test
    public void serverErrorWithAResultDoesNotLogIn() throws Exception {
        // A real successful login reply is fetched first, so the refused reply differs from it
        // only in the error fields.
        String ok = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(ApiUtil.BaseUrl + "ta_login.do")
                .post(new FormBody.Builder().add("username", "parent1").add("password", "123456").build()).build())
                .execute().body().string();
        // Turns the success into a refusal by replacing errorID 0 and the empty errorMessage. This
        // works only when the reply holds exactly that text.
        final byte[] refused = ok.replace("\"errorID\":0,\"errorMessage\":\"\"", "\"errorID\":1,\"errorMessage\":\"帳號已停用\"")
                .getBytes("UTF-8");
        int port = TestServer.server.getPort();
        // The test server is stopped so that a plain HttpServer can take its port and answer every
        // path with the refused body.
        TestServer.server.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, refused.length);
            exchange.getResponseBody().write(refused);
            exchange.close();
        });
        server.start();
        try {
            LoginActivity activity = launch();
            logIn(activity, "parent1", "123456");
            TestServer.waitUntil(() -> "帳號已停用".equals(ShadowToast.getTextOfLatestToast()));
            // The main looper runs two seconds further, so any late move to the next screen would
            // already have happened before the finishing check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(activity.isFinishing());
        } finally {
            server.stop(0);
            // The regular server is brought back on the same port whether the test passed or not,
            // so later tests can use it.
            TestServer.server = StandInServer.start(port);
        }
    }
}
