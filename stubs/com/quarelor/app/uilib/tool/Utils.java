// Stand-in for the maker's UI library helpers (com.quarelor.app.uilib.tool.Utils): dip to pixels,
// a toast, today's date, and hiding a WebView's zoom buttons.
package com.quarelor.app.uilib.tool;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static int convertDIP2PX(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    public static void showToast(Context context, String message) {
        ToastUtil.showMessage(context, message);
    }

    // Today as "yyyy-MM-dd", the date format the app uses everywhere.
    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    // Calls WebSettings.setDisplayZoomControls with the given arguments (callers pass {false}),
    // looked up by name as the callers do it for API 11 and later.
    public static void setZoomControlGoneX(WebSettings settings, Object[] args) {
        try {
            Method method = WebSettings.class.getMethod("setDisplayZoomControls", boolean.class);
            method.invoke(settings, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The callers' branch for older systems: hides the zoom buttons of the WebView.
    public static void setZoomControlGone(WebView view) {
        view.getSettings().setDisplayZoomControls(false);
    }
}
