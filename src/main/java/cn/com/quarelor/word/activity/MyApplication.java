package cn.com.quarelor.word.activity;

import android.app.Application;

/**
 * Hands the word library the application it runs in; its helpers (e.g. DisplayUtil) use it where
 * they are called without a Context. The package name given is the application's own, so only
 * the application is kept.
 */
public class MyApplication {

    private static Application application;

    public static void init(Application app, String packageName) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
