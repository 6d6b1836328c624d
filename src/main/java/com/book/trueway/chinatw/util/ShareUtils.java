/*
 * Every call looks the preferences file up again through the Context and reads or writes one key
 * in it; writers use commit, which stores the change before returning.
 */
package com.book.trueway.chinatw.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.book.quarelor.chinatw.C;

/**
 * The app's settings, kept in the SharedPreferences file C.PREFERENCE ("preference").
 */
public class ShareUtils {

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(C.PREFERENCE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * False when the key was never set.
     */
    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * After removal, getString returns the caller's defValue and getBoolean returns false.
     */
    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).commit();
    }
}
