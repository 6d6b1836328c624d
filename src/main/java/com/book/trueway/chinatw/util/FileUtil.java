package com.book.trueway.chinatw.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files on external storage (logs, crash reports, the update APK).
 * "Clear cache" deletes this folder.
 */
public class FileUtil {

    public static File getBasePath() {
        return new File(Environment.getExternalStorageDirectory(), "chinatw");
    }
}
