/*
 * Walks a picker's view tree depth-first and gives each NumberPicker it finds a fixed width and
 * side margins set in dp and turned into pixels with the screen density. resizePikcer is the entry
 * point, resizeWheels recurses into nested ViewGroups, and resizeWheel changes the layout params
 * of one wheel.
 */
package com.book.trueway.chinatw.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

/**
 * Narrows the number wheels of a DatePicker or TimePicker (spinner mode) so that they fit side by
 * side on a small screen.
 */
public class TimeSizeUtil {

    private static final int WHEEL_WIDTH_DP = 48;
    private static final int WHEEL_MARGIN_DP = 4;

    public static void resizePikcer(FrameLayout picker) {
        resizeWheels(picker);
    }

    private static void resizeWheels(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                resizeWheel((NumberPicker) child);
            } else if (child instanceof ViewGroup) {
                resizeWheels((ViewGroup) child);
            }
        }
    }

    private static void resizeWheel(NumberPicker wheel) {
        float density = wheel.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = wheel.getLayoutParams();
        // A wheel with no layout params yet is left as it is.
        if (params == null) {
            return;
        }
        // Adding 0.5 before the cast rounds to the nearest pixel instead of down. At density 1.5,
        // 48 * 1.5 + 0.5 gives 72.5, which is cast to 72.
        params.width = (int) (WHEEL_WIDTH_DP * density + 0.5f);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            int margin = (int) (WHEEL_MARGIN_DP * density + 0.5f);
            ((ViewGroup.MarginLayoutParams) params).setMargins(margin, 0, margin, 0);
        }
        // The changed params are set back on the wheel so that the new size takes effect in the
        // next layout.
        wheel.setLayoutParams(params);
    }
}
