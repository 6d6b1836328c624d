package com.book.trueway.chinatw.tools;

import android.util.Log;

import com.book.trueway.chinatw.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, once init() has run (storage may be written then), also appends each line
 * to log/log.txt in the app's folder.
 */
public class Logger {

    private static final String TAG = "chinatw";
    private static File logFile;

    public static synchronized void init() {
        logFile = new File(new File(FileUtil.getBasePath(), "log"), "log.txt");
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
        writeToFile(msg);
    }

    private static synchronized void writeToFile(String msg) {
        if (logFile == null) {
            return;
        }
        // The folder may have been deleted by "clear cache" since init().
        File dir = logFile.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file not writable: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
