/*
 * Exercises three views that no screen places yet, each hosted in a plain Activity under
 * Robolectric: ArticleAdapter inside a RecyclerView, the draggable EnhanceMoveButton menu, and the
 * TakeTodayPopWin popup. Each test builds its view and attaches or shows it. It then advances the
 * paused main looper with idle() so that layout and delayed work run. Finally it checks what was
 * drawn, or what the listeners wrote into the shared heard list.
 */
package com.book.trueway.chinatw;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.book.trueway.chinatw.group.ArticleAdapter;
import com.book.trueway.chinatw.popwindow.TakeTodayPopWin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.quarelor.word.listener.BarListener;
import cn.com.quarelor.word.widget.EnhanceMoveButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The components no screen uses yet, each used once as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class UnusedComponentsTest {

    private Activity activity;
    /**
     * Listeners append to this in call order, and the tests compare the whole list, so the order
     * of events matters.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, so posted
     * layout and delayed work have happened before the asserts.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void articleAdapterShowsThreeGroups() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ArticleAdapter(activity));
        // The list is attached and then idled because the RecyclerView only creates child views
        // during layout, and getChildAt would find none before that.
        activity.setContentView(list);
        idle(10);
        // Twelve items make three groups of four. Child 0 is the header "1", children 1 to 3 are
        // its rows, and child 4 opens the second group with "2".
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("1", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("下週日月潭兩日遊，點擊報名",
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("08:00~09:00", ((TextView) list.getChildAt(3).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(4)).getText().toString());
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void enhanceMoveButtonDragsAndToggles() {
        EnhanceMoveButton bar = new EnhanceMoveButton(activity);
        Button button = new Button(activity);
        // This button gets the library's button1 id and is added to the bar before init(). The
        // drag and the taps below are all sent to this button.
        button.setId(cn.com.quarelor.word.R.id.button1);
        bar.addView(button, new FrameLayout.LayoutParams(40, 40));
        bar.init();
        bar.setBarListener(new BarListener() {
            @Override
            public void showBar(boolean isMenuOpened) {
                heard.add("bar " + isMenuOpened);
            }

            @Override
            public void onToolBarClick(View view) {
                heard.add("tap " + view.getId());
            }
        });
        // The last argument, 7, becomes the sub-button's view id: it is looked up later with
        // findViewById(7) and reported to the listener as "tap 7".
        bar.addSubBtnDefault(R.drawable.main_baby, 30, 30, 7);
        // a sub-button of the caller's own, bound rather than added
        ImageButton bound = new ImageButton(activity);
        bar.addView(bound, new FrameLayout.LayoutParams(30, 30));
        bar.bindButtons(bound);
        activity.setContentView(bar);
        idle(10);
        View sub = activity.findViewById(7);
        int left = button.getLeft();
        touch(button, MotionEvent.ACTION_DOWN, 200, 200);
        // The pointer moves from x 200 to x 100 and 60 px down between down and up. The button's
        // left edge therefore ends 100 px lower than before, and the drag leaves the sub-button
        // hidden.
        touch(button, MotionEvent.ACTION_MOVE, 100, 260);
        touch(button, MotionEvent.ACTION_UP, 100, 260);
        idle(500);
        assertEquals(left - 100, button.getLeft());
        assertEquals(View.INVISIBLE, sub.getVisibility());

        // A down and an up at the same point, with no move in between, acts as a tap. It opens the
        // menu, shows both sub-buttons and reports "bar true".
        touch(button, MotionEvent.ACTION_DOWN, 100, 260);
        touch(button, MotionEvent.ACTION_UP, 100, 260);
        idle(500);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals(View.VISIBLE, bound.getVisibility());
        sub.performClick();
        touch(button, MotionEvent.ACTION_DOWN, 100, 260);
        touch(button, MotionEvent.ACTION_UP, 100, 260);
        idle(500);
        assertEquals(View.INVISIBLE, sub.getVisibility());
        assertEquals(Arrays.asList("bar true", "tap 7", "bar false"), heard);
    }

    @Test
    public void takeTodayPopWinItemsReachListenerAndCancelDismisses() {
        TakeTodayPopWin pop = new TakeTodayPopWin(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heard.add(activity.getResources().getResourceEntryName(v.getId()));
            }
        });
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View content = pop.getContentView();
        // Each item click reaches the caller's listener, which records the view's resource entry
        // name. The popup stays open through all three clicks, and btn_cancel is what dismisses
        // it.
        for (int id : new int[]{R.id.add_new_drug, R.id.copy_new_drug, R.id.update_new_drug}) {
            content.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("add_new_drug", "copy_new_drug", "update_new_drug"), heard);
        assertTrue(pop.isShowing());
        content.findViewById(R.id.btn_cancel).performClick();
        assertFalse(pop.isShowing());
    }
}
