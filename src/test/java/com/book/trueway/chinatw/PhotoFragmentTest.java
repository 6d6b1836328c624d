/*
 * Robolectric tests for the photo album that the home page's goMorePhoto() opens. Each test
 * restarts the test server, logs in, opens the album, and waits until the grid holds and lays out
 * three photos. They cover which images are listed, selection mode (toggled by the right title
 * button, with per-cell checks and select-all), downloading the selected photos into the external
 * "download" folder, a failing download that does not stop the next one, and leaving the screen
 * while a download runs. The grid and the album activity are shared fields, so every test must
 * call openAlbum first.
 */
package com.book.trueway.chinatw;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.book.trueway.chinatw.activity.FragmentContainerActivity;
import com.google.gson.JsonPrimitive;
import com.book.trueway.chinatw.fragment2.HomeFragment;
import com.quarelor.app.uilib.model.ChooseItem;
import com.quarelor.app.uilib.widget.HeaderGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child's photo album (PhotoFragment), opened from the home page's goMorePhoto(). */
@RunWith(RobolectricTestRunner.class)
public class PhotoFragmentTest {

    /**
     * Kept so leavingWhileDownloadingIsQuiet can take the album through pause, stop and destroy
     * while a download is still running.
     */
    private ActivityController<FragmentContainerActivity> controller;
    private FragmentContainerActivity album;
    private HeaderGridView grid;

    /**
     * Each test starts from the server's data file, so a picture path replaced by one test does
     * not leak into the next.
     */
    @Before
    public void restartServer() throws Exception {
        TestServer.restart();
    }

    /**
     * Logs in as parent1, builds the tab activity, and takes the last HomeFragment among its
     * support fragments. goMorePhoto() only records a started intent, so that intent is popped
     * from the tab activity's shadow and built as the album.
     */
    private void openAlbum() throws Exception {
        Intent tabs = TestServer.logIn("parent1", "123456");
        Maintab1Activity main = Robolectric.buildActivity(Maintab1Activity.class, tabs).setup().get();
        HomeFragment home = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        home.goMorePhoto();
        controller = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        album = controller.get();
        grid = (HeaderGridView) album.findViewById(R.id.listView);
        // Both counts are needed: getCount() only proves the adapter has three items, while
        // getChildCount() == 3 ensures cells 0 to 2 exist for the getChildAt calls in the tests.
        TestServer.waitUntil(() -> grid.getCount() == 3 && grid.getChildCount() == 3);
    }

    private ChooseItem item(int i) {
        return (ChooseItem) grid.getItemAtPosition(i);
    }

    /**
     * Takes a snapshot of every item's isCheck() in adapter order, so a whole selection can be
     * compared with assertArrayEquals.
     */
    private boolean[] checks() {
        boolean[] c = new boolean[grid.getCount()];
        for (int i = 0; i < c.length; i++) {
            c[i] = item(i).isCheck();
        }
        return c;
    }

    /**
     * The click's effects are posted to the main looper, so it is idled before any assertion looks
     * at the buttons or checks.
     */
    private void tapRight() {
        album.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheCurrentChildsPhotos() throws Exception {
        openAlbum();
        for (int i = 0; i < 3; i++) {
            // The adapter lists the three server paths in order, with the numbers 1, 2 and 3
            // following the positions 0, 1 and 2.
            assertEquals("/upload/babydaily/101_" + (i + 1) + ".png", item(i).getImageurl());
        }
        // Outside selection mode the per-cell check image is hidden.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.chooseimg).getVisibility());
    }

    @Test
    public void selectionModeTogglesChecksAndSelectAll() throws Exception {
        openAlbum();
        Button right = (Button) album.findViewById(R.id.btn_right);
        // Entering selection mode turns the right button into R.string.cancle and shows the
        // linear2 action bar.
        tapRight();
        assertEquals(album.getString(R.string.cancle), right.getText().toString());
        assertEquals(View.VISIBLE, album.findViewById(R.id.linear2).getVisibility());
        ImageView check = (ImageView) grid.getChildAt(1).findViewById(R.id.chooseimg);
        assertEquals(View.VISIBLE, check.getVisibility());
        // Tapping a cell's check flips only that item: position 1 is set and then cleared again.
        check.performClick();
        assertArrayEquals(new boolean[]{false, true, false}, checks());
        check.performClick();
        assertArrayEquals(new boolean[]{false, false, false}, checks());

        View all = album.findViewById(R.id.allchooseTV);
        // allchooseTV toggles: the first tap checks all three items, the second clears all three.
        all.performClick();
        assertArrayEquals(new boolean[]{true, true, true}, checks());
        all.performClick();
        assertArrayEquals(new boolean[]{false, false, false}, checks());

        // Leaving clears the selection; select-all then starts afresh on the next entry.
        all.performClick();
        // allchooseTV was tapped just before this, so all items are checked when the mode is left.
        // Afterwards they are all cleared and the button text is R.string.xuanze again.
        tapRight();
        assertEquals(album.getString(R.string.xuanze), right.getText().toString());
        assertEquals(View.GONE, album.findViewById(R.id.linear2).getVisibility());
        assertArrayEquals(new boolean[]{false, false, false}, checks());
        tapRight();
        // On re-entry one tap checks everything. This shows that the select-all toggle was reset
        // too; if it still remembered "all", the tap would clear instead.
        all.performClick();
        assertArrayEquals(new boolean[]{true, true, true}, checks());
    }

    @Test
    public void downloadsTheSelectedPhotosOneAfterAnother() throws Exception {
        openAlbum();
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        tapRight();
        // Downloading with nothing selected must show no toast at all.
        album.findViewById(R.id.phone_download).performClick();
        TestServer.waitUntil(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());

        // Selects positions 0 and 2 and skips 1, so the folder check can prove that only the
        // chosen photos were fetched.
        grid.getChildAt(0).findViewById(R.id.chooseimg).performClick();
        grid.getChildAt(2).findViewById(R.id.chooseimg).performClick();
        album.findViewById(R.id.phone_download).performClick();
        // One toast is expected per finished file, so two toasts mean both downloads are done.
        TestServer.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        List<String> names = new ArrayList<>();
        for (String n : dir.list()) {
            names.add(n);
        }
        // File.list() gives no fixed order, so the names are sorted before they are compared as a
        // List.toString() string.
        java.util.Collections.sort(names);
        assertEquals("[101_1.png, 101_3.png]", names.toString());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "101_3.png").length() > 0);
        assertFalse(new File(dir, "101_2.png").exists());
        // After the last file the progress bar reaches 100.
        assertEquals(100, ((ProgressBar) album.findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void failedDownloadShowsItsToastAndTheNextOneFollows() throws Exception {
        // Replaces the first student's second picture with a path the server has no file for, so
        // selecting position 1 makes that download fail.
        TestServer.server.getData().getAsJsonArray("students").get(0).getAsJsonObject()
                .getAsJsonArray("pictures").set(1, new JsonPrimitive("/upload/babydaily/gone.png"));
        openAlbum();
        tapRight();
        grid.getChildAt(1).findViewById(R.id.chooseimg).performClick();
        grid.getChildAt(2).findViewById(R.id.chooseimg).performClick();
        album.findViewById(R.id.phone_download).performClick();
        // Two toasts are expected: "下载失败" for the missing picture, then "下载完成" from 101_3.png,
        // which still downloads after the failure.
        TestServer.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast("下载失败"));
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        assertFalse(new File(dir, "gone.png").exists());
        assertTrue(new File(dir, "101_3.png").length() > 0);
    }

    @Test
    public void leavingWhileDownloadingIsQuiet() throws Exception {
        openAlbum();
        tapRight();
        grid.getChildAt(0).findViewById(R.id.chooseimg).performClick();
        album.findViewById(R.id.phone_download).performClick();
        // The activity is destroyed straight after the download starts. The file still shows up,
        // but no toast may be shown for a screen that is gone.
        controller.pause().stop().destroy();
        File got = new File(new File(Environment.getExternalStorageDirectory(), "download"), "101_1.png");
        TestServer.waitUntil(() -> got.exists());
        // The pause and the final idle give any late callback time to be posted and run before the
        // toast count is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
