/*
 * Checks the update prompt both ways against the "update" entry in TestServer's data. When the
 * server offers a newer version, starting LoginActivity shows a dialog; accepting it downloads the
 * APK and starts an install intent. When the entry holds the installed versionCode, no dialog
 * appears. The download is written under FileUtil.getBasePath(), so each test first grants the
 * storage permission.
 */
package com.book.trueway.chinatw;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.book.trueway.chinatw.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update check (UpdateApk) against the stand-in's /app/wekids.xml (data.json "update"). */
@RunWith(RobolectricTestRunner.class)
public class UpdateApkTest {

    @Before
    public void startServer() throws Exception {
        TestServer.restart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void higherVersionOffersUpdateAndInstallsDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The check replies asynchronously, so this polls until its dialog exists instead of
        // asserting straight away.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_apk_found, "1.1"),
                ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());

        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        // Accepting starts the download, and the install intent only appears once the download is
        // done.
        TestServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // The bytes saved as wekids.apk under the base path must equal the server's file byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/app/wekids.apk").toPath()),
                Files.readAllBytes(new File(FileUtil.getBasePath(), "wekids.apk").toPath()));
    }

    @Test
    public void installedVersionShowsNothing() throws Exception {
        // Setting the offered version to the installed versionCode means the server offers nothing
        // newer.
        TestServer.server.getData().getAsJsonObject("update").addProperty("version",
                app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode);
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        Robolectric.buildActivity(Maintab1Activity.class, TestServer.logIn("parent1", "123456")).setup();
        // the checks run on threads of their own (new Thread: "Thread-N"): wait until they are done
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(10000);
            }
        }
        // Runs whatever those threads posted to the main looper. Without this, a dialog they
        // queued would not exist yet and the null check would pass too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
