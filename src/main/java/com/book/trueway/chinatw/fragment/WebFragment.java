package com.book.trueway.chinatw.fragment;

import com.book.quarelor.chinatw.ApiUtil;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BabyFragment.PhotoFragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.quarelor.app.uilib.tool.Utils;

import java.io.File;

/**
 * Subclasses can override getUrl to supply their own page instead of reading the arguments.
 */
public class WebFragment extends BaseAppFragment {

    private WebView webView;
    private String errorHtml = "";
    private String url = "";
    /**
     * Request code for the chooser; onActivityResult never compares it and relies only on
     * mUploadMessage being set.
     */
    protected int FILECHOOSER_RESULTCODE = 1;
    /**
     * The page callback still waiting for a file. While it is non-null, new chooser requests are
     * dropped; onActivityResult answers it and sets it back to null.
     */
    protected ValueCallback<Uri> mUploadMessage;
    private View refershView;
    /**
     * Rewritten each time createCameraIntent runs, so it names the file the camera was told to
     * write for the latest chooser. onActivityResult reads it when no data intent comes back.
     */
    private String mCameraFilePath;
    /**
     * One AnimatorSet per quick-menu icon, all from the same resource, because each set can
     * animate only one target at a time.
     */
    private AnimatorSet addBillTranslate1,addBillTranslate2,addBillTranslate3,
            addBillTranslate4,addBillTranslate5,addBillTranslate6;
    /**
     * True while the quick-menu panel is open. Menu item 0 flips it and hideFABMenu clears it.
     */
    private boolean isAdd=false;
    @SuppressLint("JavascriptInterface")
    @Override
    public void initView(View view) {
        errorHtml = getString(R.string.net_error_reload);
        webView = (WebView) view.findViewById(R.id.view_web);
        refershView = view.findViewById(R.id.button1);
        // onReceivedTitle hides the web view when it shows the button, so the click must make the
        // view visible again before it reloads the URL the view currently holds.
        refershView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefershBtn();
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(webView.getUrl());
            }
        });
        // Every link the page follows goes through MyWebViewClient, which also decides whether the
        // "AOS" bridge stays registered.
        webView.setWebViewClient(new MyWebViewClient(getActivity()));
        webView.setWebChromeClient(new MyWebChromeClient());
        //set listener for download
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        WebSettings websettings = webView.getSettings();
        //启用数据库
        websettings.setDatabaseEnabled(true);
        String dir = getActivity().getFilesDir().getPath();
        //设置定位的数据库路径
        websettings.setGeolocationDatabasePath(dir);
        //启用地理定位
        websettings.setGeolocationEnabled(true);
        //开启DOM Storage存储机制
        websettings.setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(websettings.getUserAgentString());
        // 缩放操作
        websettings.setSupportZoom(true); // 支持缩放，默认为true。是下面那个的前提
        websettings.setBuiltInZoomControls(false); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        websettings.setUseWideViewPort(true);
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setAllowContentAccess(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setSupportMultipleWindows(false); //不支持多窗口
        // No cache, so each load and each refresh goes to the network.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启JavascriptInterface交互
        webView.addJavascriptInterface(this, "AOS");
        url = getUrl();
        // An empty or null URL skips loading, and the web view stays blank.
        if (!TextUtils.isEmpty(url)) {
            // 非http地址按html内容加载
            if (url.contains("http://")) {
                webView.loadUrl(url);
            } else {
                webView.loadDataWithBaseURL("",
                        url, "text/html", "UTF-8", "");
            }
        }
        // Chooses which of the two Utils zoom-control helpers to call by API level (Honeycomb,
        // level 11).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Utils.setZoomControlGoneX(webView.getSettings(), new Object[]{false});
        } else {
            Utils.setZoomControlGone(webView);
        }

        //初始化快速菜单
        initToTab(view);

    }

    private void hideRefershBtn() {
        refershView.setVisibility(View.GONE);
    }

    @Override
    public int layoutId() {
        return R.layout.web_layout;
    }

    /**
     * The page to show: the Bundle's "url"; screens that know their own page override it.
     */
    protected String getUrl() {
        // Needs an arguments Bundle whenever a subclass does not override this method.
        return getArguments().getString("url");
    }

    /**
     * js调用关闭界面
     *
     * @param b
     */
    @JavascriptInterface
    public void goForestBack(int b) {
        // Only the value 1 closes the hosting activity; the page gets no reply for any other
        // value.
        if (b == 1) {//返回
            getActivity().finish();
        }
    }

    @JavascriptInterface
    public void goMorePhoto(){
        // Opens the photo screen in a new activity with no arguments.
        FragmentUtil.navigateToInNewActivity(getActivity(), PhotoFragment
                .class, null
        );
    }

    private void showRefershBtn() {
        refershView.setVisibility(View.VISIBLE);
    }

    /**
     * Create a chooser intent with the given intents as
     * EXTRA_INITIAL_INTENTS.
     *
     * @param intents An array of intents to be included
     * @return An intent for launch
     */
    private Intent createChooserIntent(Intent... intents) {
        // The caller still has to add EXTRA_INTENT. The intents given here are offered only as
        // extra choices next to it.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
        return chooser;
    }

    /**
     * Creates an Intent that allows the user to select and capture file to be
     * used with {@link ValueCallback}.
     *
     * @return The intent to be launched to allow user to choose a file.
     */
    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // image action and the camera.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // Building the camera intent here also resets mCameraFilePath, so each chooser gets a
        // fresh target file.
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * Creates a Camera intent for capture.
     *
     * @return The newly created Intent.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The target has the form DCIM/Images/<current millis>.jpg under public external storage,
        // so two captures within the same millisecond would share a name.
        File cameraDataDir = new File(externalDataDir.getPath() + "/Images/");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getPath() + File.separator + System.currentTimeMillis()
                + ".jpg";
        // With EXTRA_OUTPUT the camera writes the image to this file instead of returning it in
        // the result, which is why onActivityResult handles a null data intent separately.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while no page callback is pending are ignored, whatever their
        // request code.
        if (null == mUploadMessage)
            return;
        // result is null on cancel, on a non-OK code, or when no data intent came back.
        Uri result = data == null || resultCode != getActivity().RESULT_OK ? null
                : data.getData();
        // This is the camera case: OK with no data. If the file exists its file URI becomes the
        // result and the media scanner is told about it; if not, result stays null and the page
        // gets null, as it would on cancel.
        if (result == null && data == null
                && resultCode == getActivity().RESULT_OK) {
            File cameraFile = new File(mCameraFilePath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);
                // Broadcast to the media scanner that we have a new photo
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                getActivity().sendBroadcast(mediaScanIntent);
            }
        }

        // String.valueOf(null) gives "null", so a null result goes to the else branch and is
        // handed to the page as null. Only content: URIs are turned into file paths.
        if (String.valueOf(result).startsWith("content:")) {
            String urls = getRealPathFromUri(getActivity(), result);
            // a provider without a file path (a document or cloud one): the page gets the content uri
            mUploadMessage.onReceiveValue(urls == null ? result : Uri.parse("file://" + urls));
        } else {
            mUploadMessage.onReceiveValue(result);
        }
        // Clearing the callback lets the next file input open a chooser again.
        mUploadMessage = null;
    }

    /**
     * Asks the provider for the DATA column of the first row. It returns null when there is no
     * cursor, no row, or no such column, and the finally block closes the cursor on every path,
     * including the early return.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index < 0 ? null : cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        private Context mContext;

        public MyWebViewClient(Context context) {
            mContext = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("wvjbscheme://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            // the bridge only for the app's own server pages
            if (url.startsWith(ApiUtil.ImgUrl + "/")) {
                view.addJavascriptInterface(WebFragment.this, "AOS");
            } else {
                view.removeJavascriptInterface("AOS");
            }
            // Loads every other URL in this same view and returns true, so the page never leaves
            // the fragment.
            webView.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

    }

    private class MyWebChromeClient extends WebChromeClient {

        /**
         * None of the openFileChooser overloads override a public method; their signatures match
         * the ones older WebView versions call. acceptType is ignored, so the chooser always
         * offers images plus the camera.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            // A second request while one is pending returns without ever answering uploadMsg.
            if (mUploadMessage != null)
                return;
            mUploadMessage = uploadMsg;

            startActivityForResult(createDefaultOpenableIntent(),
                    FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            // The capture hint is dropped; this call goes through the same two-argument path.
            openFileChooser(uploadMsg, "");
        }

        /**
         * Adapts the array callback that newer versions use to the single-Uri path: null stays
         * null (cancel), and a URI becomes a one-element array. fileChooserParams is not read, so
         * the page gets at most one file. Returning true means the app answers the callback
         * itself.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                }
            });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            // Leaves confirm and prompt dialogs to the default WebChromeClient handling.
            return super.onJsConfirm(view, url, message, result);
        }


        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 标题表明页面出错时隐藏网页并显示刷新按钮
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title.contains("404")
                        || title.contains("500")
                        || title.contains("Error")) {
                    view.setVisibility(View.GONE);
                    showRefershBtn();
                }
            } else {
                if (title.contains("Error") || title.contains("error")) {
                    view.setVisibility(View.GONE);
                    showRefershBtn();
                }
            }
        }
    }


    /**
     * Each set needs its own loaded copy because it is retargeted to a different icon in
     * initToTab.
     */
    private void initAnimater(){
        addBillTranslate1 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                R.animator.add_bill_anim);
        addBillTranslate2 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                R.animator.add_bill_anim);
        addBillTranslate3 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                R.animator.add_bill_anim);
        addBillTranslate4 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                R.animator.add_bill_anim);
        addBillTranslate5 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                R.animator.add_bill_anim);
        addBillTranslate6 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                R.animator.add_bill_anim);
    }

    /**
     * Closes the panel, restores the menu icon and clears isAdd so the next item-0 click opens the
     * panel again.
     */
    private void hideFABMenu(LinearLayout rlAddBill,FloatingActionButton menu){
        rlAddBill.setVisibility(View.GONE);
        menu.setImageResource(R.drawable.icon_fast_menu);
        isAdd=false;
    }

    /**
     * The listener given to addReturnView gets an index: 0 toggles the panel, and 1 to 6 close it
     * and open a page. Views are looked up on each click from the view passed in here.
     */
    public void initToTab(View view) {
        initAnimater();
        addReturnView(view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FloatingActionButton menu = (FloatingActionButton) view.findViewById(R.id.menu);
                final ImageView fab_1 = (ImageView) view.findViewById(R.id.fab_1);
                final ImageView fab_2 = (ImageView) view.findViewById(R.id.fab_2);
                final ImageView fab_3 = (ImageView) view.findViewById(R.id.fab_3);
                final ImageView fab_4 = (ImageView) view.findViewById(R.id.fab_4);
                final ImageView fab_5 = (ImageView) view.findViewById(R.id.fab_5);
                final ImageView fab_6 = (ImageView) view.findViewById(R.id.fab_6);
                LinearLayout rlAddBill = (LinearLayout) view.findViewById(R.id.rlAddBill);

                // Both account objects are read on every click, including item 0, which does not
                // use the ids, so MyApp must already hold a child account and a parent account.
                String studentId=MyApp.getInstance().getChildAccount().getStudentId();
                String parentId=MyApp.getInstance().getAccount().getParentsId();
                switch (which){
                    /**
                     * 快速菜单
                     */
                    case 0:
                        if(isAdd){

                        }else {

                        }
                        //Menu事件
                        menu.setImageResource(R.drawable.icon_fast_menu);
                        // Animations run only when the panel opens, staggered at 150, 250, 350,
                        // 450 and 550 ms for icons 2 to 6. Icon 1 keeps whatever delay the
                        // resource defines.
                        isAdd=!isAdd;
                        rlAddBill.setVisibility(isAdd ? View.VISIBLE : View.GONE);
                        if(isAdd){
                            addBillTranslate1.setTarget(fab_1);
                            addBillTranslate1.start();

                            addBillTranslate2.setTarget(fab_2);
                            addBillTranslate2.setStartDelay(150);
                            addBillTranslate2.start();

                            addBillTranslate3.setTarget(fab_3);
                            addBillTranslate3.setStartDelay(250);
                            addBillTranslate3.start();

                            addBillTranslate4.setTarget(fab_4);
                            addBillTranslate4.setStartDelay(350);
                            addBillTranslate4.start();

                            addBillTranslate5.setTarget(fab_5);
                            addBillTranslate5.setStartDelay(450);
                            addBillTranslate5.start();

                            addBillTranslate6.setTarget(fab_6);
                            addBillTranslate6.setStartDelay(550);
                            addBillTranslate6.start();
                        }
                        break;
                    /**
                     * 上/放学
                     */
                    case 1:
                        hideFABMenu(rlAddBill,menu);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "上學/放學");

                        // Only the school template gets two values, studentId then parentId. The
                        // message, teacher and forest templates get studentId alone, and bbyrUrl
                        // is formatted with no arguments.
                        bundle.putString("url", String.format(ApiUtil.schoolUrl, studentId, parentId));
                        FragmentUtil.navigateToInNewActivity(getActivity(), WebFragment.class, bundle);
                        break;
                    /**
                     * 我的消息
                     */
                    case 2:
                        hideFABMenu(rlAddBill,menu);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("title", "我的訊息");
                        bundle1.putString("url", String.format(ApiUtil.messageUrl ,studentId));
                        FragmentUtil.navigateToInNewActivity(getActivity(), WebFragment.class, bundle1);
                        break;
                    /**
                     * 老師叮嚀
                     */
                    case 3:
                        hideFABMenu(rlAddBill,menu);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("title", "老師叮嚀");
                        bundle2.putString("url", String.format(ApiUtil.teacherUrl ,studentId));
                        FragmentUtil.navigateToInNewActivity(getActivity(), WebFragment.class, bundle2);
                        break;

                    /**
                     * 今日待办
                     */
                    case 4:
                        hideFABMenu(rlAddBill,menu);
                        // Today's to-do screen is a native fragment and gets no arguments, unlike
                        // the web entries.
                        FragmentUtil.navigateToInNewActivity(getActivity(), TodayDofragment.class, null);
                        break;
                    /**
                     * 時光森林
                     */
                    case 5:
                        hideFABMenu(rlAddBill,menu);
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("title", "時光森林");
                        bundle3.putString("url", String.format(ApiUtil.TimeTreeUrl ,studentId));
                        FragmentUtil.navigateToInNewActivity(getActivity(), WebFragment.class, bundle3);
                        break;
                    /**
                     * 寶寶一日
                     */
                    case 6:
                        hideFABMenu(rlAddBill,menu);
                        Bundle bundle4 = new Bundle();
                        bundle4.putString("title", "寶寶一日");
                        bundle4.putString("url", String.format(ApiUtil.bbyrUrl));
                        FragmentUtil.navigateToInNewActivity(getActivity(), WebFragment.class, bundle4);
                        break;

                }

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is detached from its parent and its history cleared before destroy(). The field
        // is set to null so later code can tell the view is gone.
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }


    }


     /**
      * Downloads are not saved by the app. The URL is handed to the system as ACTION_VIEW, and the
      * user agent, content headers, MIME type and length are not used.
      */
     private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
