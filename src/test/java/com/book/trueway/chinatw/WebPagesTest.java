/*
 * Robolectric tests that log in through TestServer, build Maintab1Activity, and drive its home,
 * parenting and school tabs and the WebFragment screen. They check which URLs and `javascript:`
 * calls reach each WebView and which screens get started. Pages never really load, so the tests
 * call the WebView's client callbacks (page finished, title received, link followed, file chooser)
 * through the shadows by hand. Screens opened in FragmentContainerActivity are checked by reading
 * the next started intent's "fragment" extra, and then usually by building that activity. The two
 * content providers answer the file chooser's lookups, so that each way of picking a file can be
 * checked.
 */
package com.book.trueway.chinatw;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.book.quarelor.chinatw.ApiUtil;
import com.book.trueway.chinatw.activity.FragmentContainerActivity;
import com.book.trueway.chinatw.fragment.BabyFragment.PhotoFragment;
import com.book.trueway.chinatw.fragment.MoreAppFragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.fragment.WebFragment;
import com.book.trueway.chinatw.fragment2.HealthFragment;
import com.book.trueway.chinatw.fragment2.Home1Fragment;
import com.book.trueway.chinatw.fragment2.HomeFragment;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.model.ChildModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, the parenting and school tabs, the web page screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.LoadsWebView.class)
public class WebPagesTest {

    /** Keeps every URL a WebView is asked to load (the page's script calls included). */
    @Implements(WebView.class)
    public static class LoadsWebView extends ShadowWebView {
        /**
         * Static, so it holds loads from every WebView in the test. setUp clears it. It is needed
         * because the shadow's getLastLoadedUrl keeps only the latest URL, and a call such as
         * setUserInfo is followed at once by setLocale.
         */
        static final List<String> loaded = new ArrayList<String>();

        /**
         * Replaces ShadowWebView's loadUrl. Calling super keeps getLastLoadedUrl and the rest of
         * the shadow's bookkeeping working.
         */
        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /** The device's media store as the file chooser uses it: scan a file, a picked image's path. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Entry i is the file for uri .../media/(i+1). It is static, so paths added by the test
         * and by the provider share one list. setUp does not clear it, so the numbers keep growing
         * across tests.
         */
        static final List<String> paths = new ArrayList<String>();

        static Uri add(String path) {
            paths.add(path);
            return Uri.parse("content://media/external/images/media/" + paths.size());
        }

        /**
         * Ignores method and extras: it records arg as a new path and returns that path's uri
         * under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uses only the last path segment, minus one, as the index: uri .../media/1 gives
            // paths.get(0). It expects a one-column projection, because MatrixCursor.addRow throws
            // when the row length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
            return cursor;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A document provider: its rows have no file path (no data column). */
    public static class DocsStandIn extends MediaStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always one row with only a display name, whatever projection is asked for. A
            // file-path lookup therefore finds no such column, and the test at the end expects the
            // page to get the content uri itself.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"a.png"});
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Gives each test fresh server data; the home test marks notices as read on the server.
        TestServer.restart();
        LoadsWebView.loaded.clear();
    }

    /**
     * setup() runs the activity through create, start and resume, so the tab fragments have views
     * by the time it returns.
     */
    static Maintab1Activity tabs(String user, String password) throws Exception {
        return Robolectric.buildActivity(Maintab1Activity.class, TestServer.logIn(user, password)).setup().get();
    }

    /** Builds the screen the activity started; returns its fragment. */
    static Object follow(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns. Consecutive follow and
        // startedBundle calls therefore check the started screens one by one, in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getStringExtra("fragment"));
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Like follow, but builds nothing. It returns the "bundle" extra, which is null when the
     * screen was started without arguments (the health link, the fourth quick-menu button).
     */
    static Bundle startedBundle(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getStringExtra("fragment"));
        return next.getBundleExtra("bundle");
    }

    /**
     * The tab index is the child's position in the indicator view group.
     */
    private static void tapTab(Maintab1Activity main, int i) {
        ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(i).performClick();
    }

    /**
     * The home tabs and WebFragment all put their WebView under the same id.
     */
    private static WebView web(View root) {
        return (WebView) root.findViewById(R.id.view_web);
    }

    @Test
    public void homeTabLoadsHomePageBridgesAndShowsUnreadBadge() throws Exception {
        Maintab1Activity main = tabs("parent1", "123456");
        final HomeFragment home = (HomeFragment) main.fragmentHome;
        View root = home.getView();
        WebView webView = web(root);
        assertEquals(ApiUtil.homeUrl, shadowOf(webView).getLastLoadedUrl());
        // Triggers the page-finished handling by hand, which sends the user and locale calls to
        // the page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ApiUtil.homeUrl);
        // The ids come from the logged-in parent1 and its current child 101. setLocale comes later
        // and is the last URL loaded, so this call is found only in the recorded list.
        assertTrue(LoadsWebView.loaded.contains("javascript:AOS.setUserInfo({pId:'1',sId:'101'})"));
        assertEquals("javascript:AOS.setLocale('zh_cn')", shadowOf(webView).getLastLoadedUrl());

        // parent1 has two unread notices
        final View badge = root.findViewById(R.id.read_message);
        // Polls, because the unread check answers asynchronously from the server.
        TestServer.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // drawn over the message button, not under it
        assertTrue(badge.getZ() >= root.findViewById(R.id.btn_right).getZ());
        root.findViewById(R.id.btn_right).performClick();
        assertEquals(ApiUtil.MymessageUrl, shadowOf(webView).getLastLoadedUrl());

        // a sub page: no tab bar, left goes back in the page
        home.setTitle("消息", "1");
        assertEquals("消息", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.main_tab).getVisibility());
        root.findViewById(R.id.btn_left).performClick();
        assertEquals("javascript:AOS.goBack()", shadowOf(webView).getLastLoadedUrl());

        // home page again, all notices read: tab bar back, badge hidden, left switches child
        for (JsonElement n : TestServer.server.getData().getAsJsonArray("notices")) {
            ((JsonObject) n).addProperty("read", true);
        }
        home.setTitle("首頁", "0");
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab).getVisibility());
        TestServer.waitUntil(() -> badge.getVisibility() == View.GONE);
        root.findViewById(R.id.btn_left).performClick();
        follow(main, OtherUserFragment.class);

        // The link type picks the screen. For "bookdetail", the id from the JSON fills the URL
        // template, and fx is passed on in the arguments.
        home.linkTo("more", "", "");
        follow(main, MoreAppFragment.class);
        home.linkTo("health", "", "");
        assertNull(startedBundle(main, HealthFragment.class));
        home.linkTo("bookdetail", "1", "{\"id\":\"7\"}");
        WebFragment book = (WebFragment) follow(main, WebFragment.class);
        assertEquals(String.format(ApiUtil.getThumbnailOfPhotoUrl, "7"), book.getArguments().getString("url"));
        assertEquals(main.getString(R.string.xiaoshuxiangqing), book.getArguments().getString("title"));
        assertEquals("1", book.getArguments().getString("fx"));
        assertEquals(String.format(ApiUtil.getThumbnailOfPhotoUrl, "7"), shadowOf(web(book.getView())).getLastLoadedUrl());
        home.goMorePhoto();
        follow(main, PhotoFragment.class);
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
        final List<Uri[]> handed = new ArrayList<Uri[]>();
        // true means the app handles the chooser. The method reference collects whatever the
        // page's callback is handed.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, handed::add, null));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // an image whose path the provider can't give: the page gets its content uri
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals(Uri.parse("content://nowhere/1"), handed.get(0)[0]);
        // On the home tab, goForestBack(1) finishes the main activity.
        home.goForestBack(1);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeUnreadCheckFailingShowsServerError() throws Exception {
        // Logs in while the server is still up, and keeps the port so a server can be started on
        // it again.
        Intent tabsIntent = TestServer.logIn("parent1", "123456");
        int port = TestServer.server.getPort();
        // With the server down, the unread check made during setup fails, which should show the
        // server error toast.
        TestServer.server.stop();
        try {
            Robolectric.buildActivity(Maintab1Activity.class, tabsIntent).setup();
            final String error = RuntimeEnvironment.getApplication().getString(R.string.server_err);
            TestServer.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // In finally, so the server is running again even when the wait fails.
            TestServer.server = StandInServer.start(port);
        }
    }

    @Test
    public void parentingAndSchoolTabs() throws Exception {
        Maintab1Activity main = tabs("parent1", "123456");
        Home1Fragment parenting = (Home1Fragment) main.fragmentHome1;
        assertEquals(ApiUtil.baobaoyiriUrl, shadowOf(web(parenting.getView())).getLastLoadedUrl());
        assertEquals(main.getString(R.string.home_2), ((TextView) parenting.getView().findViewById(R.id.title)).getText().toString());
        // back key: back in a sub page, else asks before leaving
        tapTab(main, 1);
        parenting.setTitle("文章", "1");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("javascript:AOS.goBack()", shadowOf(web(parenting.getView())).getLastLoadedUrl());
        parenting.setTitle("育兒", "0");
        // With a top-level title, the first back press only warns with the out_app toast. The
        // assertion below shows the activity keeps running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.out_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // the school tab: the current child's page, reloaded on a tap
        tapTab(main, 2);
        TodayDofragment school = (TodayDofragment) main.fragmentTodayDo;
        WebView webView = web(school.getView());
        assertEquals(String.format(ApiUtil.shangxuefangxueUrl, "101"), shadowOf(webView).getLastLoadedUrl());
        // The school tab has no left-button action, so the button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, school.getView().findViewById(R.id.btn_left).getVisibility());
        ChildModel child = MyApp.getInstance().getChildAccount();
        // Changes the current child to 102. Tapping the already shown tab then reloads the same
        // WebView with the new id.
        child.setStudentId("102");
        MyApp.getInstance().setChildAccount(child);
        tapTab(main, 2);
        assertEquals(String.format(ApiUtil.shangxuefangxueUrl, "102"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void webScreenLoadsReloadsAndOpensQuickMenu() throws Exception {
        Maintab1Activity main = tabs("parent1", "123456");
        Bundle html = new Bundle();
        // A "url" that is HTML text is shown through loadDataWithBaseURL, not loaded as an
        // address.
        html.putString("url", "<p>hi</p>");
        FragmentUtil.navigateToInNewActivity(main, WebFragment.class, html);
        WebFragment page = (WebFragment) follow(main, WebFragment.class);
        assertEquals("<p>hi</p>", shadowOf(web(page.getView())).getLastLoadDataWithBaseURL().data);

        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUtil.bbyrUrl);
        FragmentUtil.navigateToInNewActivity(main, WebFragment.class, bundle);
        page = (WebFragment) follow(main, WebFragment.class);
        View root = page.getView();
        WebView webView = web(root);
        assertEquals(ApiUtil.bbyrUrl, shadowOf(webView).getLastLoadedUrl());

        // an error page shows the refresh button, which loads it again
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Error");
        assertEquals(View.GONE, webView.getVisibility());
        // Cleared so the reload triggered by the button is the first entry recorded.
        LoadsWebView.loaded.clear();
        root.findViewById(R.id.button1).performClick();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.button1).getVisibility());
        assertEquals(ApiUtil.bbyrUrl, LoadsWebView.loaded.get(0));

        // a followed link opens; the bridge stays only on the app's own server pages
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/a.html"));
        assertEquals("http://example.com/a.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getJavascriptInterface("AOS"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ApiUtil.bbyrUrl);
        assertSame(page, shadowOf(webView).getJavascriptInterface("AOS"));

        root.findViewById(R.id.menu).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rlAddBill).getVisibility());
        // Each template is formatted with child id 101. The null at index 3 marks fab_4, which
        // opens TodayDofragment with no bundle instead of a web page.
        String[] urls = {ApiUtil.schoolUrl, ApiUtil.messageUrl, ApiUtil.teacherUrl, null, ApiUtil.TimeTreeUrl, ApiUtil.bbyrUrl};
        int[] fabs = {R.id.fab_1, R.id.fab_2, R.id.fab_3, R.id.fab_4, R.id.fab_5, R.id.fab_6};
        for (int i = 0; i < 6; i++) {
            root.findViewById(fabs[i]).performClick();
            if (urls[i] == null) {
                assertNull(startedBundle(page.getActivity(), TodayDofragment.class));
            } else {
                assertEquals(String.format(urls[i], "101"), startedBundle(page.getActivity(), WebFragment.class).getString("url"));
            }
        }
        // After the six buttons have been used, the quick menu is closed again.
        assertEquals(View.GONE, root.findViewById(R.id.rlAddBill).getVisibility());

        page.goMorePhoto();
        follow(page.getActivity(), PhotoFragment.class);
        // In the web screen, goForestBack(1) finishes its container activity instead of the main
        // one.
        page.goForestBack(1);
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void webFileChooserHandsPickedFileToPage() throws Exception {
        Maintab1Activity main = tabs("parent1", "123456");
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUtil.bbyrUrl);
        FragmentUtil.navigateToInNewActivity(main, WebFragment.class, bundle);
        WebFragment fragment = (WebFragment) follow(main, WebFragment.class);
        WebView webView = web(fragment.getView());
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
        final List<Uri[]> handed = new ArrayList<Uri[]>();
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                handed.add(value);
            }
        };
        Activity screen = fragment.getActivity();
        // a picture from the gallery: the page gets its file
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null));
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The code under test looks this uri up in MediaStandIn's query, gets back the stored
        // path, and hands the page a file: uri for it.
        Uri picked = MediaStandIn.add("/sdcard/Pictures/a.png");
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, handed.get(0).length);
        assertEquals(Uri.parse("file:///sdcard/Pictures/a.png"), handed.get(0)[0]);
        // a photo from the camera: the page gets the file the camera wrote
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A successful result with no data is the camera case. The test expects a file: uri that
        // names a file existing on disk.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("file", handed.get(1)[0].getScheme());
        assertTrue(new File(handed.get(1)[0].getPath()).isFile());
        // cancelled: the page gets null
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // On cancel the callback still receives a value, which is null.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(handed.get(2));
        // a picture from a document provider with no file path: the page gets its content uri
        Robolectric.setupContentProvider(DocsStandIn.class, "docs");
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri doc = Uri.parse("content://docs/document/7");
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(doc));
        // Each chooser call adds exactly one entry to handed, so index 3 is this fourth pick.
        assertEquals(doc, handed.get(3)[0]);
    }
}
