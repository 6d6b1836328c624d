/*
 * Android application object that initializes Fresco, a crash handler and an external library when
 * the process starts, keeps static handles to itself and its context, and holds the logged-in
 * parent and the current child for the whole app. getAccount and getChildAccount load their model
 * lazily from SharedPreferences by Base64-decoding a string and deserializing it, and fall back to
 * an empty model. setAccount and setChildAccount serialize, encode and commit the model, or remove
 * it on null, then replace the cached copy. onCreate must run before any static accessor is used,
 * because it assigns app and mContext.
 */
package com.book.trueway.chinatw;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.com.quarelor.word.activity.MyApplication;

import com.book.trueway.chinatw.model.ChildModel;
import com.book.trueway.chinatw.model.ParentModel;
import com.book.trueway.chinatw.service.ActionBarService;
import com.book.trueway.chinatw.util.CrashHandler;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application 类
 */
public class MyApp extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null until then.
     */
    private static MyApp app;
    /**
     * Maps a name to an object that getSystemService returns in place of the platform service of
     * the same name.
     */
    private Map<String, Object> serviceMap = new HashMap<>();
    /**
     * Cache filled by the first getAccount call or by setAccount; cleared when setAccount(null)
     * runs.
     */
    private ParentModel model;//当前登录的用户信息
    private ChildModel childModel;//当前的孩子信息
    public static Context mContext;
    public static MyApp getInstance() {
        return app;
    }

    /**
     * Created on the first getExcutorService call.
     */
    private ExecutorService executorService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco has to be initialized before any SimpleDraweeView is inflated, such as the photos
        // in OtherUserFragment.
        Fresco.initialize(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // From here on, getInstance returns this object, and the next line passes it to
        // MyApplication.init.
        MyApp.app = this;
        MyApplication.init(app,"com.book.trueway.chinatw");
        // Registered under this string so that getSystemService with the same name returns this
        // ActionBarService.
        serviceMap.put("cn.com.quarelor.im.action_bar_service", new ActionBarService(this));
        // getContext and getDispalyMetrics depend on this static, so neither works before onCreate
        // has finished.
        mContext=getApplicationContext();
    }

    /**
     * 获取全局 Context
     */
    public static Context getContext(){
        return mContext;
    }
    @Override
    public Object getSystemService(String name) {
        // Names found in the map win over platform services; other names go to the normal lookup.
        if (serviceMap != null && serviceMap.containsKey(name)) {
            return serviceMap.get(name);
        }
        return super.getSystemService(name);
    }

    /**
     * 获取当前登录用户信息
     */
    public ParentModel getAccount() {
        // The preferences are read only when nothing is cached: on the first call, or after
        // setAccount(null) set the cache to null.
        if (model == null) {
            SharedPreferences loginshare = app.getApplicationContext()
                    .getSharedPreferences("preference", MODE_PRIVATE);
            // The serialized parent is stored as a Base64 string under "login" in the "preference"
            // file, written by setAccount.
            String userStr = loginshare.getString("login", "");
            byte[] userByte = Base64.decode(userStr.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bis = null;
            ObjectInputStream ois = null;
            try {
                bis = new ByteArrayInputStream(userByte);
                ois = new ObjectInputStream(bis);
                model = (ParentModel) ois.readObject();
            } catch (Exception e) {
                // If nothing could be read back, the fallback is a parent with an empty parentsId.
                // It is cached but not saved, so callers such as OtherUserFragment get a non-null
                // model.
                model=new ParentModel();
                model.setParentsId("");
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return model;
    }

    /**
     * 设置当前用户信息
     */
    public void setAccount(ParentModel model) {
        if (model != null) {
            SharedPreferences loginshare = app.getApplicationContext()
                    .getSharedPreferences("preference", MODE_PRIVATE);
            ByteArrayOutputStream bos = null;
            ObjectOutputStream ooS = null;
            try {
                bos = new ByteArrayOutputStream();
                ooS = new ObjectOutputStream(bos);
                ooS.writeObject(model);
                String loginMsg = new String(Base64.encode(bos.toByteArray(),
                        Base64.DEFAULT));
                // commit writes to disk synchronously, so the value is stored before this method
                // returns.
                loginshare.edit().putString("login", loginMsg).commit();
            } catch (Exception e) {

            } finally {
                try {
                    if (ooS != null) {
                        ooS.flush();
                        ooS.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception e) {
                }
            }

        } else {
            SharedPreferences loginshare = app.getApplicationContext()
                    .getSharedPreferences("preference", MODE_PRIVATE);
            loginshare.edit().remove("login").commit();
        }
        this.model = model;
    }

    /**
     * 获取当前孩子的信息
     */
    public ChildModel getChildAccount() {
        // Works like getAccount, but uses the separate "childpreference" file under the same
        // "login" key.
        if (childModel == null) {
            SharedPreferences loginshare = app.getApplicationContext()
                    .getSharedPreferences("childpreference", MODE_PRIVATE);
            String userStr = loginshare.getString("login", "");
            byte[] userByte = Base64.decode(userStr.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bis = null;
            ObjectInputStream ois = null;
            try {
                bis = new ByteArrayInputStream(userByte);
                ois = new ObjectInputStream(bis);
                childModel = (ChildModel) ois.readObject();
            } catch (Exception e) {
                // The fallback child has an empty studentId. OtherUserFragment compares each row's
                // studentId against this value to place its check mark.
                childModel=new ChildModel();
                childModel.setStudentId("");
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return childModel;
    }

    /**
     * 设置当前孩子的信息
     */
    public void setChildAccount(ChildModel model) {
        // Same write-or-remove logic as setAccount, applied to the child preferences file.
        if (model != null) {
            SharedPreferences loginshare = app.getApplicationContext()
                    .getSharedPreferences("childpreference", MODE_PRIVATE);
            ByteArrayOutputStream bos = null;
            ObjectOutputStream ooS = null;
            try {
                bos = new ByteArrayOutputStream();
                ooS = new ObjectOutputStream(bos);
                ooS.writeObject(model);
                String loginMsg = new String(Base64.encode(bos.toByteArray(),
                        Base64.DEFAULT));
                loginshare.edit().putString("login", loginMsg).commit();
            } catch (Exception e) {

            } finally {
                try {
                    if (ooS != null) {
                        ooS.flush();
                        ooS.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception e) {
                }
            }

        } else {
            SharedPreferences loginshare = app.getApplicationContext()
                    .getSharedPreferences("childpreference", MODE_PRIVATE);
            loginshare.edit().remove("login").commit();
        }
        this.childModel = model;
    }

    public static DisplayMetrics getDispalyMetrics() {
        DisplayMetrics dMetrics = new DisplayMetrics();
        // Uses the static mContext and reads the metrics of the default display into a new
        // DisplayMetrics object.
        WindowManager mWm = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
        Display dMDisplay = mWm.getDefaultDisplay();
        dMDisplay.getMetrics(dMetrics);
        return dMetrics;
    }
    public ExecutorService getExcutorService() {
        if (executorService == null) {
            // A fixed pool of 15 threads, created on the first call and reused by every later
            // call.
            executorService = Executors.newFixedThreadPool(15);
        }
        return executorService;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Shuts down only if the pool was ever created. Queued tasks still run, but new
        // submissions are refused.
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
