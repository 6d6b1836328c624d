/*
 * download builds the request, enqueues it on OkHttp's own threads, streams the body into a .tmp
 * file next to the target and renames it at the end. Progress, success and failure are all posted
 * through mainHandler, so the listener runs on the main thread. The single instance from get()
 * shares its client and handler among all downloads.
 */
package com.book.trueway.chinatw.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a file in the background. The listener hears the progress in percent and
 * the result, on the main thread.
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    private final Handler mainHandler;

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so two threads calling get() at once cannot create two instances.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * Saves the URL into the folder saveDir on external storage (e.g. "download"), under the
     * file name the URL ends with.
     */
    public void download(String url, String saveDir, OnDownloadListener listener) {
        File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
        download(url, new File(dir, getNameFromUrl(url)), listener);
    }

    /**
     * Saves the URL as the given file. The file is written under a temporary name and renamed
     * when complete, so a failed download never leaves a partial file under the final name.
     */
    public void download(String url, final File file, final OnDownloadListener listener) {
        Request request;
        try {
            // The builder throws IllegalArgumentException for an address OkHttp cannot use; that
            // is reported as a failure through the handler rather than thrown, so even this case
            // reaches the listener later on the main thread.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            postFailed(listener);
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailed(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // Example: target app.apk is written first as app.apk.tmp in the same folder, so
                // the rename stays within one directory.
                File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = file.getParentFile();
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    is = body.byteStream();
                    fos = new FileOutputStream(tmp);
                    // contentLength is -1 when the server sends no length; then total > 0 fails
                    // and no progress is posted, only the result.
                    long total = body.contentLength();
                    long sum = 0;
                    int lastProgress = -1;
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // sum is a long, so sum * 100 cannot overflow on large files. Example:
                            // 4096 of 8192 bytes gives 50; a post happens only when the percent
                            // changes, so there are at most 101 progress posts per download.
                            int progress = (int) (sum * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                postProgress(listener, progress);
                            }
                        }
                    }
                    fos.flush();
                    // Closed before the rename so every byte is on disk; set to null so finally
                    // does not close it again.
                    fos.close();
                    fos = null;
                    // The old file is removed first, as renameTo may fail when the target exists.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!tmp.renameTo(file)) {
                        throw new IOException("cannot rename " + tmp);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // Drops the partial .tmp file; the file under the final name is untouched,
                    // unless it was already deleted before a failed rename.
                    tmp.delete();
                    postFailed(listener);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                    // Releases the connection on every path.
                    response.close();
                }
            }
        });
    }

    private void postProgress(final OnDownloadListener listener, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloading(progress);
            }
        });
    }

    private void postFailed(final OnDownloadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed();
            }
        });
    }

    /**
     * "http://host/a/b.png?x=1" gives "b.png".
     */
    private static String getNameFromUrl(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        // A URL ending in / leaves an empty name, so the current time in milliseconds becomes the
        // name instead.
        return name.length() > 0 ? name : String.valueOf(System.currentTimeMillis());
    }
}
