// Stand-in for xUtils' HttpUtils: download(url, target, autoResume, autoRename, callback) fetches url
// with okhttp3 on a background thread into the file target. A fresh download each time (no resume,
// no renaming); onStart, onLoading, onSuccess and onFailure run on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpHandler<File> download(String url, final String target, boolean autoResume, boolean autoRename,
                                      final RequestCallBack<File> callBack) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            final HttpHandler<File> handler = new HttpHandler<File>(null);
            post(handler, new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(new HttpException("bad url: " + url), "bad url: " + url);
                }
            });
            return handler;
        }
        Call call = client.newCall(new Request.Builder().url(httpUrl).build());
        final HttpHandler<File> handler = new HttpHandler<File>(call);
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(handler, callBack, new HttpException(e), target);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(handler, callBack, new HttpException("HTTP " + response.code() + " " + response.message()), target);
                        return;
                    }
                    final long total = response.body().contentLength();
                    final File file = new File(target);
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        long lastReport = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - lastReport >= 100) {
                                lastReport = now;
                                final long loaded = current;
                                post(handler, new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onLoading(total, loaded, false);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                    }
                    final long loaded = file.length();
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, loaded, false);
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    fail(handler, callBack, new HttpException(e), target);
                } finally {
                    response.close();
                }
            }
        });
        return handler;
    }

    private void fail(HttpHandler<File> handler, final RequestCallBack<File> callBack, final HttpException error,
                      String target) {
        // a partial file is no download
        new File(target).delete();
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    /** Runs r on the main thread unless the download was cancelled by then. */
    private void post(final HttpHandler<File> handler, final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    r.run();
                }
            }
        });
    }
}
