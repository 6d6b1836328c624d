/*
 * Drives the vaccination records and the baby health screen end to end against TestServer's data.
 * It covers listing, opening a record, adding one with type, date and photos, rejecting incomplete
 * input, deleting by long press, and the health screen's web tabs. openList() fills the list and
 * grid fields that most tests then read. vaccinations() reads the server's live JSON array, so
 * each test can check both what the screen shows and what the server kept. Replies arrive
 * asynchronously and are awaited with TestServer.waitUntil. The server is restarted before every
 * test because the asserts count records from its starting data.
 */
package com.book.trueway.chinatw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.book.quarelor.chinatw.ApiUtil;
import com.book.trueway.chinatw.activity.FragmentContainerActivity;
import com.book.trueway.chinatw.fragment.MoreAppFragment;
import com.book.trueway.chinatw.fragment.Today.VaccRecord2Fragment;
import com.book.trueway.chinatw.fragment2.HealthFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarelor.app.uilib.activity.ImagesGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.book.trueway.chinatw.MoreAppEntries.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VaccinationTest {

    /**
     * Text colour of the selected health tab; the labels of the other tabs are expected to be
     * Color.BLACK.
     */
    private static final int ACTIVE = Color.rgb(199, 217, 0);
    private FragmentContainerActivity list;
    private GridView grid;

    @Before
    public void freshServer() throws Exception {
        TestServer.restart();
    }

    private void openList() throws Exception {
        list = MoreAppEntries.open(":vaccine");
        grid = (GridView) list.findViewById(R.id.listView);
        // The two expected children are the child's header plus the one starting record; the wait
        // covers the asynchronous load.
        TestServer.waitUntil(() -> grid.getChildCount() == 2);
    }

    private JsonArray vaccinations() {
        // Returns the server's own array, read at call time, so records added or deleted through
        // the screens show up here.
        return TestServer.server.getData().getAsJsonArray("vaccinations");
    }

    /** Presses the row down for a long press, then lifts the finger, as a person would. */
    private static void longPress(View list, View row) {
        // Centre of the row in the list's coordinates, because the events are dispatched to the
        // list rather than to the row.
        float x = (row.getLeft() + row.getRight()) / 2f;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Keeps the finger down past the tap timeout plus the long-press timeout, with 100 ms to
        // spare, so the long press has fired before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // Uses the same down time as the press so this up ends that gesture; idling afterwards
        // runs the handlers the gesture posted.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns v itself when it matches. Otherwise it returns the first
     * match among v's descendants in child order, or null if there is none. The loop stops at once
     * for a view that is not a ViewGroup.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void confirm() {
        // Takes the most recent dialog, so a confirmation must have been shown just before this
        // call; it then presses that dialog's positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
    }

    @Test
    public void listShowsTheChildsVaccinationsUnderItsHeader() throws Exception {
        openList();
        View header = grid.getChildAt(0);
        assertEquals("林小安", text(header, R.id.nickname));
        assertEquals("向日葵班", text(header, R.id.classname));
        assertEquals(ApiUtil.ImgUrl + "/upload/student/101.png", MoreAppEntries.imageUri(header, R.id.person_img));
        assertEquals("B型肝炎疫苗", text(grid.getChildAt(1), R.id.name));
        // The content line is the jiezhong_time label followed directly by the date.
        assertEquals(list.getString(R.string.jiezhong_time) + "2024-03-01", text(grid.getChildAt(1), R.id.content));
    }

    @Test
    public void tappedRecordShowsItsTimeTypeAndPhotos() throws Exception {
        openList();
        // Position 1 is the first record, since position 0 is the header.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        FragmentContainerActivity detail = MoreAppEntries.next(list);
        assertTrue(MoreAppEntries.fragment(detail) instanceof VaccRecord2Fragment);
        assertEquals("2024-03-01", text(detail.getWindow().getDecorView(), R.id.timeTV));
        assertEquals("B型肝炎疫苗", text(detail.getWindow().getDecorView(), R.id.typeTV));
        GridView photos = (GridView) detail.findViewById(R.id.listView);
        assertEquals(1, photos.getChildCount());
        assertEquals(ApiUtil.ImgUrl + "/upload/vaccinate/1_1.png", MoreAppEntries.imageUri(photos.getChildAt(0), R.id.person_img));
    }

    /** Opens the add screen from the list and picks a vaccine type in ItemFragment. */
    private FragmentContainerActivity addWithType() throws Exception {
        openList();
        list.findViewById(R.id.add_leave).performClick();
        FragmentContainerActivity add = MoreAppEntries.next(list);
        add.findViewById(R.id.typeTV).performClick();
        FragmentContainerActivity types = MoreAppEntries.next(add);
        final GridView typeList = (GridView) types.findViewById(R.id.listView);
        // Waits for all five vaccine types, then picks position 1. Once the type screen finishes,
        // the add screen shows that pick as 卡介苗.
        TestServer.waitUntil(() -> typeList.getChildCount() == 5);
        typeList.performItemClick(typeList.getChildAt(1), 1, 1);
        assertTrue(types.isFinishing());
        assertEquals("卡介苗", text(add.getWindow().getDecorView(), R.id.typeTV));
        return add;
    }

    @Test
    public void newRecordIsStoredWithItsPhotosAndListed() throws Exception {
        // Two copies of one PNG in the public Pictures folder give the image picker two images to
        // choose from.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            Files.copy(new File("stubs/server/files/upload/student/101.png").toPath(), new File(pictures, name).toPath());
        }
        final FragmentContainerActivity add = addWithType();
        ((DatePicker) add.findViewById(R.id.date_picker)).updateDate(2024, 8, 15);
        GridView photos = (GridView) add.findViewById(R.id.listView);
        // Tapping the first photo slot starts the image picker for a result, and that intent is
        // then used to build the picker activity.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ImagesGridActivity picker = Robolectric.buildActivity(ImagesGridActivity.class, pick).setup().get();
        GridView images = find(picker.getWindow().getDecorView(), GridView.class);
        images.performItemClick(images.getChildAt(0), 0, 0);
        images.performItemClick(images.getChildAt(1), 1, 1);
        // The first Button among the picker's views confirms the two ticked images; the result is
        // then handed back to the add screen.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, null);
        add.findViewById(R.id.btn_right).performClick();
        confirm();
        TestServer.waitUntil(() -> add.isFinishing());
        assertEquals(add.getString(R.string.shangchuansuccess), ShadowToast.getTextOfLatestToast());
        // The new record is appended after the starting one, at index 1. Type id 2 is the 卡介苗
        // picked in addWithType.
        JsonObject kept = vaccinations().get(1).getAsJsonObject();
        assertEquals("2", kept.get("vaccinateTypeId").getAsString());
        assertEquals("2024-09-15", kept.get("vaccinateTime").getAsString());
        assertEquals(2, kept.getAsJsonArray("photos").size());
        // The list reloads to show the header plus two records.
        TestServer.waitUntil(() -> grid.getChildCount() == 3);
        assertEquals("卡介苗", text(grid.getChildAt(1), R.id.name));
    }

    @Test
    public void recordLeftBeforeTheReplyIsKeptWithoutACrash() throws Exception {
        FragmentContainerActivity add = addWithType();
        GridView photos = (GridView) add.findViewById(R.id.listView);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        String photo = new File("stubs/server/files/upload/student/101.png").getAbsolutePath();
        // Returns a single photo by path in the photoPath extra instead of going through the
        // picker.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("photoPath", photo));
        add.findViewById(R.id.btn_right).performClick();
        MoreAppEntries.sendAndLeave(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive),
                MoreAppEntries.screens.get(add));
        // Even though the screen was left before the reply arrived, the server kept the record
        // with its one photo.
        assertEquals(1, vaccinations().get(1).getAsJsonObject().getAsJsonArray("photos").size());
    }

    @Test
    public void noTypeOrNoPhotoShowsTipAndSendsNothing() throws Exception {
        openList();
        list.findViewById(R.id.add_leave).performClick();
        FragmentContainerActivity add = MoreAppEntries.next(list);
        // Counting starts here, so nothingSent() covers only the press and its confirmation.
        MoreAppEntries.countRequests();
        add.findViewById(R.id.btn_right).performClick();
        confirm();
        // With no type chosen, the luanqibazao5 tip is shown and no request goes out.
        assertEquals(add.getString(R.string.luanqibazao5), ShadowToast.getTextOfLatestToast());
        assertTrue(MoreAppEntries.nothingSent());
        add.finish();

        // Second case: a type is chosen but no photo, which gives the meiyoushangchuantp tip
        // instead.
        add = addWithType();
        MoreAppEntries.countRequests();
        add.findViewById(R.id.btn_right).performClick();
        confirm();
        assertEquals(add.getString(R.string.meiyoushangchuantp), ShadowToast.getTextOfLatestToast());
        assertTrue(MoreAppEntries.nothingSent());
    }

    @Test
    public void confirmedLongPressDeletesWithoutOpeningTheRecord() throws Exception {
        openList();
        longPress(grid, grid.getChildAt(1));
        assertEquals(list.getString(R.string.if_delete_jilu),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_dialog_message));
        // The long press must not also count as a tap that opens the record.
        assertNull(shadowOf(list).getNextStartedActivity());
        confirm();
        // After confirming, only the header remains and the server's array is empty.
        TestServer.waitUntil(() -> grid.getChildCount() == 1);
        assertEquals(0, vaccinations().size());
    }

    @Test
    public void healthTabsLoadTheirPagesAndMarkTheActiveOne() throws Exception {
        MoreAppEntries.home().linkTo("health", "", "");
        FragmentContainerActivity health = MoreAppEntries.next(MoreAppEntries.tabs);
        // Each row holds a tab's clickable layout, its label and its WebView. pages holds the URL
        // each tab loads, in the same order.
        int[][] tabs = {{R.id.tz_linear, R.id.tz_tv, R.id.view_web2}, {R.id.tw_linear, R.id.tw_tv, R.id.view_web3},
                {R.id.sg_linear, R.id.sg_tv, R.id.view_web}};
        String[] pages = {ApiUtil.tizhongUrl, ApiUtil.touweiUrl, ApiUtil.shengaoUrl};
        for (int i = 0; i < tabs.length; i++) {
            health.findViewById(tabs[i][0]).performClick();
            WebView page = (WebView) health.findViewById(tabs[i][2]);
            assertEquals(View.VISIBLE, page.getVisibility());
            assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
            for (int[] tab : tabs) {
                // Compares row references, so only the row just clicked must show ACTIVE and every
                // other label must be black.
                assertEquals(tab == tabs[i] ? ACTIVE : Color.BLACK, ((TextView) health.findViewById(tab[1])).getCurrentTextColor());
            }
        }
        WebView height = (WebView) health.findViewById(R.id.view_web);
        // Registers the content provider under the authority media before the file chooser opens.
        // The chooser then starts an ACTION_CHOOSER intent for a result.
        Robolectric.setupContentProvider(WebPagesTest.MediaStandIn.class, "media");
        assertTrue(shadowOf(height).getWebChromeClient().onShowFileChooser(height, files -> { }, null));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(health).getNextStartedActivityForResult().intent.getAction());
        // The vaccine tab lists the same records as the vaccination screen: the header plus one
        // record.
        health.findViewById(R.id.ym_linear).performClick();
        assertEquals(ACTIVE, ((TextView) health.findViewById(R.id.ym_tv)).getCurrentTextColor());
        assertEquals(View.VISIBLE, health.findViewById(R.id.yimao_main).getVisibility());
        final GridView ym = (GridView) health.findViewById(R.id.listView);
        TestServer.waitUntil(() -> ym.getChildCount() == 2);
        assertEquals("B型肝炎疫苗", text(ym.getChildAt(1), R.id.name));
        ((HealthFragment) MoreAppEntries.fragment(health)).linkTo("more", "", "");
        assertTrue(MoreAppEntries.fragment(MoreAppEntries.next(health)) instanceof MoreAppFragment);
    }

    @Test
    public void healthTabPageFollowsLinksGetsLocaleRefreshesAndTakesPickedImage() throws Exception {
        FragmentContainerActivity health = MoreAppEntries.open(":babyhealth");
        health.findViewById(R.id.tz_linear).performClick();
        WebView weight = (WebView) health.findViewById(R.id.view_web2);
        WebViewClient client = shadowOf(weight).getWebViewClient();
        client.onPageFinished(weight, ApiUtil.tizhongUrl);
        // When a page finishes loading, a JavaScript call setting the locale to zh_cn is loaded
        // into it.
        assertEquals("javascript:AOS.setLocale('zh_cn')", shadowOf(weight).getLastLoadedUrl());
        // every followed link loads; the bridge stays only on the server's own pages
        String[] links = {ApiUtil.BaseUrl + "album/parent/a.html", "http://example.com/", ApiUtil.BaseUrl + "album/parent/b.html"};
        for (String link : links) {
            assertTrue(client.shouldOverrideUrlLoading(weight, link));
            assertEquals(link, shadowOf(weight).getLastLoadedUrl());
            // The client loads every link itself and returns true. The AOS JavaScript interface is
            // present only while the URL starts with ApiUtil.BaseUrl: the second, outside link
            // drops it and the third restores it.
            assertEquals(link.startsWith(ApiUtil.BaseUrl), shadowOf(weight).getJavascriptInterface("AOS") != null);
            client.onPageFinished(weight, link);
        }
        // After leaving for the outside link again, clicking the tab brings the AOS interface
        // back.
        client.shouldOverrideUrlLoading(weight, links[1]);
        health.findViewById(R.id.tz_linear).performClick();
        assertTrue(shadowOf(weight).getJavascriptInterface("AOS") != null);
        // an error page on this tab: refresh shows this tab again
        shadowOf(weight).getWebChromeClient().onReceivedTitle(weight, "Error");
        health.findViewById(R.id.button1).performClick();
        assertEquals(View.VISIBLE, weight.getVisibility());
        assertEquals(View.GONE, health.findViewById(R.id.view_web).getVisibility());
        // an image whose path the provider can't give: the page gets its content uri
        final List<Uri[]> handed = new ArrayList<Uri[]>();
        Robolectric.setupContentProvider(WebPagesTest.MediaStandIn.class, "media");
        shadowOf(weight).getWebChromeClient().onShowFileChooser(weight, handed::add, null);
        Intent chooser = shadowOf(health).getNextStartedActivityForResult().intent;
        shadowOf(health).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        // The chooser's data URI reaches the page's callback unchanged, as the first entry of the
        // array it is given.
        assertEquals(Uri.parse("content://nowhere/1"), handed.get(0)[0]);
    }

    @Test
    public void healthVaccineTabLongPressDeletesWithoutOpeningTheRecord() throws Exception {
        // Same long-press delete as on the vaccination list, run here from the health screen's
        // vaccine tab.
        FragmentContainerActivity health = MoreAppEntries.open(":babyhealth");
        health.findViewById(R.id.ym_linear).performClick();
        final GridView ym = (GridView) health.findViewById(R.id.listView);
        TestServer.waitUntil(() -> ym.getChildCount() == 2);
        longPress(ym, ym.getChildAt(1));
        assertNull(shadowOf(health).getNextStartedActivity());
        confirm();
        TestServer.waitUntil(() -> ym.getChildCount() == 1);
        assertEquals(0, vaccinations().size());
    }
}
