/*
 * Shows the app's home page in a WebView and links it to the native title bar, navigation and file
 * picking. initView sets up the WebView and loads getStartUrl(), then initBar sets up the bar and
 * calls getData to show or hide the unread-message dot. The page calls back through the methods
 * exposed as the JavaScript object "AOS". setTitle switches the bar between a back mode and a main
 * mode and stores onback, which cancleSelect later reads to choose between page back navigation
 * and the double-press exit. After each page load the WebViewClient pushes the parent id, student
 * id and stored language into the page. Uploads go through a chooser intent whose result comes
 * back in onActivityResult through the shared mUploadMessage callback.
 */
package com.book.trueway.chinatw.fragment2;

import com.book.quarelor.chinatw.ApiUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.trueway.chinatw.Maintab1Activity;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.OtherUserFragment;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.WebFragment;
import com.book.trueway.chinatw.fragment.BabyFragment.PhotoFragment;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.fragment.MoreAppFragment;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.util.ShareUtils;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.tool.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseAppFragment implements View.OnClickListener {
    protected WebView webView;
    private String errorHtml="";
    private View refershView;
    ImageView btn_left,read_message;
    TextView titleTV;
    Button btn_right;
    RelativeLayout right_relative;
    @SuppressLint("JavascriptInterface")
    @Override
    public void initView(View view) {
        errorHtml=getString(R.string.net_error_reload);
        webView = (WebView) view.findViewById(R.id.view_web);
        refershView = view.findViewById(R.id.button1);
        refershView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefershBtn();
                webView.setVisibility(View.VISIBLE);
                // onReceivedTitle hid the WebView on an error title, so it is made visible again
                // before the same URL is reloaded.
                webView.loadUrl(webView.getUrl());
            }
        });
        webView.setWebViewClient(new MyWebViewClient(getActivity()));
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        WebSettings websettings = webView.getSettings();
        websettings.setDatabaseEnabled(true);
        String dir = getActivity().getFilesDir().getPath();
        websettings.setGeolocationDatabasePath(dir);
        websettings.setGeolocationEnabled(true);
        websettings.setDomStorageEnabled(true);                                  //启用localstorage
        webView.getSettings().setUserAgentString(websettings.getUserAgentString());
        websettings.setBuiltInZoomControls(false);
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        websettings.setAllowContentAccess(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setSupportMultipleWindows(false);
        // LOAD_NO_CACHE makes every load go to the network, so reloads and the error retry never
        // show a cached copy.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes this fragment's @JavascriptInterface methods to page scripts as AOS; the native
        // side also calls AOS.goBack, AOS.setUserInfo and AOS.setLocale through javascript: URLs,
        // none of which is a method of this class.
        webView.addJavascriptInterface(this, "AOS");
        webView.loadUrl(getStartUrl());
        // On API 11 and above the settings-based helper is used to hide the zoom controls,
        // otherwise the WebView-based one.
        if(Build.VERSION.SDK_INT>=11){
            Utils.setZoomControlGoneX(webView.getSettings(),new Object[]{false});
        }else {
            Utils.setZoomControlGone(webView);
        }
        // initBar runs after loading has started, so setTitle checks titleTV and btn_left for null
        // in case the page calls it first.
        initBar(view);
    }

    protected void hideRefershBtn() {
        refershView.setVisibility(View.GONE);
    }

    @Override
    public int layoutId() {
        return R.layout.home_layout;
    }

    /**
     * The parent page this screen starts on (and reloads); the other parent-page tabs override it.
     */
    protected String getStartUrl() {
        return ApiUtil.homeUrl;
    }

    /**
     * Only the value 1 closes the host activity; any other value is ignored.
     */
    @JavascriptInterface
    public void goForestBack(int forGoBack){
        if(forGoBack==1){
            getActivity().finish();
        }
    }
    @JavascriptInterface
    public void goMorePhoto(){
        FragmentUtil.navigateToInNewActivity(getActivity(), PhotoFragment.class,null);
    }
    /**
     * Bridge calls arrive off the UI thread, hence runOnUiThread for the view changes. A back
     * value of "1" enters back mode: the host activity's buttons and the message area are hidden,
     * and the left button asks the page to go back. Any other value restores main mode and
     * refetches the unread count.
     */
    @JavascriptInterface
    public void setTitle(final String title, final String back){
        onback=back;
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (titleTV != null) {
                        titleTV.setText(title);
                    }
                    if(back.equals("1")){
                        ((Maintab1Activity)getActivity()).ButtonGone();
                        if(btn_left!=null){
                            btn_left.setImageResource(R.drawable.back);
                            btn_left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    webView.loadUrl("javascript:AOS.goBack()");
                                }
                            });
                            btn_right.setVisibility(View.GONE);
                            right_relative.setVisibility(View.GONE);
                        }
                    }else {
                        ((Maintab1Activity)getActivity()).ButtonVisible();
                        if(btn_left!=null){
                            btn_left.setImageResource(R.drawable.main_more);
                            btn_left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FragmentUtil.navigateToInNewActivity(getActivity(), OtherUserFragment.class, null);
                                }
                            });
                            btn_right.setVisibility(View.VISIBLE);
                            right_relative.setVisibility(View.VISIBLE);
                            getData();
                        }
                    }
                }
            });
        }
    }
    @JavascriptInterface
    public void linkTo(String type,String fx,String param){
        if(type.equals("more")){
            FragmentUtil.navigateToInNewActivity(getActivity(), MoreAppFragment.class,null);
        }
        if(type.equals("health")){
            FragmentUtil.navigateToInNewActivity(getActivity(), HealthFragment.class,null);
        }
        if(type.equals("bookdetail")){
            Bundle bundle= new Bundle();
            try {
                JSONObject jsonObject = new JSONObject(param);
                String id=jsonObject.getString("id");
                String Baseurl=String.format(ApiUtil.getThumbnailOfPhotoUrl, id);
                bundle.putString("title",getResources().getString(R.string.xiaoshuxiangqing));
                bundle.putString("url", Baseurl);
                bundle.putString("fx",fx);
                FragmentUtil.navigateToInNewActivity(getActivity(), WebFragment.class,bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Both screen methods only show a toast; neither changes the orientation.
     */
    @JavascriptInterface
    public void hScreen(){
        ToastUtil.showMessage(getActivity(),"横屏");
    }
    @JavascriptInterface
    public void vScreen(){
        ToastUtil.showMessage(getActivity(),"竖屏");
    }
    @JavascriptInterface
    public void refresh(){
    }
    /**
     * Handles the bar clicks registered in initBar: the right button loads the message page in
     * this same WebView. Once setTitle has run it replaces btn_left's listener, so the btn_left
     * case applies only until then.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_right:
                webView.loadUrl(ApiUtil.MymessageUrl);
                break;
            case R.id.btn_left:
                FragmentUtil.navigateToInNewActivity(getActivity(), OtherUserFragment.class, null);
                break;
        }
    }

    /**
     * Needs the inflated layout. Puts the bar into main mode and fetches the unread count.
     */
    public void initBar(View view){
        btn_left= (ImageView) view.findViewById(R.id.btn_left);
        titleTV= (TextView) view.findViewById(R.id.title);
        btn_right= (Button) view.findViewById(R.id.btn_right);
        right_relative= (RelativeLayout) view.findViewById(R.id.right_relative);
        read_message= (ImageView) view.findViewById(R.id.read_message);
        btn_left.setImageResource(R.drawable.main_more);
        btn_left.setOnClickListener(this);
        titleTV.setText(getResources().getString(R.string.home_1));
        btn_right.setBackgroundResource(R.drawable.home_message);
        right_relative.setVisibility(View.VISIBLE);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
        getData();
    }

    /**
     * The WebView downloads nothing itself; the URL is handed to whichever app handles ACTION_VIEW
     * for it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Pending upload callback, kept between openFileChooser and onActivityResult. While it is
     * non-null, further openFileChooser calls return without opening anything.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Request code used when the chooser is started.
     */
    protected int FILECHOOSER_RESULTCODE = 1;
    private class MyWebChromeClient extends WebChromeClient {
        /**
         * acceptType is ignored, and so is capture in the three-argument overload; the chooser
         * always offers images plus the camera.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage != null) return;
            mUploadMessage = uploadMsg;
            Intent i = createDefaultOpenableIntent();
            startActivityForResult(i, FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, "");
        }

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
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);

        }
        /**
         * Error pages are detected by substring matches on the title: below API 23 "404", "500" or
         * "Error", from 23 on only "Error" or "error". A title such as "Order 5001" would also
         * match on older devices. A match hides the WebView and shows the refresh button.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if(android.os.Build.VERSION.SDK_INT<23) {
                if (title.contains("404") ||title.contains("500") || title.contains("Error")) {
                    view.setVisibility(View.GONE);
                    showRefershBtn();
                }
            }else {
                if (title.contains("Error") || title.contains("error")) {
                    view.setVisibility(View.GONE);
                    showRefershBtn();
                }
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        private Context mContext;
        public MyWebViewClient(Context context) {
            mContext = context;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)  {
            try {
                if (url.startsWith("wvjbscheme://")) {
                    Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            if (isAppPage(url)) {
                webView.loadUrl(url);
                return true;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        }

        private boolean isAppPage(String url) {
            Uri appUri = Uri.parse(ApiUtil.BaseUrl);
            Uri uri = Uri.parse(url);
            return uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(appUri.getScheme())
                    && appUri.getHost().equalsIgnoreCase(uri.getHost())
                    && uri.getPort() == appUri.getPort();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //给H5传递参数
            String strJsonAccount = "{pId:'" + MyApp.getInstance().getAccount().getParentsId() + "',sId:'" + MyApp.getInstance().getChildAccount().getStudentId() + "'}";
            // strJsonAccount is a JavaScript object literal rather than strict JSON, for example
            // {pId:'7',sId:'12'}, and is passed as an argument expression.
            webView.loadUrl("javascript:AOS.setUserInfo(" + strJsonAccount + ")");
            webView.loadUrl("javascript:AOS.setLocale('"+ShareUtils.getString(getActivity(),"language","zh_cn")+"')");
        }
    }

    private Intent createDefaultOpenableIntent() {
        // Chooser for picking an image, offering the camera as well.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // createCameraIntent also sets mCameraFilePath, which onActivityResult needs when the
        // camera was chosen.
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * The given intents appear as extra entries in the chooser next to the main EXTRA_INTENT that
     * the caller sets.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.please_choose));
        return chooser;
    }

    private String mCameraFilePath;
    /**
     * Each call creates DCIM/Images if needed and picks a new "<millis>.jpg" path there. The
     * camera writes to it, and the path is kept because a capture returns no data.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (null == mUploadMessage)
            return;
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
            File cameraFile = new File(mCameraFilePath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result)); // 通知图库更新
            }
        }
        if (String.valueOf(result).startsWith("content:")) {
            String urls = getRealPathFromUri(getActivity(), result);
            mUploadMessage.onReceiveValue(urls == null ? result : Uri.parse("file://"+urls));
        } else {
            mUploadMessage.onReceiveValue(result);
        }
        // Clearing the callback after every delivery lets the next chooser open.
        mUploadMessage = null;
    }



    /**
     * Returns null when the query gives no cursor, the DATA column is absent or no row exists; the
     * cursor is closed in finally on every path.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };  // 将Uri转成“/mnt/sdcard/pp.png” 的格式
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);  if (cursor == null) return null;
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) return null; return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close(); //使用完成记得关闭
            }
        }
    }


    /**
     * The WebView is detached from its parent before being destroyed, and the field is nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    String onback="";
    /**
     * Host hook for the back key: while setTitle has put the page in back mode (onback "1"), back
     * goes to the page's own history handler, otherwise to the double-press exit.
     */
    public void cancleSelect(){
        if(getActivity()!=null){
            if(onback.equals("1")){
                webView.loadUrl("javascript:AOS.goBack()");
            }else {
                showExitTips();
            }
        }
    }

    /**
     * Starts at 0, so the first press always shows the toast.
     */
    private long firstTime = 0;
    private void showExitTips(){
        long secondTime=System.currentTimeMillis();
        // Presses at t and t+1500 ms finish the activity, since 1500 < 2000; a second press at
        // t+2500 shows the toast again and restarts the window.
        if(secondTime-firstTime<2000){
            getActivity().finish();
        }else {
            ToastUtil.showMessage(getActivity(),getResources().getString(R.string.out_app));
            firstTime=System.currentTimeMillis();
        }
    }

    /**
     * The URL is noreadUrl filled with the parent id. A non-zero error.errorID toasts errorMessage
     * but parsing goes on. The dot shows when result[0].isRead parses above 0, for example "3",
     * and is hidden for 0 or an empty array. A missing key is caught and leaves the dot as it was.
     */
    public void getData() {
        final String url = String.format(ApiUtil.noreadUrl, MyApp.getInstance().getAccount().getParentsId());
        OkHttpUtils.getInstance().get().url(url)
                .build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    //获取错误码
                    int errorId = jsonObject.getJSONObject("error").getInt("errorID");
                    //获取错误消息
                    String errorMMS = jsonObject.getJSONObject("error").getString("errorMessage");
                    if (errorId != 0) {
                        ToastUtil.getUiToast(getActivity(), errorMMS);
                    }
                    JSONArray arrays=jsonObject.getJSONArray("result");
                    if(arrays.length()>0){
                        JSONObject json=arrays.getJSONObject(0);
                        String data=json.getString("isRead");
                        if(Integer.valueOf(data).intValue()>0){
                            read_message.setVisibility(View.VISIBLE);
                        }else {
                            read_message.setVisibility(View.GONE);
                        }
                    }else {
                            read_message.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Any exception from dismissing the loading view or showing the toast is swallowed.
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(),R.string.server_err);
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * Counterpart of hideRefershBtn, called from onReceivedTitle when an error title is seen.
     */
    private void showRefershBtn() {
        refershView.setVisibility(View.VISIBLE);
    }
}
