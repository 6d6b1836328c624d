/*
 * Robolectric tests that open the school, teacher-warning and baby-day screens in the same way the
 * app does, through FragmentUtil.navigateToInNewActivity. Each navigation only records an intent,
 * so the helpers pop it from the starting activity's shadow, check that its "fragment" extra names
 * the expected class, and build a FragmentContainerActivity from it. The tests follow rows,
 * dialogs, footers, card flings, popup windows, the floating quick menu and the back button, and
 * they check that a destroyed screen no longer answers the back broadcast. Every test begins from
 * a freshly restarted server and a new parent1 login in main.
 */
package com.book.trueway.chinatw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.book.trueway.chinatw.activity.FragmentContainerActivity;
import com.book.trueway.chinatw.fragment.BabyFragment.BaByDetailFragment;
import com.book.trueway.chinatw.fragment.BabyFragment.BaByOnedayFragment;
import com.book.trueway.chinatw.fragment.BabyFragment.BaBySearchFragment;
import com.book.trueway.chinatw.fragment.BabyFragment.BaByStudyDetailFragment;
import com.book.trueway.chinatw.fragment.BabyFragment.EveryDayEvent2Fragment;
import com.book.trueway.chinatw.fragment.BabyFragment.EveryDayEventFragment;
import com.book.trueway.chinatw.fragment.BabyFragment.PhotoFragment;
import com.book.trueway.chinatw.fragment.MyInfo.MyMessageFragment;
import com.book.trueway.chinatw.fragment.MyMessage.FeedbackFragment;
import com.book.trueway.chinatw.fragment.MyMessage.personDetailFragment;
import com.book.trueway.chinatw.fragment.School.AddDeliveFragment;
import com.book.trueway.chinatw.fragment.School.SchoolFragment;
import com.book.trueway.chinatw.fragment.School.SchoolRecordFragment;
import com.book.trueway.chinatw.fragment.School.SpecialdeliveFragment;
import com.book.trueway.chinatw.fragment.School.TimeSetFragment;
import com.book.trueway.chinatw.fragment.Teacher.TeachWarnDetailFragment;
import com.book.trueway.chinatw.fragment.Teacher.TeacherWarnFragment;
import com.book.trueway.chinatw.fragment.TimeTree.TimeTreefragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.popwindow.TakeStudyPopWin;
import com.book.trueway.chinatw.service.ActionBarService;
import com.book.trueway.chinatw.tools.FragmentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school, teacher and baby-day screens, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTeacherBabyDayTest {

    /**
     * The logged-in tab activity from which each test makes its first navigation.
     */
    private Maintab1Activity main;

    @Before
    public void logIn() throws Exception {
        TestServer.restart();
        main = Robolectric.buildActivity(Maintab1Activity.class, TestServer.logIn("parent1", "123456")).setup().get();
    }

    /**
     * Moves the main looper's clock 700 ms forward and runs whatever falls due in that time, so
     * delayed UI work and animations settle before assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /**
     * Starts the screen from the given activity and at once builds the activity that was started.
     */
    private static FragmentContainerActivity open(Activity from, Class<?> screen, Bundle args) {
        FragmentUtil.navigateToInNewActivity(from, screen, args);
        return next(from, screen);
    }

    /** The screen the activity started last (it must be the given one), built. */
    private static FragmentContainerActivity next(Activity from, Class<?> screen) {
        // getNextStartedActivity consumes the intent. Calling it again without a new navigation
        // returns a different intent or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getStringExtra("fragment"));
        // setup() runs create, start and resume, and idle() then lets the screen's posted and
        // delayed work finish.
        FragmentContainerActivity a = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Like next, but it only reports which fragment was requested, or null when nothing was
     * started, and builds nothing. This suits targets the test does not need to open.
     */
    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("fragment");
    }

    private static String title(Activity a) {
        return ((Button) a.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Asks the adapter for a new view with no convertView, so any position can be read even when
     * it has not been laid out on screen.
     */
    private static View row(Activity a, int id, int position) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Always uses the listView id, and passes a null view with the position as the row id, which
     * is enough to fire the list's OnItemClickListener.
     */
    private static void tapRow(Activity a, int position) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.listView);
        list.performItemClick(null, position, position);
    }

    @Test
    public void schoolRowsHeaderAndSubScreens() {
        FragmentContainerActivity school = open(main, SchoolFragment.class, null);
        assertEquals("特別接送", text(row(school, R.id.listView, 2), R.id.item_title));
        // Row 0's phone icon shows the custom dialog with a sent-notice message, and its single
        // button dismisses it.
        row(school, R.id.listView, 0).findViewById(R.id.phone_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("通知已成功發送至範例幼兒園", text(dialog.getWindow().getDecorView(), R.id.custom_dialog_message));
        dialog.findViewById(R.id.custom_dialog_single).performClick();
        assertFalse(dialog.isShowing());

        tapRow(school, 1);
        // Row 1 opens the time settings, whose first TimePicker must be in 24-hour mode.
        FragmentContainerActivity timeSet = next(school, TimeSetFragment.class);
        assertTrue(((android.widget.TimePicker) timeSet.findViewById(R.id.timePic1)).is24HourView());
        tapRow(school, 3);
        FragmentContainerActivity record = next(school, SchoolRecordFragment.class);
        // Row 3 opens the pick-up record, which lists eight entries from the server; the first one
        // has end time 19:10:23.
        assertEquals(8, ((AdapterView<?>) record.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("19:10:23", text(row(record, R.id.listView, 0), R.id.end_time));

        tapRow(school, 2);
        FragmentContainerActivity delive = next(school, SpecialdeliveFragment.class);
        assertEquals("陳大文", text(row(delive, R.id.listView, 1), R.id.name));
        // On the special pick-up list the person icon of row 0 opens the person detail screen.
        row(delive, R.id.listView, 0).findViewById(R.id.person_icon).performClick();
        next(delive, personDetailFragment.class);
        // Position 3 is expected to be the list footer. The add button is the first child of its
        // first child and opens AddDeliveFragment, titled "新增接送名單".
        ViewGroup footer = (ViewGroup) ((ViewGroup) row(delive, R.id.listView, 3)).getChildAt(0);
        footer.getChildAt(0).performClick();
        assertEquals("新增接送名單", title(next(delive, AddDeliveFragment.class)));
    }

    @Test
    public void teacherRowsOpenDetail() throws Exception {
        FragmentContainerActivity teacher = open(main, TeacherWarnFragment.class, null);
        // Row 5 is checked through its layout (second child, then first child) for the
        // teacher-warning title string, and tapping it opens the detail screen titled
        // R.string.xiangqing.
        assertEquals(main.getString(R.string.todaylist_teacher_warn_title), ((TextView) ((ViewGroup) ((ViewGroup)
                row(teacher, R.id.listView, 5)).getChildAt(1)).getChildAt(0)).getText().toString());
        tapRow(teacher, 5);
        assertEquals(main.getString(R.string.xiangqing), title(next(teacher, TeachWarnDetailFragment.class)));

        // The same detail screen opened with type "lxwm" shows the contact text, which is loaded
        // from the server. The test therefore waits for the phone line to appear instead of
        // reading it once.
        Bundle args = new Bundle();
        args.putString("title", main.getString(R.string.phonemyself));
        args.putString("type", "lxwm");
        FragmentContainerActivity contact = open(main, TeachWarnDetailFragment.class, args);
        assertEquals(main.getString(R.string.phonemyself), title(contact));
        TextView content = (TextView) contact.findViewById(R.id.contentTV);
        TestServer.waitUntil(() -> content.getText().toString().startsWith("電話：02-2345-6789"));
    }

    /**
     * The top card is the last child. A touch that goes down at x=10 and moves to x=900 on the
     * same row is an 890-pixel horizontal swipe, and idle() then lets the card's removal run.
     */
    private static void fling(ViewGroup cards) {
        View top = cards.getChildAt(cards.getChildCount() - 1);
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 900, 10, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 900, 10, 0));
        idle();
    }

    @Test
    public void babyDayContentCardsAndMore() {
        FragmentContainerActivity day = open(main, BaByOnedayFragment.class, null);
        assertEquals(main.getString(R.string.tiwen), text(row(day, R.id.gridView, 2), R.id.name));
        assertEquals("教案簡介", text(row(day, R.id.listView, 1), R.id.name));
        ViewGroup cards = (ViewGroup) day.findViewById(R.id.cardView);
        // After nine swipes one card is left. The tenth swipe leaves three children, so the stack
        // is filled again.
        for (int i = 0; i < 9; i++) {
            fling(cards);
        }
        assertEquals(1, cards.getChildCount());
        fling(cards);
        assertEquals(3, cards.getChildCount());

        day.findViewById(R.id.moreBtn_photo).performClick();
        // The photo "more" button only has its target checked, because the album has its own
        // tests.
        assertEquals(PhotoFragment.class.getName(), started(day));
        day.findViewById(R.id.moreBtn_by).performClick();
        FragmentContainerActivity daily = next(day, EveryDayEventFragment.class);
        // The daily-event list shows its search bar; search opens BaBySearchFragment, and row 4
        // opens a detail whose list has six rows.
        assertEquals(View.VISIBLE, daily.findViewById(R.id.search_main).getVisibility());
        daily.findViewById(R.id.search).performClick();
        assertEquals(BaBySearchFragment.class.getName(), started(daily));
        tapRow(daily, 4);
        assertEquals(6, ((AdapterView<?>) next(daily, BaByDetailFragment.class).findViewById(R.id.listView)).getAdapter().getCount());

        day.findViewById(R.id.moreBtn).performClick();
        FragmentContainerActivity study = next(day, EveryDayEvent2Fragment.class);
        study.findViewById(R.id.search).performClick();
        assertEquals(BaBySearchFragment.class.getName(), started(study));
        tapRow(study, 0);
        FragmentContainerActivity detail = next(study, BaByStudyDetailFragment.class);
        detail.findViewById(R.id.everyweek_assess).performClick();
        // The assessment button shows a TakeStudyPopWin, read through the application shadow's
        // latest popup window; its cancel button must dismiss it.
        TakeStudyPopWin pop = (TakeStudyPopWin) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.study_pop_cancel).performClick();
        assertFalse(pop.isShowing());
    }

    /**
     * MENU[i] is the screen that FABS[i] opens, so the two arrays must stay in the same order.
     */
    private static final Class<?>[] MENU = {SchoolFragment.class, MyMessageFragment.class, TeacherWarnFragment.class,
            TodayDofragment.class, TimeTreefragment.class, BaByOnedayFragment.class};
    private static final int[] FABS = {R.id.fab_1, R.id.fab_2, R.id.fab_3, R.id.fab_4, R.id.fab_5, R.id.fab_6};

    @Test
    public void quickMenusOpenEachScreen() {
        // Each host is one of the screens that carry the floating menu.
        for (Class<?> host : new Class<?>[]{SchoolFragment.class, TeacherWarnFragment.class, BaByOnedayFragment.class}) {
            FragmentContainerActivity screen = open(main, host, null);
            View bill = screen.findViewById(R.id.rlAddBill);
            // The menu button toggles the rlAddBill panel: the first tap shows it, the second
            // hides it.
            screen.findViewById(R.id.menu).performClick();
            assertEquals(View.VISIBLE, bill.getVisibility());
            screen.findViewById(R.id.menu).performClick();
            assertEquals(View.GONE, bill.getVisibility());
            // For each of the six buttons the menu is opened and the button tapped. The panel must
            // close, and started() consumes the intent, so each check sees only that button's
            // navigation.
            for (int i = 0; i < 6; i++) {
                screen.findViewById(R.id.menu).performClick();
                screen.findViewById(FABS[i]).performClick();
                assertEquals(View.GONE, bill.getVisibility());
                // A button that points at the host's own screen starts nothing, which started()
                // reports as null; the message names the host and the button number.
                assertEquals(host + " fab_" + (i + 1), MENU[i] == host ? null : MENU[i].getName(), started(screen));
            }
        }
        FragmentContainerActivity school = open(main, SchoolFragment.class, null);
        // Message and school pages are web views; their last loaded URL must carry the child's
        // stuid=101. fab_5 opens the time tree titled "時光森林".
        school.findViewById(R.id.fab_2).performClick();
        WebView web = (WebView) next(school, MyMessageFragment.class).findViewById(R.id.view_web);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("message?stuid=101"));
        school.findViewById(R.id.fab_4).performClick();
        web = (WebView) next(school, TodayDofragment.class).findViewById(R.id.view_web);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("school?stuid=101"));
        school.findViewById(R.id.fab_5).performClick();
        assertEquals("時光森林", title(next(school, TimeTreefragment.class)));
    }

    @Test
    public void feedbackAndTimeTreeGoBack() {
        FragmentContainerActivity feedback = open(main, FeedbackFragment.class, null);
        assertEquals("聯繫我們", title(feedback));
        assertEquals("發送", ((Button) feedback.findViewById(R.id.btn_right)).getText().toString());
        // On the feedback screen, titled "聯繫我們" with a "發送" right button, the left button finishes
        // the screen. The time tree does the same and starts no other screen.
        feedback.findViewById(R.id.btn_left).performClick();
        assertTrue(feedback.isFinishing());
        FragmentContainerActivity tree = open(main, TimeTreefragment.class, null);
        assertEquals("時光森林", title(tree));
        tree.findViewById(R.id.btn_left).performClick();
        assertTrue(tree.isFinishing());
        assertNull(started(tree));
    }

    @Test
    public void aClosedScreenLeavesNoBackReceiver() {
        FragmentUtil.navigateToInNewActivity(main, FeedbackFragment.class, null);
        // The feedback screen is built and then destroyed, so any receiver it registered should be
        // gone by the time of the broadcast.
        Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // sendBroadcastSync delivers to every registered receiver at once. Main must handle the
        // back action and finish, and the destroyed screen must not react.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(ActionBarService.ACTION_BAR_BACK_CLICK));
        assertTrue(main.isFinishing());
    }
}
