package com.book.trueway.chinatw.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities registered here can all be closed at once, e.g. the screens of the medicine flow
 * after the signature is submitted.
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
