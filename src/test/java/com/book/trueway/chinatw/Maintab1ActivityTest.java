/*
 * Robolectric tests of the main tab screen, launched with the intent that TestServer.logIn
 * returns. tap clicks a tab in the indicator and finds the page on show by its user-visible hint.
 * The tests check the four tab titles and page classes, and that the school tab's WebView loads
 * the student URL again when the tab is tapped again. They also check that back must be pressed
 * twice to close the screen.
 */
package com.book.trueway.chinatw;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.book.quarelor.chinatw.ApiUtil;
import com.book.trueway.chinatw.fragment.MyMessage.MyInfoFragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.fragment2.Home1Fragment;
import com.book.trueway.chinatw.fragment2.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Maintab1ActivityTest {

    private Maintab1Activity tabs;
    private ViewGroup indicator;

    @Before
    public void logIn() throws Exception {
        TestServer.restart();
        tabs = Robolectric.buildActivity(Maintab1Activity.class, TestServer.logIn("parent1", "123456")).setup().get();
        indicator = (ViewGroup) tabs.findViewById(R.id.indicator);
    }

    /** Taps the tab and returns the page the pager shows (the adapter marks it user-visible). */
    private Fragment tap(int position) {
        // Returns the first fragment whose hint is set, or null if none has it.
        indicator.getChildAt(position).performClick();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }

    private String tabTitle(int position) {
        // Each tab view in the indicator holds its title as its first child.
        return ((TextView) ((ViewGroup) indicator.getChildAt(position)).getChildAt(0)).getText().toString();
    }

    private void pressBack() {
        // Both a key down and a key up are sent, as a real press of back would send.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void fourTabsAndSchoolTabReloads() throws Exception {
        assertEquals(4, indicator.getChildCount());
        int[] titles = {R.string.home_1, R.string.home_2, R.string.home_3, R.string.home_5};
        Class<?>[] pages = {HomeFragment.class, Home1Fragment.class, TodayDofragment.class, MyInfoFragment.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(tabs.getString(titles[i]), tabTitle(i));
            assertEquals(pages[i], tap(i).getClass());
        }

        WebView web = (WebView) tap(2).getView().findViewById(R.id.view_web);
        // The student id 101 is filled into the URL pattern.
        String school = String.format(ApiUtil.shangxuefangxueUrl, "101");
        assertEquals(school, shadowOf(web).getLastLoadedUrl());
        // A blank page is loaded so that the next check can pass only if tapping the tab again
        // reloads the school URL.
        web.loadUrl("about:blank");
        tap(2);
        assertEquals(school, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        tap(3);
        // The first back shows the out_app toast and keeps the screen open; a second back straight
        // after closes it.
        pressBack();
        assertEquals(tabs.getString(R.string.out_app), ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        pressBack();
        assertTrue(tabs.isFinishing());
    }
}
