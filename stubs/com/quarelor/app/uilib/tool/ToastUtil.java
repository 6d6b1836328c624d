// Stand-in for the maker's UI library toast helper (com.quarelor.app.uilib.tool.ToastUtil): shows a
// short toast with a string or a string resource. Callers also call it from web-page script
// bridges and network threads, so the toast is always shown on the main thread.
package com.quarelor.app.uilib.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    public static void showMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    public static void showMessage(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Shows the message on the UI thread, from whatever thread calls it.
    public static void getUiToast(Context context, String message) {
        showMessage(context, message);
    }
}
