package com.book.trueway.chinatw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.book.trueway.chinatw.activity.FragmentContainerActivity;
import com.book.trueway.chinatw.fragment2.HomeFragment;
import com.book.trueway.chinatw.model.MoreInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Opens screens as the app does (log in, the home page's linkTo, the "more" page's entries) and drives them. */
final class MoreAppEntries {

    static Maintab1Activity tabs;
    /** The screens next() built, so that a test can destroy one. */
    static final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();
    private static int finished;

    /** Logs in as parent1 and returns the home tab. */
    static HomeFragment home() throws Exception {
        screens.clear();
        tabs = Robolectric.buildActivity(Maintab1Activity.class, TestServer.logIn("parent1", "123456")).setup().get();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home tab");
    }

    /** The screen the activity started last, built and shown. */
    static FragmentContainerActivity next(FragmentActivity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<FragmentContainerActivity> screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** Taps send and leaves the screen (its activity is destroyed) before the server can answer; then lets the answers come. */
    static void sendAndLeave(View send, ActivityController<?> screen) throws Exception {
        synchronized (TestServer.server) {
            send.performClick();
            screen.pause().stop().destroy();
        }
        countRequests();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the home page's "more" link, taps the entry whose accessPath ends with suffix; returns its screen. */
    static FragmentContainerActivity open(String suffix) throws Exception {
        home().linkTo("more", "", "");
        FragmentContainerActivity more = next(tabs);
        final LinearLayout groups = (LinearLayout) more.findViewById(R.id.linear_more);
        TestServer.waitUntil(() -> groups.getChildCount() > 1);
        for (int g = 0; g < groups.getChildCount(); g++) {
            GridView grid = (GridView) groups.getChildAt(g).findViewById(R.id.listView);
            for (int i = 0; i < grid.getCount(); i++) {
                if (((MoreInfo) grid.getItemAtPosition(i)).getAccessPath().endsWith(suffix)) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    return next(more);
                }
            }
        }
        throw new AssertionError("no entry " + suffix);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentContainerActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The address Fresco was given for a SimpleDraweeView. */
    static String imageUri(View parent, int id) {
        String controller = String.valueOf(((SimpleDraweeView) parent.findViewById(id)).getController());
        int start = controller.indexOf("uri=") + 4;
        return controller.substring(start, controller.indexOf(',', start));
    }

    /** Waits until no request is under way, then counts the requests that finish from now on. */
    static void countRequests() throws Exception {
        final Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        TestServer.waitUntil(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        finished = 0;
        d.setIdleCallback(new Runnable() {
            @Override
            public void run() {
                finished++;
            }
        });
    }

    /** True when no request was sent since countRequests. */
    static boolean nothingSent() {
        Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        return d.runningCallsCount() + d.queuedCallsCount() == 0 && finished == 0;
    }

    /** The wheels of the date picker that tapping field opened: year, month, day. */
    static List<NumberPicker> openPicker(View field) {
        field.performClick();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        return wheels;
    }

    /** Turns the picker's wheels to the date as a person would and confirms it. */
    static void pick(List<NumberPicker> wheels, Calendar date) {
        int[] values = {date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            wheel.setValue(values[i]);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Calendar daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private static void collect(View v, List<NumberPicker> wheels) {
        if (v instanceof NumberPicker) {
            wheels.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), wheels);
            }
        }
    }
}
