/*
 * Hosts a health screen with four tabs: three WebViews that load ApiUtil.shengaoUrl, tizhongUrl
 * and touweiUrl, and a native grid of vaccination records fetched from ApiUtil.historyUrl.
 * initView configures the WebViews, exposes this fragment to their pages as the JavaScript object
 * "AOS", then calls initTabView and initymView. onClick swaps the visible view and records it in
 * tabWebView, which the refresh button reloads. After each page finishes, the web client pushes
 * the parent and student ids and the saved language into the page. Page file uploads go through a
 * chooser intent answered in onActivityResult, and the record grid is refetched after a delete and
 * on each RefreshVaccEvent, for which initymView registers and onDestroy unregisters.
 */
package com.book.trueway.chinatw.fragment2;

import com.book.quarelor.chinatw.ApiUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.trueway.chinatw.Event.RefreshVaccEvent;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BabyFragment.PhotoFragment;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.fragment.MoreAppFragment;
import com.book.trueway.chinatw.fragment.MyMessage.personDetailFragment;
import com.book.trueway.chinatw.fragment.Today.AddVaccRecordFragment;
import com.book.trueway.chinatw.fragment.Today.VaccRecord2Fragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.HistoryInfo;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.tools.Logger;
import com.book.trueway.chinatw.util.ShareUtils;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.tool.Utils;
import com.quarelor.app.uilib.widget.HeaderGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own title-bar configuration, as the click listener for the four tab strips and the
 * add button, and as the item click and long-click listener for the record grid.
 */
public class HealthFragment extends BaseAppFragment implements ConfigureTitleBar, View.OnClickListener , AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private WebView webView;
    private WebView view_web2;
    private WebView view_web3;
    private WebView tabWebView; // the chosen tab's web view, which refresh shows again
    private View views;
    private String errorHtml = "";
    /**
     * Pending upload callback from a page. It is non-null while a chooser is open, which makes
     * openFileChooser ignore further requests until onActivityResult delivers a value and clears
     * it.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Request code for the chooser; onActivityResult decides whether to act by checking
     * mUploadMessage, not this code.
     */
    protected int FILECHOOSER_RESULTCODE = 1;
    /**
     * Refresh button, shown by onReceivedTitle when a page title signals an error and hidden again
     * when clicked.
     */
    private View refershView;
    private String BaseUrl = "";
    RelativeLayout web_main;
    RelativeLayout yimao_main;
    /**
     * One flag shared by all three web clients. It is set when shouldOverrideUrlLoading starts a
     * load and cleared in onPageFinished, so link requests from any view that arrive in between
     * are dropped.
     */
    boolean isLoadUrl = false;
    LinearLayout sg_linear;
    LinearLayout tz_linear;
    LinearLayout tw_linear;
    LinearLayout ym_linear;
    TextView sg_tv;
    TextView tz_tv;
    TextView tw_tv;
    TextView ym_tv;
    LinearLayout shengao;
    LinearLayout tizhong;
    LinearLayout touwei;
    LinearLayout yimiao;
    /**
     * Single-column grid with a profile header row, showing the records held by bAdapter.
     */
    private HeaderGridView gridView;
    private View view_header;
    private SimpleDraweeView person_img;

    /**
     * Reused for every delete confirmation; mDialog keeps the dialog it last built so the button
     * listeners can dismiss it.
     */
    private CustomDialog.Builder builder;
    private CustomDialog mDialog;

    /**
     * Replaced wholesale by the parsed list in getData and then copied into bAdapter.
     */
    private List<HistoryInfo> tabData;
    private MaintabAdapter bAdapter;
    
    @Override
    @SuppressLint("JavascriptInterface")
    public void initView(View view) {
        views = view;
        errorHtml = getString(R.string.net_error_reload);

        //webView初始化
        webView = (WebView) view.findViewById(R.id.view_web);
        view_web2 = (WebView) view.findViewById(R.id.view_web2);
        view_web3 = (WebView) view.findViewById(R.id.view_web3);
        // The first WebView starts as the chosen tab, so refresh reloads it until onClick picks
        // another.
        tabWebView = webView;
        refershView = view.findViewById(R.id.button1);
        //刷新
        refershView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefershBtn();
                tabWebView.setVisibility(View.VISIBLE);
                // Reloads the view's current URL rather than its tab start URL, and makes the view
                // visible again after onReceivedTitle hid it.
                tabWebView.loadUrl(tabWebView.getUrl());
            }
        });



        // Each WebView gets its own client instances, but all of them share the fragment's
        // isLoadUrl flag and mUploadMessage.
        webView.setWebViewClient(new MyWebViewClient(getActivity()));
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setDownloadListener(new MyWebViewDownLoadListener());

        view_web2.setWebViewClient(new MyWebViewClient(getActivity()));
        view_web2.setWebChromeClient(new MyWebChromeClient());
        view_web2.setDownloadListener(new MyWebViewDownLoadListener());

        view_web3.setWebViewClient(new MyWebViewClient(getActivity()));
        view_web3.setWebChromeClient(new MyWebChromeClient());
        view_web3.setDownloadListener(new MyWebViewDownLoadListener());

        WebSettings webSettings = webView.getSettings();
        //启用数据库
        webSettings.setDatabaseEnabled(true);
        // The app-private files directory also serves as the geolocation database path.
        String dir = this.getActivity().getFilesDir().getPath();

        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);
        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        //开启DomStorage缓存
        webSettings.setDomStorageEnabled(true);
        // Reads the default user agent and writes it back unchanged; the same string is applied
        // again further down.
        String newUA = webView.getSettings().getUserAgentString();

        webView.getSettings().setUserAgentString(newUA);

        //zoom
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setSupportZoom(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setAllowContentAccess(true);

        //JavaScriptEnabled
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // On API 17 and later only methods marked @JavascriptInterface, such as goForestBack,
        // goMorePhoto, setTitle and linkTo, can be called from the page through AOS.
        webView.addJavascriptInterface(this,"AOS");
        webView.loadUrl(ApiUtil.shengaoUrl);


        // From API 11 the Utils helper receives the settings object with false; older versions get
        // the view-based helper.
        if (Build.VERSION.SDK_INT >= 11) {
            Utils.setZoomControlGoneX(webView.getSettings(), new Object[]{false});
        }
        else {
            Utils.setZoomControlGone(webView);
        }

        // The second view receives the first view's database, geolocation, DOM storage, zoom,
        // content access, JavaScript and no-cache settings.
        WebSettings webSettings2 = view_web2.getSettings();
        //启用数据库
        webSettings2.setDatabaseEnabled(true);
        String dir2 = this.getActivity().getFilesDir().getPath();

        //设置定位的数据库路径
        webSettings2.setGeolocationDatabasePath(dir2);
        //启用地理定位
        webSettings2.setGeolocationEnabled(true);
        //开启DomStorage缓存
        webSettings2.setDomStorageEnabled(true);

        view_web2.getSettings().setUserAgentString(newUA);

        //zoom
        webSettings2.setBuiltInZoomControls(false);
        webSettings2.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings2.setSupportZoom(true);

        webSettings2.setUseWideViewPort(true);

        webSettings2.setAllowContentAccess(true);

        //JavaScriptEnabled
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setSupportMultipleWindows(false);
        webSettings2.setCacheMode(WebSettings.LOAD_NO_CACHE);
        view_web2.addJavascriptInterface(this,"AOS");
        view_web2.loadUrl(ApiUtil.tizhongUrl);


        if (Build.VERSION.SDK_INT >= 11) {
            Utils.setZoomControlGoneX(view_web2.getSettings(), new Object[]{false});
        }
        else {
            Utils.setZoomControlGone(view_web2);
        }

        // The third view gets the database, geolocation, DOM storage, zoom, content access,
        // JavaScript and no-cache settings.
        WebSettings webSettings3 = view_web3.getSettings();
        //启用数据库
        webSettings3.setDatabaseEnabled(true);
        String dir3 = this.getActivity().getFilesDir().getPath();

        //设置定位的数据库路径
        webSettings3.setGeolocationDatabasePath(dir3);
        //启用地理定位
        webSettings3.setGeolocationEnabled(true);
        //开启DomStorage缓存
        webSettings3.setDomStorageEnabled(true);

        view_web2.getSettings().setUserAgentString(newUA);

        //zoom
        webSettings3.setBuiltInZoomControls(false);
        webSettings3.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings3.setSupportZoom(true);

        webSettings3.setUseWideViewPort(true);

        webSettings3.setAllowContentAccess(true);

        //JavaScriptEnabled
        webSettings3.setJavaScriptEnabled(true);
        webSettings3.setSupportMultipleWindows(false);
        webSettings3.setCacheMode(WebSettings.LOAD_NO_CACHE);
        view_web3.addJavascriptInterface(this,"AOS");
        view_web3.loadUrl(ApiUtil.touweiUrl);


        if (Build.VERSION.SDK_INT >= 11) {
            Utils.setZoomControlGoneX(view_web3.getSettings(), new Object[]{false});
        }
        else {
            Utils.setZoomControlGone(view_web3);
        }

        // The tab widgets must be found before onClick or changeTab runs. initymView then builds
        // the record grid and fires the first fetch.
        initTabView(view);

        initymView(view);


    }

    /**
     * Looks up the two panels, the four tab strips (wired to onClick), their labels and the
     * indicator views that changeTab recolours.
     */
    public void initTabView(View view){
        web_main = view.findViewById(R.id.web_main);
        yimao_main = view.findViewById(R.id.yimao_main);
        sg_linear = view.findViewById(R.id.sg_linear);
        tz_linear = view.findViewById(R.id.tz_linear);
        tw_linear = view.findViewById(R.id.tw_linear);
        ym_linear = view.findViewById(R.id.ym_linear);
        sg_linear.setOnClickListener(this);
        tz_linear.setOnClickListener(this);
        tw_linear.setOnClickListener(this);
        ym_linear.setOnClickListener(this);

        sg_tv = view.findViewById(R.id.sg_tv);
        tz_tv = view.findViewById(R.id.tz_tv);
        tw_tv = view.findViewById(R.id.tw_tv);
        ym_tv = view.findViewById(R.id.ym_tv);

        shengao = view.findViewById(R.id.shengao);
        tizhong = view.findViewById(R.id.tizhong);
        touwei = view.findViewById(R.id.touwei);
        yimiao = view.findViewById(R.id.yimiao);

    }

    /**
     * Each web tab shows only its own WebView and re-adds the AOS interface, which
     * shouldOverrideUrlLoading removes for URLs outside ApiUtil.ImgUrl. It then loads the tab's
     * start URL and records the view in tabWebView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sg_linear:
                webView.setVisibility(View.VISIBLE);
                view_web2.setVisibility(View.GONE);
                view_web3.setVisibility(View.GONE);
                webView.addJavascriptInterface(this,"AOS");
                webView.loadUrl(ApiUtil.shengaoUrl);
                webView.reload();
                tabWebView = webView;

                changeTab(1,0,0,0);
                break;
            case R.id.tz_linear:
                webView.setVisibility(View.GONE);
                view_web2.setVisibility(View.VISIBLE);
                view_web3.setVisibility(View.GONE);
                view_web2.addJavascriptInterface(this,"AOS");
                view_web2.loadUrl(ApiUtil.tizhongUrl);
                view_web2.reload();
                tabWebView = view_web2;
                changeTab(0,1,0,0);
                break;
            case R.id.tw_linear:
                webView.setVisibility(View.GONE);
                view_web2.setVisibility(View.GONE);
                view_web3.setVisibility(View.VISIBLE);
                view_web3.addJavascriptInterface(this,"AOS");
                view_web3.loadUrl(ApiUtil.touweiUrl);
                view_web3.reload();
                tabWebView = view_web3;
                changeTab(0,0,1,0);
                break;
            case R.id.ym_linear:
                webView.setVisibility(View.GONE);
                view_web2.setVisibility(View.GONE);
                view_web3.setVisibility(View.GONE);
                // Leaves tabWebView unchanged, so refresh still targets the last web tab while the
                // record panel is shown.
                changeTab(0,0,0,1);
                break;
            // The add button in the record panel shares this listener and opens
            // AddVaccRecordFragment in a new activity.
            case R.id.add_leave:
                FragmentUtil.navigateToInNewActivity(getActivity(), AddVaccRecordFragment.class, null);
                break;
            default:
                break;
        }
    }

    private void hideRefershBtn() {
        refershView.setVisibility(View.GONE);
    }

    @Override
    public int layoutId() {
        return R.layout.health_layout;
    }

    /**
     * Called from page JavaScript on a WebView background thread. from == 1 closes the hosting
     * activity; any other value is ignored.
     */
    @JavascriptInterface
    public void goForestBack(int from){
        if (from==1){
            getActivity().finish();
        }

    }

    /**
     * Page-triggered navigation to PhotoFragment in a new activity.
     */
    @JavascriptInterface
    public void goMorePhoto(){
        FragmentUtil.navigateToInNewActivity(getActivity(),PhotoFragment.class,null);
    }

    @JavascriptInterface
    public void setTitle(final String title, String style) {
        // getActivity() is null once the fragment is detached, so the call returns early then.
        if(this.getActivity()==null){
                return;
        }
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
    }

    /**
     * Only the literal url "more" leads anywhere, to MoreAppFragment; openStyle and title are not
     * read, and a null url throws from equals.
     */
    @JavascriptInterface
    public void linkTo(String url, String openStyle,String title) {
        if (url.equals("more")){
            FragmentUtil.navigateToInNewActivity(getActivity(),MoreAppFragment.class,null);
        }
    }

    /**
     * The back arrow finishes the whole hosting activity, not just this fragment.
     */
    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
        return item;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem barItem = new BarItem();
        barItem.title = "健康";
        return barItem;
    }

    /**
     * No right-hand bar item.
     */
    @Override
    public BarItem getRight() {
        return null;
    }


    /**
     * Hands any download link to the system as an ACTION_VIEW intent; startActivity throws
     * ActivityNotFoundException if no installed app handles the URI.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        private Context mContext;

        public MyWebViewClient(Context context) {
            mContext = context;
        }

        /**
         * Intercepts every link. A request that arrives while isLoadUrl is false loads in the same
         * view, keeping AOS only for URLs starting with ApiUtil.ImgUrl + "/" and removing it
         * elsewhere. For example, ImgUrl + "/a" keeps the interface and any other host loses it.
         * Requests arriving before onPageFinished are dropped, and returning true means no link is
         * passed to an outside browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isLoadUrl) {
                isLoadUrl = true;
                if (url.startsWith(ApiUtil.ImgUrl + "/")) {
                    view.addJavascriptInterface(HealthFragment.this, "AOS");
                } else {
                    view.removeJavascriptInterface("AOS");
                }
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * When any page in one of the three views finishes, this clears isLoadUrl and calls
         * AOS.setUserInfo and AOS.setLocale through javascript: URLs. The ids come from MyApp's
         * parent and child accounts, each quoted singly, e.g. {pId:'12',sId:'34'}. The locale
         * comes from ShareUtils key "language", with "zh_cn" as the default. Any exception while
         * building these strings is swallowed.
         */
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            isLoadUrl = false;
            try{
                if(view == webView){
                    String obj = "{pId:'"+MyApp.getInstance().getAccount().getParentsId()+"',sId:'"+MyApp.getInstance().getChildAccount().getStudentId()+"'}";
                    webView.loadUrl("javascript:AOS.setUserInfo("+obj+")");
                    webView.loadUrl("javascript:AOS.setLocale('"+ ShareUtils.getString(getActivity(),"language","zh_cn")+"')");
                }else if(view == view_web2){
                    String obj = "{pId:'"+MyApp.getInstance().getAccount().getParentsId()+"',sId:'"+MyApp.getInstance().getChildAccount().getStudentId()+"'}";
                    view_web2.loadUrl("javascript:AOS.setUserInfo("+obj+")");
                    view_web2.loadUrl("javascript:AOS.setLocale('"+ ShareUtils.getString(getActivity(),"language","zh_cn")+"')");
                }else if(view == view_web3){
                    String obj = "{pId:'"+MyApp.getInstance().getAccount().getParentsId()+"',sId:'"+MyApp.getInstance().getChildAccount().getStudentId()+"'}";
                    view_web3.loadUrl("javascript:AOS.setUserInfo("+obj+")");
                    view_web3.loadUrl("javascript:AOS.setLocale('"+ ShareUtils.getString(getActivity(),"language","zh_cn")+"')");
                }
            }catch (Exception e){

            }

        }
    }

    /**
     * The three openFileChooser overloads match the hidden callbacks that older WebViews invoke;
     * all of them, and onShowFileChooser on API 21 and later, funnel into the two-argument
     * overload.
     */
    private class MyWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, "");
        }

        /**
         * Starts the chooser only when no upload is pending; a second request while one is open
         * gets no answer.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
            }

        }

        /**
         * Wraps the array callback so a single picked Uri becomes a one-element array and null
         * stays null. acceptType and fileChooserParams are not read, so the chooser always offers
         * the image picker and the camera.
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
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * Treats the page title as an error signal that hides the view and shows the refresh
         * button. Below API 23, titles containing "404", "500" or "Error" count; on 23 and later,
         * only "Error" or "error" do. E.g. "Error 500" triggers on both paths, but "404 Not Found"
         * triggers only below 23.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (android.os.Build.VERSION.SDK_INT < 23) {
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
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

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private void showRefershBtn() {
        refershView.setVisibility(View.VISIBLE);
    }

    /**
     * Calling createCameraIntent here also sets mCameraFilePath, which onActivityResult reads if
     * the camera returns no data.
     */
    private Intent createDefaultOpenableIntent() {
        // Chooser offering the camera alongside an image picker.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * EXTRA_INITIAL_INTENTS takes the whole varargs array, so more sources appear beside the main
     * intent; the title comes from R.string.please_choose.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.please_choose));
        return chooser;
    }

    /**
     * Points the camera at a new file in DCIM/Images/, named <currentTimeMillis>.jpg, and
     * remembers that path in mCameraFilePath. mkdirs creates the folder if it is absent.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getPath() + "/Images/");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    /**
     * Set each time a chooser is built; read only when an OK result arrives without an Intent.
     */
    private String mCameraFilePath;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are ignored when no page upload is pending.
        if (null == mUploadMessage)
            return;

        // A cancelled result, or one with no Intent, starts as null. E.g. RESULT_CANCELED gives
        // null, while RESULT_OK with a picked image gives its content: Uri.
        Uri result = data == null || resultCode != getActivity().RESULT_OK ? null : data.getData();

        // An OK result with no Intent is taken to be a camera capture. If the expected file exists
        // it is used and announced to the media scanner; otherwise result stays null.
        if (result == null && data == null&& resultCode == getActivity().RESULT_OK) {
            File cameraFile = new File(mCameraFilePath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);

                // Broadcast to the media scanner that we have a new photo
                // so it will be added into the gallery for the user.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            }
        }
        // String.valueOf turns a null result into "null", which fails the prefix test, so null
        // reaches the page through the else branch.
        if (String.valueOf(result).startsWith("content:")) {
            String urls = getRealPathFromUri(getActivity(), result);
            mUploadMessage.onReceiveValue(urls == null ? result : Uri.parse("file://"+urls));
        } else {
            mUploadMessage.onReceiveValue(result);
        }

        // Clearing the callback lets openFileChooser accept the next request.
        mUploadMessage = null;

    }

    /**
     * Queries only the MediaStore DATA column and returns the first row's value. It returns null
     * when the provider gives no cursor, lacks the column or has no rows, and the finally block
     * closes the cursor on each return.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unregisters from EventBus to match the registration in initymView, then detaches, clears and
     * destroys the first WebView and destroys the other two.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        if (view_web2 != null) {
            view_web2.destroy();
            view_web3.destroy();
        }
    }

    /**
     * Each tab whose flag is 1 gets the colour rgb(199,217,0) on its label and indicator; the
     * others get black text on white. The ym flag also switches between web_main and yimao_main.
     * E.g. changeTab(0,0,0,1) highlights only ym and shows the record panel, while any call with
     * ym != 1 shows the web panel.
     */
    public void changeTab(int sg,int tz,int tw,int ym){
        if(sg==1){
            sg_tv.setTextColor(Color.rgb(199,217,0));
            shengao.setBackgroundColor(Color.rgb(199,217,0));
        }else {
            sg_tv.setTextColor(Color.BLACK);
            shengao.setBackgroundColor(Color.WHITE);
        }
        if(tz==1){
            tz_tv.setTextColor(Color.rgb(199,217,0));
            tizhong.setBackgroundColor(Color.rgb(199,217,0));
        }else {
            tz_tv.setTextColor(Color.BLACK);
            tizhong.setBackgroundColor(Color.WHITE);
        }
        if(tw==1){
            tw_tv.setTextColor(Color.rgb(199,217,0));
            touwei.setBackgroundColor(Color.rgb(199,217,0));
        }else {
            tw_tv.setTextColor(Color.BLACK);
            touwei.setBackgroundColor(Color.WHITE);
        }
        if(ym==1){
            web_main.setVisibility(View.GONE);
            yimao_main.setVisibility(View.VISIBLE);
            ym_tv.setTextColor(Color.rgb(199,217,0));
            yimiao.setBackgroundColor(Color.rgb(199,217,0));
        }else {
            web_main.setVisibility(View.VISIBLE);
            yimao_main.setVisibility(View.GONE);
            ym_tv.setTextColor(Color.BLACK);
            yimiao.setBackgroundColor(Color.WHITE);
        }
    }


    /**
     * Registers for RefreshVaccEvent, so the unregister in onDestroy must stay paired with it. It
     * then sets up the loading image, the dialog builder and the add button, and builds the grid,
     * calling headView before setAdapter.
     */
    public void initymView(View view){
        EventBus.getDefault().register(this);
        initLoadImg(view.findViewById(R.id.loading));
        builder = new CustomDialog.Builder(getActivity());

        gridView = (HeaderGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        tabData = new ArrayList<>();

        final TextView add_leave = (TextView) view.findViewById(R.id.add_leave);
        add_leave.setText(getResources().getString(R.string.add_jiezhongjilu));
        add_leave.setOnClickListener(this);

        headView();
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
      // First fetch of records; later fetches come from deleteData and onMessageEvent.
      getData();
    }

    /**
     * Looks up the item at position + 1, so a long press reported at position 2 reads item 3; a
     * null item does nothing. Confirming deletes the record by vaccinateId and dismisses the
     * dialog, and an exception during lookup shows a failure toast. Returning true consumes the
     * long press, so onItemClick does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        position=position+1;
        try {
            final HistoryInfo item = (HistoryInfo) parent.getItemAtPosition(position);
            if (item != null) {
                showTwoButtonDialog(getResources().getString(R.string.if_delete_jilu), "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteData(item.getVaccinateId());
                        mDialog.dismiss();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.fail_choose));
        }
        return true;
    }

    /**
     * 添加头部
     */
    public void headView() {
        view_header = getActivity().getLayoutInflater().inflate(R.layout.headview, null);
        gridView.addHeaderView(view_header);
        person_img = (SimpleDraweeView) view_header.findViewById(R.id.person_img);
        if (TextUtils.isEmpty(MyApp.getInstance().getChildAccount().getStudentPhotoPath())) {
            String data = "res:///" + R.drawable.common_photo_placeholder;
            Uri uri = Uri.parse(data);
            person_img.setImageURI(uri);
        }else {
            String data = ApiUtil.ImgUrl+MyApp.getInstance().getChildAccount().getStudentPhotoPath();
            Uri uri = Uri.parse(data);
            person_img.setImageURI(uri);
        }

        TextView nickname = (TextView) view_header.findViewById(R.id.nickname);
        nickname.setText(MyApp.getInstance().getChildAccount().getStudentName());
        TextView classname = (TextView) view_header.findViewById(R.id.classname);
        classname.setText(MyApp.getInstance().getChildAccount().getClassName());
        LinearLayout person_icon = (LinearLayout) view_header.findViewById(R.id.person_icon);
        person_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入个人中心
                FragmentUtil.navigateToInNewActivity(getActivity(), personDetailFragment.class, null);
            }
        });
    }

    /**
     * Grid adapter for HistoryInfo rows; each row shows the vaccinate type, then a label string
     * followed by the vaccinate time.
     */
    private class MaintabAdapter extends EnhancedAdapter<HistoryInfo> {

        public MaintabAdapter(Context context) {
            super(context);
        }

        /**
         * Replaces rather than appends: existing rows are cleared before the new ones are added,
         * then the grid is notified.
         */
        @Override
        public void addAll(List<HistoryInfo> items) {
            if (dataList != null) {
                dataList.clear();
            }
            dataList.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            // Relies on the ViewHolder tag that newView sets on each row.
            ViewHolder vHolder = (ViewHolder) view.getTag();
            vHolder.name.setText(getItem(position).getVaccinateType());
            vHolder.content.setText(getActivity().getResources().getString(R.string.jiezhongshijian2) + getItem(position).getVaccinateTime());
        }

        @Override
        protected View newView(Context context, int position, ViewGroup viewgroup) {
            // Inflates item_vacc without a parent and caches both TextViews in a ViewHolder tag,
            // so bindView skips findViewById.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_vacc, null);
            ViewHolder vHolder = new ViewHolder();
            vHolder.name = (TextView) view.findViewById(R.id.name);
            vHolder.content = (TextView) view.findViewById(R.id.content);
            view.setTag(vHolder);


            return view;
        }

        class ViewHolder {
            TextView name;
            TextView content;
        }

    }

    /**
     * Uses the same position + 1 lookup as the long-click handler and passes the HistoryInfo as a
     * Serializable under "vaccinfo" to VaccRecord2Fragment; any exception shows a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position=position+1;
        try {
            HistoryInfo info = (HistoryInfo) parent.getItemAtPosition(position);
            if(info!=null){
                Bundle bundle = new Bundle();
                bundle.putSerializable("vaccinfo",info);
                FragmentUtil.navigateToInNewActivity(getActivity(), VaccRecord2Fragment.class, bundle);
            }
        } catch (Exception e) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.tiaozhuan_fail));
        }
    }

    /**
     * 获取历史接种记录
     */
    public void getData() {
        // Clearing the local list does not touch the adapter, so the grid keeps its old rows until
        // a successful response calls bAdapter.addAll.
        tabData.clear();
        // historyUrl is a format string filled with the child's student id.
        String url = String.format(ApiUtil.historyUrl,
                MyApp.getInstance().getChildAccount().getStudentId());
        OkHttpUtils.getInstance()
                .get()
                .url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        Logger.w("success==" + jsonObject);
                        try {
                            // The server reports status in error.errorID. 0 means success; any
                            // other value leaves the grid unchanged, and a missing key throws a
                            // JSONException that is only printed.
                            JSONObject errorObj = jsonObject.getJSONObject("error");
                            int errorID = errorObj.getInt("errorID");
                            if (errorID == 0) {
                                JSONArray array = jsonObject.getJSONArray("result");
                                // An empty result array leaves tabData as the cleared list, so
                                // addAll empties the grid; e.g. after the last record is deleted,
                                // the grid shows no rows.
                                if (array.length() > 0) {
                                    Gson gson = new GsonBuilder().create();
                                    tabData = gson.fromJson(array.toString().trim(), new TypeToken<List<HistoryInfo>>() {
                                    }.getType());
                                }
                                bAdapter.addAll(tabData);
                            } 
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        try {
                            // Hides the loading image and shows server_err; any exception while
                            // doing so is swallowed.
                            dismissLoadImg();
                            ToastUtil.showMessage(getActivity(), R.string.server_err);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 删除接种记录
     */
    public void deleteData(String vaccinateId) {
        // Sends the delete as a GET to deleteVaccinateUrl formatted with the id. On errorID 0 it
        // refetches the whole list through getData rather than removing the row locally; other
        // codes change nothing.
        String url = String.format(ApiUtil.deleteVaccinateUrl,vaccinateId);
        OkHttpUtils.getInstance()
                .get()
                .url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        Logger.w("success==" + jsonObject);
                        try {
                            JSONObject errorObj = jsonObject.getJSONObject("error");
                            int errorID = errorObj.getInt("errorID");
                            if (errorID == 0) {
                                getData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        try {
                            dismissLoadImg();
                            ToastUtil.showMessage(getActivity(), R.string.server_err);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Builds a new dialog from the shared builder on each call and keeps it in mDialog, the field
     * the passed listeners dismiss; calling this again before dismissal replaces mDialog.
     */
    private void showTwoButtonDialog(String alertText,     //提示文本
                               String positiveButtonText,     //确认按钮文字
                               String negativeButtonText,     //取消按钮文字
                               View.OnClickListener onClickListener,       //确认按钮点击事件
                               View.OnClickListener twoOnClickListener           //取消按钮点击事件
    ) {
        mDialog = builder.setMessage(alertText)
                .setPositiveButton(positiveButtonText, onClickListener)
                .setNegativeButton(negativeButtonText, twoOnClickListener)
                .createTwoButtonDialog();
        mDialog.show();
    }

    /**
     * Delivered on the main thread. It refetches the records each time a RefreshVaccEvent is
     * posted, which works only while the registration from initymView is active.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(RefreshVaccEvent event) {
            getData();
    }
}
