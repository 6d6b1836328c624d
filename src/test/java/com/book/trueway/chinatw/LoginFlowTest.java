/*
 * Robolectric tests of the login screen's validation, its handling of a failed connection and the
 * remember-password box. launch builds LoginActivity from the package's launcher intent. logIn
 * fills both fields, sets the checkbox and taps atb_3, and text reads a field back.
 */
package com.book.trueway.chinatw;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in: what LoginActivityTest leaves out (empty password, server down, remember password). */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void startServer() throws Exception {
        TestServer.restart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private LoginActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static String text(LoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void logIn(LoginActivity activity, String user, String password, boolean remember) {
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.check_savepwd)).setChecked(remember);
        activity.findViewById(R.id.atb_3).performClick();
    }

    @Test
    public void emptyPasswordShowsTipAndSendsNothing() throws Exception {
        LoginActivity activity = launch();
        logIn(activity, "parent1", "", false);
        TestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.password_empty_tip), ShadowToast.getTextOfLatestToast());
        // After the refused attempt the button must still be enabled and no other screen may have
        // started.
        assertTrue(activity.findViewById(R.id.atb_3).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverDownShowsServerErrorAndFreesButton() throws Exception {
        // The port is kept so that finally can bring the server back on it.
        int port = TestServer.server.getPort();
        TestServer.server.stop();
        try {
            LoginActivity activity = launch();
            logIn(activity, "parent1", "123456", false);
            // The string is read before the wait so the lambda compares the toast with the
            // resource text.
            String err = activity.getString(R.string.server_err);
            TestServer.waitUntil(() -> err.equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the login button is enabled again and the screen stays open.
            assertTrue(activity.findViewById(R.id.atb_3).isEnabled());
            assertFalse(activity.isFinishing());
        } finally {
            TestServer.server = StandInServer.start(port);
        }
    }

    @Test
    public void rememberedPasswordFillsAndLogsInByItself() throws Exception {
        LoginActivity first = launch();
        // This first login leaves the box unticked, so the next launch must show empty fields and
        // stay open.
        logIn(first, "parent1", "123456", false);
        TestServer.waitUntil(() -> first.isFinishing());
        LoginActivity unticked = launch();
        assertEquals("", text(unticked, R.id.username));
        assertEquals("", text(unticked, R.id.password));
        assertFalse(((CheckBox) unticked.findViewById(R.id.check_savepwd)).isChecked());
        assertFalse(unticked.isFinishing());

        // The second login ticks the box, so its fields should be remembered.
        logIn(unticked, "parent1", "123456", true);
        TestServer.waitUntil(() -> unticked.isFinishing());
        // This launch fills both fields and ticks the box. With no tap, it then logs in by itself,
        // finishes and starts Maintab1Activity.
        LoginActivity next = launch();
        assertEquals("parent1", text(next, R.id.username));
        assertEquals("123456", text(next, R.id.password));
        assertTrue(((CheckBox) next.findViewById(R.id.check_savepwd)).isChecked());
        TestServer.waitUntil(() -> next.isFinishing());
        assertEquals(Maintab1Activity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
