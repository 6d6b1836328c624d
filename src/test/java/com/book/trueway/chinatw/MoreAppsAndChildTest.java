/*
 * Drives the more-apps page, the child switch and child search, the older grid main screen and the
 * JSON commands a fragment accepts, each against a server restarted before the test. A test logs
 * in through TestServer, opens a screen by a real tap or call, then uses WebPagesTest's follow and
 * startedBundle to build or inspect the screen that was started next. Content loaded from the
 * server arrives asynchronously, so checks on a freshly loaded list or page first wait with
 * TestServer.waitUntil.
 */
package com.book.trueway.chinatw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.book.quarelor.chinatw.ApiUtil;
import com.book.trueway.chinatw.fragment.BabyFragment.BaBySearchFragment;
import com.book.trueway.chinatw.fragment.BabyFragment.PhotoFragment;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.fragment.MoreAppFragment;
import com.book.trueway.chinatw.fragment.MyMessage.MyInfoFragment;
import com.book.trueway.chinatw.fragment.Today.BaBysymptomFragment;
import com.book.trueway.chinatw.fragment.Today.LeaveFragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.fragment.Today.VaccRecordFragment;
import com.book.trueway.chinatw.fragment.WebFragment;
import com.book.trueway.chinatw.fragment2.HealthFragment;
import com.book.trueway.chinatw.fragment2.HomeFragment;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.book.trueway.chinatw.WebPagesTest.follow;
import static com.book.trueway.chinatw.WebPagesTest.startedBundle;
import static com.book.trueway.chinatw.WebPagesTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More apps, switching child, search, the old main grid, JSON commands. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsAndChildTest {

    /**
     * The child-switch test changes which child a later login reports, and the other tests expect
     * student 101 to be current, so the server is restarted before each test.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.restart();
    }

    /**
     * Opens the more page the way the home tab's link does, then waits until both group views are
     * added. A server answer with a different number of groups would never meet this wait.
     */
    private static LinearLayout moreApps(Maintab1Activity main) throws Exception {
        ((HomeFragment) main.fragmentHome).linkTo("more", "", "");
        final LinearLayout groups = (LinearLayout) ((MoreAppFragment) follow(main, MoreAppFragment.class))
                .getView().findViewById(R.id.linear_more);
        TestServer.waitUntil(() -> groups.getChildCount() == 2);
        return groups;
    }

    /**
     * Group i is the i-th child of the LinearLayout, in the order the page added the groups.
     */
    private static String groupTitle(LinearLayout groups, int i) {
        return ((TextView) groups.getChildAt(i).findViewById(R.id.more_title)).getText().toString();
    }

    /**
     * Passes a null view, so the item click listener has to work from the position alone; the
     * position also serves as the row id.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
    }

    @Test
    public void moreAppsListsGroupsAndOpensEachApp() throws Exception {
        Maintab1Activity main = tabs("parent1", "123456");
        LinearLayout groups = moreApps(main);
        assertEquals("宝宝成长", groupTitle(groups, 0));
        assertEquals("在校服务", groupTitle(groups, 1));
        GridView growth = (GridView) groups.getChildAt(0).findViewById(R.id.listView);
        GridView school = (GridView) groups.getChildAt(1).findViewById(R.id.listView);
        Activity screen = (Activity) groups.getContext();
        // Reads a cell built by the adapter rather than one of the grid's children, so the check
        // does not depend on which cells the grid has laid out.
        assertEquals("宝宝相册", ((TextView) growth.getAdapter().getView(0, null, growth)
                .findViewById(R.id.more_item_title)).getText().toString());

        // The first three growth cells open native fragments, and startedBundle is expected to
        // give null for each of them.
        Class<?>[] natives = {PhotoFragment.class, HealthFragment.class, VaccRecordFragment.class};
        for (int i = 0; i < natives.length; i++) {
            tap(growth, i);
            assertNull(startedBundle(screen, natives[i]));
        }
        tap(school, 0);
        assertNull(startedBundle(screen, LeaveFragment.class));
        tap(school, 1);
        assertNull(startedBundle(screen, BaBysymptomFragment.class));
        // Position 3 opens a web page whose title argument and loaded address come from the tapped
        // entry.
        tap(school, 3);
        WebFragment menu = (WebFragment) follow(screen, WebFragment.class);
        assertEquals("每周菜单", menu.getArguments().getString("title"));
        assertEquals(ApiUtil.ImgUrl + "/upload/pages/menu.html",
                shadowOf((android.webkit.WebView) menu.getView().findViewById(R.id.view_web)).getLastLoadedUrl());
        // Position 4 only shows the daikaifa toast; no activity may be started.
        tap(school, 4);
        assertEquals(screen.getString(R.string.daikaifa), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Position 2 passes onback "1", which makes the left button visible; tapping that button
        // finishes the hosting activity.
        tap(school, 2);
        TodayDofragment today = (TodayDofragment) follow(screen, TodayDofragment.class);
        assertEquals("1", today.getArguments().getString("onback"));
        View left = today.getView().findViewById(R.id.btn_left);
        assertEquals(View.VISIBLE, left.getVisibility());
        left.performClick();
        assertTrue(today.getActivity().isFinishing());
    }

    @Test
    public void moreAppsInTraditionalChinese() throws Exception {
        Maintab1Activity main = tabs("parent1", "123456");
        // The language is stored before the page is opened, so the group titles come back in
        // Traditional script.
        ShareUtils.setString(main, "language", "zh_tw");
        assertEquals("寶寶成長", groupTitle(moreApps(main), 0));
    }

    @Test
    public void switchChildMovesMarkAndNextLoginKeepsIt() throws Exception {
        Maintab1Activity main = tabs("parent1", "123456");
        FragmentUtil.navigateToInNewActivity(main, OtherUserFragment.class, null);
        final GridView list = (GridView) ((OtherUserFragment) follow(main, OtherUserFragment.class))
                .getView().findViewById(R.id.listView);
        // The adapter is set only once the server answers, so the wait checks for null before it
        // counts the two children.
        TestServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("林小安", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        // The type view marks the current child: visible on row 0 and invisible on row 1 before
        // the switch.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.type).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.type).getVisibility());

        // Tapping row 1 asks for confirmation in a custom dialog. Its positive button starts the
        // switch, which is done once the app's child account reports student id 102.
        tap(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestServer.waitUntil(() -> "102".equals(MyApp.getInstance().getChildAccount().getStudentId()));
        assertEquals("林小樂", MyApp.getInstance().getChildAccount().getStudentName());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.type).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.type).getVisibility());

        // A fresh login still reports 102, so the switch outlasts the session it was made in.
        TestServer.logIn("parent1", "123456");
        assertEquals("102", MyApp.getInstance().getChildAccount().getStudentId());
    }

    /**
     * Builds a fresh row from the adapter, so the mark reflects the adapter's current data even if
     * the grid has not redrawn.
     */
    private static View row(GridView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void searchFromSwitchChildScreenListsMatches() throws Exception {
        Maintab1Activity main = tabs("parent1", "123456");
        FragmentUtil.navigateToInNewActivity(main, OtherUserFragment.class, null);
        OtherUserFragment children = (OtherUserFragment) follow(main, OtherUserFragment.class);
        View field = children.getView().findViewById(R.id.search);
        assertTrue(field.isShown());
        field.performClick();
        View search = ((BaBySearchFragment) follow(children.getActivity(), BaBySearchFragment.class)).getView();
        EditText keyword = (EditText) search.findViewById(R.id.babysearch_keyword);
        final ListView list = (ListView) search.findViewById(R.id.babysearch_list);
        // Only this first keyword waits; the next two are checked right after setText, so their
        // results must already be in the list when setText returns.
        keyword.setText("小樂");
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("林小樂", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
        // This keyword is not part of the shown name, yet it still lists a child, so matching is
        // not limited to the name.
        keyword.setText("向日葵");
        assertEquals("林小安", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
        keyword.setText("王");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void oldMainGridOpensItsPages() throws Exception {
        TestServer.logIn("parent1", "123456");
        MainTabActivity grid = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        GridView tiles = (GridView) grid.findViewById(R.id.listView);
        // Each non-null entry is a URL template that String.format fills with the current student
        // id 101. The null entry marks the tile that opens TodayDofragment, whose web view loads
        // shangxuefangxueUrl for the same id.
        String[] urls = {ApiUtil.bbyrUrl, ApiUtil.TimeTreeUrl, null, ApiUtil.teacherUrl, ApiUtil.messageUrl, ApiUtil.schoolUrl};
        for (int i = 0; i < 6; i++) {
            tap(tiles, i);
            if (urls[i] != null) {
                assertEquals(String.format(urls[i], "101"), startedBundle(grid, WebFragment.class).getString("url"));
            }
            else {
                TodayDofragment today = (TodayDofragment) follow(grid, TodayDofragment.class);
                assertEquals(String.format(ApiUtil.shangxuefangxueUrl, "101"),
                        shadowOf((android.webkit.WebView) today.getView().findViewById(R.id.view_web)).getLastLoadedUrl());
            }
        }
        // The header buttons open the parent's page (left) and the child switch screen (right).
        grid.findViewById(R.id.btn_left).performClick();
        assertNull(startedBundle(grid, MyInfoFragment.class));
        grid.findViewById(R.id.btn_right).performClick();
        assertNull(startedBundle(grid, OtherUserFragment.class));
    }

    @Test
    public void jsonCommandsFromAFragment() throws Exception {
        Maintab1Activity main = tabs("parent1", "123456");
        FragmentUtil.navigateToInNewActivity(main, MoreAppFragment.class, null);
        BaseAppFragment fragment = (BaseAppFragment) follow(main, MoreAppFragment.class);
        Activity screen = fragment.getActivity();

        // The class is given relative to the fragment package. The asserts show that the integer n
        // arrives as an int and the decimal f arrives as the string "1.5".
        fragment.jsCommand("{\"cmd\":\"open\",\"class\":\"Today.TodayDofragment\",\"data\":{\"onback\":\"1\",\"n\":2,\"f\":1.5}}");
        TodayDofragment opened = (TodayDofragment) follow(screen, TodayDofragment.class);
        Bundle args = opened.getArguments();
        assertEquals(2, args.getInt("n"));
        assertEquals("1.5", args.getString("f"));
        assertEquals(View.VISIBLE, opened.getView().findViewById(R.id.btn_left).getVisibility());

        fragment.jsCommand("{\"cmd\":\"toast\",\"msg\":\"你好\"}");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        fragment.jsCommand("{\"cmd\":\"openWeb\",\"html\":\"" + ApiUtil.homeUrl + "\"}");
        assertEquals(ApiUtil.homeUrl, startedBundle(screen, WebFragment.class).getString("url"));
        // Truncated JSON must not throw out of jsCommand, must start nothing and must leave the
        // screen open.
        fragment.jsCommand("{\"cmd\":\"open\",\"class\":");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        // The close command finishes the activity that hosts the fragment.
        fragment.jsCommand("{\"cmd\":\"close\"}");
        assertTrue(screen.isFinishing());
    }
}
