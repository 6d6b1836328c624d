/*
 * The update check runs in three stages: a background thread fetches and parses the XML, the main
 * thread shows the question, and a yes starts DownloadUtil, whose callbacks come back on the main
 * thread and end in the installer intent. Each stage starts the next only on success; a failed
 * check is logged, a failed download shows a toast. mContext is used throughout, including after
 * the network call, so it must stay valid that long.
 */
package com.book.trueway.chinatw.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Xml;
import android.view.View;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.util.DownloadUtil;
import com.book.trueway.chinatw.util.FileUtil;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.quarelor.app.uilib.tool.ToastUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks for a newer version of the app. The update file at url reads
 * <update><version>N</version><name>1.1</name><url>http://.../app.apk</url></update>;
 * when N is above the installed versionCode the user is asked, and on yes the APK is downloaded
 * into the app's folder and handed to the installer. Otherwise nothing shows.
 */
public class UpdateApk {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Static, so every UpdateApk shares one client and its connection pool.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    private Context mContext;
    private String mUrl;
    /**
     * Bound to the main looper, so the dialog is built on the UI thread even though the check runs
     * on a worker.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private static class UpdateInfo {
        int version;
        String name;
        String url;
    }

    public UpdateApk(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    /**
     * Reads the update file on a background thread; a failure is only logged.
     */
    public void xmlCheckAPP() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final UpdateInfo info = readUpdateInfo();
                    // Example: update file version 5 and installed versionCode 4, so the dialog is
                    // posted; a file version of 4 or lower posts nothing.
                    int installed = mContext.getPackageManager()
                            .getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    if (info.version > installed) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(info);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network errors, a bad HTTP status, malformed XML, a non-numeric version and
                    // a missing url all end here.
                    Logger.w("update check failed: " + e);
                }
            }
        }).start();
    }

    private UpdateInfo readUpdateInfo() throws Exception {
        Request request = new Request.Builder().url(mUrl).build();
        Response response = okHttpClient.newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            UpdateInfo info = new UpdateInfo();
            InputStream in = response.body().byteStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Only start tags are looked at, at any depth; a tag that appears twice keeps its last
            // value, and a missing <version> leaves version at 0.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("version".equals(tag)) {
                    info.version = Integer.parseInt(parser.nextText().trim());
                } else if ("name".equals(tag)) {
                    info.name = parser.nextText().trim();
                } else if ("url".equals(tag)) {
                    // A path without host is taken relative to the update file.
                    info.url = new URL(new URL(mUrl), parser.nextText().trim()).toString();
                }
            }
            if (info.url == null) {
                throw new IOException("no <url> in " + mUrl);
            }
            return info;
        } finally {
            // Closed in finally so the connection is released whether parsing returns or throws.
            response.close();
        }
    }

    private void showUpdateDialog(final UpdateInfo info) {
        // The check may finish after the screen was left; a window cannot be shown on a finishing
        // activity.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // Example: no <name> and version 12 shows 12.
        String name = info.name != null ? info.name : String.valueOf(info.version);
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        // A one-element array lets the button listeners reach the dialog that the same builder
        // chain creates.
        final CustomDialog[] dialog = new CustomDialog[1];
        dialog[0] = builder.setMessage(mContext.getString(R.string.update_apk_found, name))
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                        downloadApk(info.url);
                    }
                })
                .setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                    }
                })
                .createTwoButtonDialog();
        dialog[0].show();
    }

    private void downloadApk(String apkUrl) {
        String fileName = Uri.parse(apkUrl).getLastPathSegment();
        if (fileName == null || !fileName.endsWith(".apk")) {
            fileName = "update.apk";
        }
        final File apkFile = new File(FileUtil.getBasePath(), fileName);
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setMessage(mContext.getString(R.string.update_apk_downloading));
        // Not cancelable, so the dialog stays until the download succeeds or fails.
        progressDialog.setCancelable(false);
        progressDialog.show();
        DownloadUtil.get().download(apkUrl, apkFile, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                progressDialog.dismiss();
                install(apkFile);
            }

            @Override
            public void onDownloading(int progress) {
                // DownloadUtil reports 0 to 100, matching setMax(100).
                progressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed() {
                progressDialog.dismiss();
                ToastUtil.showMessage(mContext, R.string.update_apk_fail);
            }
        });
    }

    /**
     * From Android 7 on, a file may only be handed to another app through a content URI; the
     * app's FileProvider (authority <package>.fileprovider, paths in xml/update_file_paths)
     * serves the app's folder.
     */
    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // VERSION_CODES.N is API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // Needed because mContext need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
