/*
 * Tests the 我的 tab and the screens it opens: notice and contact texts, password change, profile
 * edit with photo upload, language switch, help PDF download, cache clearing and logout. Each test
 * logs in through TestServer and opens the tab with openMyTab. It reaches cells by their visible
 * title through find and tapCell, then builds the next started FragmentContainerActivity with
 * follow. What a request saved is read back from parent1(), the server's record for the logged-in
 * parent, so tests check both the screen and the stored data. Answers arrive on network threads,
 * so checks on them go through TestServer.waitUntil.
 */
package com.book.trueway.chinatw;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.quarelor.chinatw.ApiUtil;
import com.book.trueway.chinatw.activity.FragmentContainerActivity;
import com.book.trueway.chinatw.fragment.MoreAppFragment;
import com.book.trueway.chinatw.fragment.MyMessage.MyInfoFragment;
import com.book.trueway.chinatw.fragment.MyMessage.SetPasFragment;
import com.book.trueway.chinatw.fragment.WebFragment;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.util.FileUtil;
import com.book.trueway.chinatw.util.ShareUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.pdf.SimplePdfActivity;
import com.quarelor.app.uilib.activity.ImagesGridActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab (MyInfoFragment) and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp") // the page's grid makes only the rows that fit: all its cells must fit
public class MyInfoJobsTest {

    /**
     * Set in setUp. Tests use it for ShareUtils preferences and database paths, and setUp uses it
     * for the permission grant.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        // no update offer: its dialog would come between the screens and the dialogs looked at here
        TestServer.server.getData().getAsJsonObject("update").addProperty("version", 1);
        app = RuntimeEnvironment.getApplication();
        // Grants storage writing and mounts external storage, so the help PDF, the pictures folder
        // and the cache files can be reached.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds the tabbed screen from a login intent and taps the indicator child at index 3, the 我的
     * tab. It then drains the main looper so the tab's fragment is attached before myInfo looks
     * for it.
     */
    private ActivityController<Maintab1Activity> openMyTab(Intent tabsIntent) {
        ActivityController<Maintab1Activity> tabs = Robolectric.buildActivity(Maintab1Activity.class, tabsIntent).setup();
        ((ViewGroup) tabs.get().findViewById(R.id.indicator)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    /**
     * Searches the attached fragments rather than relying on a tab index, and fails with an
     * AssertionError if the tab never attached.
     */
    private static MyInfoFragment myInfo(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyInfoFragment) {
                return (MyInfoFragment) f;
            }
        }
        throw new AssertionError("no 我的 page");
    }

    /**
     * Depth-first search for the first view of the given type; a null text matches any view of
     * that type. A non-null text is compared through a TextView cast, so that type must be a
     * TextView or a subclass. Returns null when nothing matches, which lets a test assert that a
     * cell is absent, as with the myzd cell in the default language.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the 我的 page's cell titled with the string titleRes. */
    private static void tapCell(Activity tabs, int titleRes) {
        ((View) find(myInfo((FragmentActivity) tabs).getView(), TextView.class, tabs.getString(titleRes)).getParent()).performClick();
    }

    /**
     * Removes the next recorded start intent and asserts it targets FragmentContainerActivity
     * before building it, so an unexpected screen fails here rather than at a later cast.
     */
    private static FragmentContainerActivity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
    }

    /**
     * The fragment the container activity shows in its fragment_container slot.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The first element of the server data's parents array, the record of the account these tests
     * log in with.
     */
    private static JsonObject parent1() {
        return TestServer.server.getData().getAsJsonArray("parents").get(0).getAsJsonObject();
    }

    /**
     * Reads a TextView's text from an activity, as the notice, contact and login checks need.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Submits a fresh login screen and returns without waiting; callers wait for a toast or for
     * finishing, because the answer is asynchronous. remember sets the save-password box that the
     * logout test later checks.
     */
    private static LoginActivity tryLogin(String user, String password, boolean remember) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.check_savepwd)).setChecked(remember);
        login.findViewById(R.id.atb_3).performClick();
        return login;
    }

    @Test
    public void myPageShowsParentAndOpensItsCells() throws Exception {
        ActivityController<Maintab1Activity> controller = openMyTab(TestServer.logIn("parent1", "123456"));
        Maintab1Activity tabs = controller.get();
        View page = myInfo(tabs).getView();
        assertEquals("小安媽媽", ((TextView) page.findViewById(R.id.parentName)).getText().toString());
        assertTrue(String.valueOf(((SimpleDraweeView) page.findViewById(R.id.person_img)).getController())
                .contains(ApiUtil.ImgUrl + "/upload/parents/1.png"));
        // The myzd cell is left out while the language is the default zh_cn.
        assertNull(find(page, TextView.class, tabs.getString(R.string.myzd)));

        tapCell(tabs, R.string.jiazhangxz);
        final FragmentContainerActivity notice = follow(tabs);
        // The title is set at once, but the content text comes from the server, so the test waits
        // for its opening words.
        TestServer.waitUntil(() -> text(notice, R.id.contentTV).startsWith("一、每日上午八點"));
        assertEquals(tabs.getString(R.string.jiazhangxz), text(notice, R.id.title));

        tapCell(tabs, R.string.phonemyself);
        final FragmentContainerActivity contact = follow(tabs);
        TestServer.waitUntil(() -> text(contact, R.id.contentTV).startsWith("電話：02-2345-6789"));
        assertEquals(tabs.getString(R.string.phonemyself), text(contact, R.id.title));

        tapCell(tabs, R.string.zhandaq);
        assertTrue(shown(follow(tabs)) instanceof SetPasFragment);

        // my bill: only when the language is not zh_cn, the current child's bill page
        ShareUtils.setString(app, "language", "zh_tw");
        // recreate builds a new activity that reads zh_tw, so the old tabs reference is stale and
        // has to be fetched again.
        controller.recreate();
        tabs = controller.get();
        tapCell(tabs, R.string.myzd);
        FragmentContainerActivity bill = follow(tabs);
        assertTrue(shown(bill) instanceof WebFragment);
        // The bill page's WebView is found by type, and its last loaded address must be the bill
        // template filled with student 101.
        assertEquals(String.format(ApiUtil.wodezhangdanUrl, "101"),
                shadowOf(find(bill.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());
    }

    /**
     * Compares icons by the resource id the drawable was created from, which Robolectric records.
     */
    private static int sexIcon(Activity edit) {
        return shadowOf(((ImageView) edit.findViewById(R.id.sex)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void editProfileKeepsFieldsAndUploadsPhoto() throws Exception {
        Maintab1Activity tabs = openMyTab(TestServer.logIn("parent1", "123456")).get();
        myInfo(tabs).getView().findViewById(R.id.person_icon).performClick();
        final FragmentContainerActivity edit = follow(tabs);
        DatePicker birthday = edit.findViewById(R.id.birthdayTV);
        // stored 1988-03-15: the picker's months count from 0
        assertEquals(1988 * 10000 + 2 * 100 + 15,
                birthday.getYear() * 10000 + birthday.getMonth() * 100 + birthday.getDayOfMonth());
        ((EditText) edit.findViewById(R.id.nicknameTV)).setText("安安的媽媽");
        ((EditText) edit.findViewById(R.id.addressTV)).setText("台北市大安區1號");
        ((EditText) edit.findViewById(R.id.realnameTV)).setText("林華");
        // The picker's months are 0-based, so (1990, 0, 9) is the date the server must receive as
        // "1990-01-09".
        birthday.updateDate(1990, 0, 9);
        // stored "f": the female icon; a tap turns it to "m" and the male icon
        assertEquals(R.drawable.btn_nv, sexIcon(edit));
        edit.findViewById(R.id.sex).performClick();
        assertEquals(R.drawable.btn_nan, sexIcon(edit));
        // The right header button saves the form; the screen finishes once the save is answered,
        // which is what the wait below watches for.
        edit.findViewById(R.id.btn_right).performClick();
        TestServer.waitUntil(() -> edit.isFinishing());
        String[] sent = {"安安的媽媽", "台北市大安區1號", "林華", "1990-01-09", "m"};
        String[] keys = {"nickName", "address", "realName", "birthday", "sex"};
        for (int i = 0; i < keys.length; i++) {
            // The key is passed as the failure message, so a mismatch names the field.
            assertEquals(keys[i], sent[i], parent1().get(keys[i]).getAsString());
        }
        // The local account and the page's name must change as well as the server record.
        assertEquals("1990-01-09", MyApp.getInstance().getAccount().getBirthday());
        assertEquals("安安的媽媽", ((TextView) myInfo(tabs).getView().findViewById(R.id.parentName)).getText().toString());

        // a photo picked from the pictures folder is uploaded and becomes the parent's photo
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the pictures folder so that the fixture image can be copied into it.
        pictures.mkdirs();
        // Copies a png fixture into the pictures folder so the picker has an image at position 0.
        Files.copy(new File("stubs/server/files/upload/student/101.png").toPath(), new File(pictures, "me.png").toPath());
        myInfo(tabs).getView().findViewById(R.id.person_icon).performClick();
        FragmentContainerActivity edit2 = follow(tabs);
        edit2.findViewById(R.id.person_img).performClick();
        Intent pick = shadowOf(edit2).getNextStartedActivity();
        assertEquals(ImagesGridActivity.class.getName(), pick.getComponent().getClassName());
        ImagesGridActivity picker = Robolectric.buildActivity(ImagesGridActivity.class, pick).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class, null);
        grid.performItemClick(null, 0, 0);
        // The picker's confirm button is found by its "OK" label.
        find(picker.getWindow().getDecorView(), android.widget.Button.class, "OK").performClick();
        // Robolectric does not deliver activity results by itself; receiveResult hands the
        // picker's result code and intent to the edit screen.
        shadowOf(edit2).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The photo path changes to the upload location only after the server has accepted the
        // file.
        TestServer.waitUntil(() -> MyApp.getInstance().getAccount().getHeadPhotoPath().startsWith("/upload/file/"));
        String path = MyApp.getInstance().getAccount().getHeadPhotoPath();
        assertEquals(path, parent1().get("headPhotoPath").getAsString());
        assertTrue(String.valueOf(((SimpleDraweeView) myInfo(tabs).getView().findViewById(R.id.person_img))
                .getController()).contains(ApiUtil.ImgUrl + path));
    }

    @Test
    public void profileSaveAnsweredAfterLeavingEndsQuietly() throws Exception {
        Maintab1Activity tabs = openMyTab(TestServer.logIn("parent1", "123456")).get();
        myInfo(tabs).getView().findViewById(R.id.person_icon).performClick();
        ActivityController<FragmentContainerActivity> edit = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup();
        ((EditText) edit.get().findViewById(R.id.nicknameTV)).setText("安安的媽媽");
        edit.get().findViewById(R.id.btn_right).performClick();
        // The edit screen is destroyed before the save is answered.
        edit.pause().stop().destroy();
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Waits for the save call to finish; the idle after it runs the answer's main-thread work
        // against the destroyed screen.
        TestServer.waitUntil(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Passing shows that the late answer threw nothing and that the server still stored the
        // new nickname.
        assertEquals("安安的媽媽", parent1().get("nickName").getAsString());
    }

    @Test
    public void passwordFormChecksEachFieldAndSendsNothing() throws Exception {
        Maintab1Activity tabs = openMyTab(TestServer.logIn("parent1", "123456")).get();
        tapCell(tabs, R.string.zhandaq);
        FragmentContainerActivity form = follow(tabs);
        Dialog before = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.old_pass, R.id.new_pass, R.id.pass};
        int[] tips = {R.string.old_pwd_noempty, R.string.new_pwd_noempty, R.string.twice_pwd_noempty};
        // Each round taps save with field i still empty and expects its own tip, then fills that
        // field. The third field gets "abcdeg" against "abcdef", so the last tap ends with the
        // new_pwd_byz mismatch tip.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.btn_right).performClick();
            assertEquals(form.getString(tips[i]), ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(fields[i])).setText(i == 2 ? "abcdeg" : "abcdef");
        }
        form.findViewById(R.id.btn_right).performClick();
        assertEquals(form.getString(R.string.new_pwd_byz), ShadowToast.getTextOfLatestToast());
        // No new dialog appeared and the stored password is unchanged, so nothing reached the
        // server.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("123456", parent1().get("password").getAsString());
    }

    @Test
    public void changePasswordNeedsTheOldOneThenLogsOut() throws Exception {
        Maintab1Activity tabs = openMyTab(TestServer.logIn("parent1", "123456")).get();
        tapCell(tabs, R.string.zhandaq);
        final FragmentContainerActivity form = follow(tabs);
        ((EditText) form.findViewById(R.id.old_pass)).setText("111111");
        ((EditText) form.findViewById(R.id.new_pass)).setText("abc123");
        ((EditText) form.findViewById(R.id.pass)).setText("abc123");
        // A wrong old password gets the server's error toast, and the form stays open for another
        // try.
        form.findViewById(R.id.btn_right).performClick();
        TestServer.waitUntil(() -> "原密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.old_pass)).setText("123456");
        // With the right old password the form finishes, shows success_changepass and starts
        // LoginActivity.
        form.findViewById(R.id.btn_right).performClick();
        TestServer.waitUntil(() -> form.isFinishing());
        assertEquals(form.getString(R.string.success_changepass), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // The new password logs in, while the old one gets the server's error toast and leaves the
        // login screen open.
        assertEquals(Maintab1Activity.class.getName(), TestServer.logIn("parent1", "abc123").getComponent().getClassName());
        final LoginActivity old = tryLogin("parent1", "123456", false);
        TestServer.waitUntil(() -> "用戶名或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.isFinishing());
        // The new password must not appear as plain text in the server's access log.
        assertFalse(String.valueOf(TestServer.server.getAccessLog()).contains("abc123"));
    }

    @Test
    public void languageSwitchRecreatesScreensAndSetsFontType() throws Exception {
        ActivityController<Maintab1Activity> controller = openMyTab(TestServer.logIn("parent1", "123456"));
        Maintab1Activity tabs = controller.get();
        // The resources start in Simplified script, so the Traditional texts checked later prove
        // the switch took effect.
        assertEquals("帮助中心", tabs.getString(R.string.help_center));
        myInfo(tabs).getView().findViewById(R.id.btn_right).performClick();
        FragmentContainerActivity language = follow(tabs);
        // Tapping china_f stores zh_tw, finishes the language screen and causes the tabbed screen
        // to be recreated; the controller then holds a new instance.
        language.findViewById(R.id.china_f).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zh_tw", ShareUtils.getString(app, "language", "zh_cn"));
        assertTrue(language.isFinishing());
        Maintab1Activity recreated = controller.get();
        assertNotSame(tabs, recreated);
        View page = myInfo(recreated).getView();
        assertTrue(find(page, TextView.class, "幫助中心") != null && find(page, TextView.class, "我的帳單") != null);

        // later calls ask the server for the Traditional texts (MoreAppFragment, opened as the home page opens it)
        FragmentUtil.navigateToInNewActivity(recreated, MoreAppFragment.class, null);
        final FragmentContainerActivity more = follow(recreated);
        // The texts of the more page come from the server, so the test waits until it answers in
        // Traditional script.
        TestServer.waitUntil(() -> find(more.getWindow().getDecorView(), TextView.class, "寶寶相冊") != null);
    }

    @Test
    public void helpPdfIsDownloadedOnceAndThenOpenedFromTheKeptFile() throws Exception {
        final Maintab1Activity tabs = openMyTab(TestServer.logIn("parent1", "123456")).get();
        // pdfUrl is private and filled from a server answer; the test reads it by reflection and
        // waits for it, so the tap below does not come before the address is known.
        final Field pdfUrl = MyInfoFragment.class.getDeclaredField("pdfUrl");
        pdfUrl.setAccessible(true);
        final MyInfoFragment page = myInfo(tabs);
        TestServer.waitUntil(() -> {
            try {
                return pdfUrl.get(page) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        tapCell(tabs, R.string.help_center);
        // A dialog stays showing while the file downloads and is dismissed once the PDF screen is
        // started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        final Intent[] opened = new Intent[1];
        // The array holds the intent because the lambda can only assign into an effectively final
        // holder.
        TestServer.waitUntil(() -> (opened[0] = shadowOf(tabs).getNextStartedActivity()) != null);
        assertEquals(SimplePdfActivity.class.getName(), opened[0].getComponent().getClassName());
        File kept = new File(opened[0].getStringExtra("localPath"));
        // The download is kept under haimenpdf/help in external storage and must match the
        // server's file byte for byte.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "haimenpdf/help"), kept);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/upload/help/help.pdf").toPath()),
                Files.readAllBytes(kept.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the second time: no download, the kept file opens at once
        tapCell(tabs, R.string.help_center);
        // The second tap starts the PDF screen at once with the same path, with no wait and no
        // download.
        assertEquals(kept.getPath(), shadowOf(tabs).getNextStartedActivity().getStringExtra("localPath"));
    }

    @Test
    public void helpTappedAfterItsAddressFailedAsksAgainAndOpens() throws Exception {
        Intent tabsIntent = TestServer.logIn("parent1", "123456");
        int port = TestServer.server.getPort();
        // The server is stopped before the tab opens, so the page's request for the help address
        // fails.
        TestServer.server.stop();
        Maintab1Activity tabs;
        try {
            tabs = openMyTab(tabsIntent).get();
            Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
            TestServer.waitUntil(() -> calls.runningCallsCount() == 0);
        } finally {
            // Restarted on the same port in finally, so the app's base address reaches it again
            // even if opening the tab throws.
            TestServer.server = StandInServer.start(port);
        }
        // With no address known, the tap has to ask the server again before the PDF screen opens.
        tapCell(tabs, R.string.help_center);
        final Intent[] opened = new Intent[1];
        TestServer.waitUntil(() -> (opened[0] = shadowOf(tabs).getNextStartedActivity()) != null);
        assertEquals(SimplePdfActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    public void clearCacheDeletesFilesAndWebViewDatabases() throws Exception {
        ActivityController<Maintab1Activity> controller = openMyTab(TestServer.logIn("parent1", "123456"));
        Maintab1Activity tabs = controller.get();
        // One file under FileUtil's base path and a WebView database file give the clear command
        // something to delete.
        File cached = new File(FileUtil.getBasePath(), "log/today.txt");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        File db = app.getDatabasePath("WebView.db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[]{1});
        tapCell(tabs, R.string.clear);
        // Clearing needs the custom dialog's confirmation; success is known from the success_clear
        // toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestServer.waitUntil(() -> tabs.getString(R.string.success_clear).equals(ShadowToast.getTextOfLatestToast()));
        // The whole base path is removed, not only the file written into it.
        assertFalse(FileUtil.getBasePath().exists());
        assertFalse(db.exists());

        // the page is gone before the task runs: the databases still go
        Files.write(db.toPath(), new byte[]{1});
        List<Runnable> queued = new ArrayList<>();
        // The executor override queues AsyncTask work instead of running it, so the screen can be
        // destroyed before the task starts.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        tapCell(tabs, R.string.clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        controller.pause().stop().destroy();
        // Runs the queued clearing task after the activity is gone; the database file must still
        // be deleted.
        queued.get(0).run();
        assertFalse(db.exists());
    }

    @Test
    public void logoutForgetsPasswordKeepsRememberedUserAndOpensLogin() throws Exception {
        // Logs in with the remember box checked, so the username and password are saved before the
        // logout.
        final LoginActivity login = tryLogin("parent1", "123456", true);
        TestServer.waitUntil(() -> login.isFinishing());
        Maintab1Activity tabs = openMyTab(shadowOf(login).getNextStartedActivity()).get();
        GridView grid = myInfo(tabs).getView().findViewById(R.id.listView);
        // Selecting the last cell brings the logout cell into view so that find can reach it.
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        find(grid, TextView.class, tabs.getString(R.string.login_out)).performClick();
        // Logout blanks the stored password but keeps the username and the remember flag, so the
        // next login screen shows the name with an empty password.
        assertEquals("", ShareUtils.getString(app, "password", ""));
        assertEquals("parent1", ShareUtils.getString(app, "username", ""));
        assertTrue(ShareUtils.getBoolean(app, "rememberFlag"));
        assertTrue(tabs.isFinishing());
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("parent1", text(again, R.id.username));
        assertEquals("", text(again, R.id.password));
    }
}
