/*
 * Builds the "my info" screen as a one-column HeaderGridView: a header with the account photo and
 * nickname, two rows of three tappable cells, and a footer logout button. initView registers with
 * EventBus, picks the rows by the stored language, attaches the header and footer, and calls
 * getData, which fetches the help PDF location into pdfUrl. A help tap goes through
 * downLoadAndShowPdf, which opens a cached copy, asks for the location again through helpWanted
 * while pdfUrl is null, or downloads to a temporary file and renames it before SimplePdfActivity
 * opens it. EventBus events refresh the header or recreate the activity after a language change.
 * onDestroy unregisters, and onDestroyView cancels a running download.
 */
package com.book.trueway.chinatw.fragment.MyMessage;

import com.book.quarelor.chinatw.ApiUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.word.util.DisplayUtil;

import com.book.trueway.chinatw.Event.LanguageEvent;
import com.book.trueway.chinatw.Event.RefreshPersonEvent;
import com.book.trueway.chinatw.LoginActivity;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.WebFragment;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.fragment.Teacher.TeachWarnDetailFragment;
import com.book.trueway.chinatw.fragment2.LanguageFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.ChooseDetailItem;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.util.FileUtil;
import com.book.trueway.chinatw.util.ShareUtils;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.book.trueway.chinatw.widgets.DrawableCenterTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.pdf.SimplePdfActivity;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.widget.HeaderGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends BaseAppFragment implements ConfigureTitleBar {

    private HeaderGridView gridView;
    private MaintabAdapter bAdapter;
    private List<ChooseDetailItem> tabData;
    private CustomDialog.Builder builder;
    private CustomDialog mDialog;
    private SimpleDraweeView person_img;
    /**
     * Static, so every instance of this fragment shares it; the download callbacks and
     * onDestroyView dismiss whatever dialog it currently holds.
     */
    private static Dialog netDialog;
    /**
     * Null until a getData request succeeds; downLoadAndShowPdf treats null as "location not known
     * yet".
     */
    String pdfUrl;
    private String pdfName = "help";
    /**
     * Final cached path of the PDF, set on each downLoadAndShowPdf call and read again by the
     * download success callback.
     */
    private String pdfPath = null;
    /**
     * Download target, renamed to pdfPath only once the download succeeds.
     */
    private String tmpPdfName = null;
    /**
     * Handle of the latest download, kept so onDestroyView can cancel it.
     */
    HttpHandler handlerA = null;
    // the help cell was tapped before the help PDF's location came
    private boolean helpWanted;
    /**
     * Kept as a field so the RefreshPersonEvent handler can update the nickname after initView.
     */
    TextView parentName;
    private View view_header;


    @Override
    public void initView(View view) {
        // The isRegistered check stops a second registration if initView runs again on the same
        // instance; registration then lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        builder = new CustomDialog.Builder(getActivity());
        gridView = (HeaderGridView) view.findViewById(R.id.listView);

        bAdapter = new MaintabAdapter(getActivity());
        tabData = new ArrayList<>();
        // The language defaults to "zh_cn" when nothing is stored. In zh_cn the first row starts
        // with an empty string and a -1 image, where other languages put the R.string.myzd entry
        // and its icon.
        if (ShareUtils.getString(getActivity(), "language", "zh_cn").equals("zh_cn")) {
            tabData.add(new ChooseDetailItem("", getResources().getString(R.string.jiazhangxz), getResources().getString(R.string.phonemyself), "", "", "", -1, R.drawable.my_info_xuzhi, R.drawable.my_info_lianxi));
        } else {
            tabData.add(new ChooseDetailItem(getResources().getString(R.string.myzd), getResources().getString(R.string.jiazhangxz), getResources().getString(R.string.phonemyself), "", "", "", R.drawable.my_info_nafei, R.drawable.my_info_xuzhi, R.drawable.my_info_lianxi));
        }
        tabData.add(new ChooseDetailItem(getResources().getString(R.string.zhandaq), getResources().getString(R.string.clear), getResources().getString(R.string.help_center), "", "", "", R.drawable.my_info_anquan, R.drawable.my_info_huancun, R.drawable.my_info_help));
        // The adapter's addAll replaces its data, so these two items are the only rows.
        bAdapter.addAll(tabData);
        headView();
        footView();
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
        // Fetching early means a later help tap usually finds pdfUrl already set.
        getData();
    }

    public void headView() {
        view_header = getActivity().getLayoutInflater().inflate(R.layout.person_headview, null);
        gridView.addHeaderView(view_header);
        person_img = (SimpleDraweeView) view_header.findViewById(R.id.person_img);
        if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getHeadPhotoPath())) {
            Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
            person_img.setImageURI(uri);
        } else {
            String url = ApiUtil.ImgUrl + MyApp.getInstance().getAccount().getHeadPhotoPath();
            Uri uri = Uri.parse(url);
            person_img.setImageURI(uri);
        }
        parentName = (TextView) view_header.findViewById(R.id.parentName);
        parentName.setText(MyApp.getInstance().getAccount().getNickName());
        LinearLayout person_icon = (LinearLayout) view_header.findViewById(R.id.person_icon);

        person_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the photo area opens personDetailFragment in its own activity.
                FragmentUtil.navigateToInNewActivity(getActivity(), personDetailFragment.class, null);
            }
        });
    }

    /**
     * Builds a 70dp-tall footer row in code, holding a full-width logout button with 10dp margins
     * on every side.
     */
    public void footView() {
        /*底部退出登录按钮*/
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(70));
        LinearLayout parentView = new LinearLayout(getActivity());
        parentView.setLayoutParams(params);
        DrawableCenterTextView logoutBtn = new DrawableCenterTextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.loginout);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set to its size
        // first; without this the icon would draw with empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        int dp = DisplayUtil.convertDIP2PX(10);
        lp.setMargins(dp, dp, dp, dp);
        logoutBtn.setLayoutParams(lp);
        logoutBtn.setTextColor(0xffffffff);
        logoutBtn.setText(getResources().getString(R.string.login_out));
        logoutBtn.setGravity(Gravity.CENTER_VERTICAL);
        logoutBtn.setCompoundDrawables(drawable, null, null, null);
        logoutBtn.setCompoundDrawablePadding(5);
        logoutBtn.setBackgroundResource(R.drawable.btn_orange);
        logoutBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved password is always removed. When rememberFlag reads false the flag key
                // is removed too; when it is true the flag stays, so only the password must be
                // typed again.
                if (!ShareUtils.getBoolean(getActivity(), "rememberFlag")) {
                    ShareUtils.remove(getActivity(), "password");
                    ShareUtils.remove(getActivity(), "rememberFlag");
                } else {
                    ShareUtils.remove(getActivity(), "password");
                }
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                // Finishing this activity after starting LoginActivity keeps this screen out of
                // the back stack.
                getActivity().finish();
            }
        });
        parentView.addView(logoutBtn);
        gridView.addFooterView(parentView);
    }


    @Override
    public int layoutId() {
        // This layout provides the R.id.listView that initView looks up as the HeaderGridView.
        return R.layout.listview;
    }

    @Override
    public BarItem getLeft() {
        return null;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem item = new BarItem();
        item.title = getResources().getString(R.string.my);
        return item;
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        // The language icon opens LanguageFragment in a new activity.
        item.drawable = R.drawable.luanguage;
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), LanguageFragment.class, null);
            }
        };
        return item;
    }

    /**
     * 刷新个人信息事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(RefreshPersonEvent event) {
        // Runs on the main thread, as the annotation asks, and uses the current account with the
        // same photo and nickname rules as headView. It relies on person_img and parentName
        // already being bound by initView.
        if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getHeadPhotoPath())) {
            Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
            person_img.setImageURI(uri);
        } else {
            String url = ApiUtil.ImgUrl + MyApp.getInstance().getAccount().getHeadPhotoPath();
            Uri uri = Uri.parse(url);
            person_img.setImageURI(uri);
        }
        parentName.setText(MyApp.getInstance().getAccount().getNickName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Fetches the help PDF location. pdfUrl stays null until this succeeds; a help tap before then
     * asks again and opens the help when it comes.
     */
    public void getData() {
        OkHttpUtils.getInstance()
                .get()//
                .url(ApiUtil.getHelpInfoUrl)
                .build()//
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            // The response's "root" string is a relative path; for example, a root
                            // of "a/help.pdf" gives ApiUtil.ImgUrl + "a/help.pdf".
                            String PDF_url = ApiUtil.ImgUrl + jsonObject.getString("root");
                            pdfUrl = PDF_url;
                            // isAdded guards the follow-up, because the response can arrive after
                            // the fragment has detached, and downLoadAndShowPdf needs its activity
                            // and resources. Clearing helpWanted first means a later success does
                            // not open the help again.
                            if (helpWanted && isAdded()) {
                                helpWanted = false;
                                downLoadAndShowPdf(pdfUrl, "help", System.currentTimeMillis() + ".pdf");
                            }
                        } catch (JSONException e) {
                            // If "root" is missing, pdfUrl keeps its earlier value, which is null
                            // on the first request.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        // Any exception thrown while dismissing or showing the server_err toast is
                        // discarded. helpWanted is left as it was, so a later successful request
                        // can still open the help.
                        try {
                            dismissLoadImg();
                            ToastUtil.showMessage(getActivity(), R.string.server_err);
                        } catch (Exception e) {

                        }
                    }
                });
    }

    private void downLoadAndShowPdf(String url, String name, String tmp) {
        // When external storage is not mounted, pathDir stays empty and the bare names are used as
        // file paths.
        String pathDir = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (sdCardExist) {
            pathDir = Environment.getExternalStorageDirectory().toString() + "/haimenpdf/"; //获取根目录
        }
        // With storage mounted, pdfPath is the storage root + "/haimenpdf/" + name, and tmpPdfName
        // is the same folder + a "<millis>.pdf" name.
        pdfPath = pathDir + name;
        tmpPdfName = pathDir + tmp;
        File pdfFile = new File(pdfPath);
        // An existing cached file opens straight away, without contacting the server and whatever
        // pdfUrl holds.
        if (pdfFile.exists()) {
            Intent intent = new Intent(getActivity(), SimplePdfActivity.class);
            intent.putExtra("localPath", pdfPath);
            intent.putExtra("pdfName", name);
            startActivity(intent);
        } else if (url == null) {
            // the help info has not come yet, or its request failed: ask again
            helpWanted = true;
            getData();
        } else {
            // The dialog goes into the static netDialog so the callbacks below and onDestroyView
            // can dismiss it.
            netDialog = new CustomDialog.Builder(getActivity())
                    .setTitle(R.string.attention).setMessage(getResources().getString(R.string.download_files))
                    .setRotate().create();
            netDialog.show();
            // The haimenpdf folder must exist before the download writes its temporary file into
            // it.
            File destDir = new File(pathDir);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            HttpUtils http = new HttpUtils();
            // The download goes to the temporary name and is renamed only on success. A partly
            // written file therefore never has the final name that the exists() check above looks
            // for.
            handlerA = http.download(url, tmpPdfName, false, false, new RequestCallBack<File>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current,
                                      boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    File oleFile = new File(tmpPdfName);
                    File newFile = new File(pdfPath);
                    oleFile.renameTo(newFile);
                    if (netDialog != null && netDialog.isShowing()) {
                        netDialog.dismiss();
                    }
                    // name is the caller's argument, so the viewer receives "help" as the PDF
                    // name.
                    Intent intent = new Intent(getActivity(), SimplePdfActivity.class);
                    intent.putExtra("localPath", pdfPath);
                    intent.putExtra("pdfName", name);
                    startActivity(intent);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Nothing is renamed on failure, so no cached copy exists and the next help
                    // tap starts a new download.
                    if (netDialog != null && netDialog.isShowing()) {
                        netDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Deletes a file or a whole directory tree depth first: each child is removed through
     * recursion before the directory itself. File.delete only removes empty directories. A path
     * that does not exist is left alone.
     */
    public void deleteFile(File file) {
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                    deleteFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            file.delete();//删除文件夹
        }
    }

    /**
     * 显示带两个操作的确认取消对话框
     */
    private void showTwoButtonDialog(String alertText, String confirmText,
                                     String cancleText, View.OnClickListener listener,
                                     View.OnClickListener listener2) {
        // Reuses the builder made in initView; mDialog is kept so both button listeners can
        // dismiss the dialog they belong to.
        mDialog = builder
                .setMessage(alertText)
                .setPositiveButton(confirmText, listener)
                .setNegativeButton(cancleText, listener2)
                .createTwoButtonDialog();
        mDialog.show();
    }

    private void toClearCache() {
        // File-tree and database deletion run off the UI thread, with the application context: the
        // fragment may be detached while the task runs.
        final Context context = getActivity().getApplicationContext();
        AsyncTask<Void, Void, Object> clearTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // Removes the whole FileUtil.getBasePath tree, then the two named WebView
                // databases from the application's database folder.
                deleteFile(FileUtil.getBasePath());
                context.deleteDatabase("WebView.db");
                context.deleteDatabase("webviewCookiesChromium.db");
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The toast is skipped when the fragment is no longer attached once the task ends.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.success_clear), Toast.LENGTH_SHORT).show();//执行完毕后则更新UI
                }
            }
        };
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    // This method will be called when a LanguageEvent is posted
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(LanguageEvent event) {
        try {
            // Recreating the hosting activity rebuilds every view, including the rows initView
            // chooses by the stored language. Any exception, such as from a detached fragment, is
            // discarded.
            getActivity().recreate();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // handlerA holds the latest download, if one was started from this fragment.
        if (handlerA != null) {
            handlerA.cancel();
            // its callbacks no longer run to dismiss the dialog
            if (netDialog != null && netDialog.isShowing()) {
                netDialog.dismiss();
            }
        }
    }

    /**
     * Each item is one grid row of three cells. newView builds the cell lookups once, and bindView
     * fills them and routes taps by comparing a cell's title with string resources.
     */
    private class MaintabAdapter extends EnhancedAdapter<ChooseDetailItem> {
        public MaintabAdapter(Context paramContext) {
            super(paramContext);
        }

        @Override
        public void addAll(List<ChooseDetailItem> list) {
            // Clears before adding, so the adapter is replaced rather than appended to: two calls
            // with two items each leave two rows.
            if (this.dataList != null) {
                this.dataList.clear();
            }
            this.dataList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View paramView, Context paramContext,
                                int position) {
            // The click listeners below capture position and look the item up again with
            // getItem(position) when tapped.
            ChooseDetailItem connectitem = getItem(position);
            ViewHolder holder = (ViewHolder) paramView.getTag();
            holder.title1.setText(connectitem.getTitle1());
            holder.content1.setText(connectitem.getContent1());
            // A drawable id of zero hides the image; any other id, including -1, shows it.
            if (connectitem.getDrawable() != 0) {// 判断背景
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageResource(connectitem.getDrawable());
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.title2.setText(connectitem.getTitle2());
            if (connectitem.getDrawable() != 0) {// 判断背景
                holder.image2.setVisibility(View.VISIBLE);
                holder.image2.setImageResource(connectitem.getDrawable2());
            } else {
                holder.image2.setVisibility(View.GONE);
            }
            holder.content2.setText(connectitem.getContent2());
            holder.title3.setText(connectitem.getTitle3());
            if (connectitem.getDrawable() != 0) {// 判断背景
                holder.image3.setVisibility(View.VISIBLE);
                holder.image3.setImageResource(connectitem.getDrawable3());
            } else {
                holder.image3.setVisibility(View.GONE);
            }
            holder.content3.setText(connectitem.getContent3());
            // An empty first title hides the whole first cell, which is how the zh_cn first row
            // shows only two cells.
            if (TextUtils.isEmpty(connectitem.getTitle1())) {
                holder.itemview_1.setVisibility(View.GONE);
            } else {
                holder.itemview_1.setVisibility(View.VISIBLE);
            }
            holder.itemview_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing goes by the tapped title's text. In other languages the first row's
                    // R.string.myzd cell opens WebFragment; any other first-cell title, such as
                    // the second row's R.string.zhandaq, opens SetPasFragment.
                    String title = getItem(position).getTitle1();
                    if (title.equals(getResources().getString(R.string.myzd))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getResources().getString(R.string.myzd));
                        // In zh_cn the url is empty. Otherwise the child account's student id is
                        // formatted into ApiUtil.wodezhangdanUrl.
                        if (ShareUtils.getString(getActivity(), "language", "zh_cn").equals("zh_cn")) {
                            bundle.putString("url", "");
                        } else {
                            bundle.putString("url", String.format(ApiUtil.wodezhangdanUrl, MyApp.getInstance().getChildAccount().getStudentId()));
                        }
                        FragmentUtil.navigateToInNewActivity(getActivity(), WebFragment.class, bundle);
                    } else {
                        FragmentUtil.navigateToInNewActivity(getActivity(), SetPasFragment.class, null);
                    }
                }
            });
            holder.itemview_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getItem(position).getTitle2();
                    // The R.string.jiazhangxz cell opens TeachWarnDetailFragment with type "jzxz".
                    // The other second cell, R.string.clear, asks for confirmation first: confirm
                    // runs toClearCache and closes the dialog, and cancel only closes it.
                    if (title.equals(getResources().getString(R.string.jiazhangxz))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getResources().getString(R.string.jiazhangxz));
                        bundle.putString("type", "jzxz");
                        FragmentUtil.navigateToInNewActivity(getActivity(), TeachWarnDetailFragment.class, bundle);
                    } else {
                        showTwoButtonDialog(getResources().getString(R.string.clear_if), "", "",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toClearCache();
                                        mDialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        mDialog.dismiss();
                                    }
                                });
                }
            }
        });

            holder.itemview_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getItem(position).getTitle3();
                    // The R.string.phonemyself cell opens TeachWarnDetailFragment with type
                    // "lxwm". The other third cell, the help centre, passes pdfUrl, which may
                    // still be null, to downLoadAndShowPdf.
                    if (title.equals(getResources().getString(R.string.phonemyself))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getResources().getString(R.string.phonemyself));
                        bundle.putString("type", "lxwm");
                        FragmentUtil.navigateToInNewActivity(getActivity(), TeachWarnDetailFragment.class, bundle);
                    } else {

                        // A timestamp name keeps each download's temporary file separate from the
                        // final "help" file.
                        String tmp = System.currentTimeMillis() + ".pdf";   //临时文件名命名为时间戳.pdf
                        downLoadAndShowPdf(pdfUrl, "help", tmp);
                    }
                }
            });

        }

        @Override
        protected View newView(Context paramContext, int position,
                               ViewGroup paramViewGroup) {
            // The three cells share the ids title1, content1 and image. Each lookup therefore runs
            // inside its own itemview, so it finds that cell's views and not the first match in
            // the row.
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myinfo, null);
            ViewHolder holder = new ViewHolder();
            holder.itemview_1 = convertView.findViewById(R.id.itemview_1);
            holder.itemview_2 = convertView.findViewById(R.id.itemview_2);
            holder.itemview_3 = convertView.findViewById(R.id.itemview_3);
            holder.title1 = (TextView) holder.itemview_1.findViewById(R.id.title1);
            holder.title2 = (TextView) holder.itemview_2.findViewById(R.id.title1);
            holder.title3 = (TextView) holder.itemview_3.findViewById(R.id.title1);
            holder.content1 = (TextView) holder.itemview_1.findViewById(R.id.content1);
            holder.content2 = (TextView) holder.itemview_2.findViewById(R.id.content1);
            holder.content3 = (TextView) holder.itemview_3.findViewById(R.id.content1);
            holder.image = (ImageView) holder.itemview_1.findViewById(R.id.image);
            holder.image2 = (ImageView) holder.itemview_2.findViewById(R.id.image);
            holder.image3 = (ImageView) holder.itemview_3.findViewById(R.id.image);
            convertView.setTag(holder);
            return convertView;
        }

        /**
         * Stored as the row view's tag in newView and read back in bindView, so the lookups happen
         * once per inflated row.
         */
        class ViewHolder {
            View itemview_1, itemview_2, itemview_3;
            TextView title1, title2, title3, content1, content2, content3;
            ImageView image, image2, image3;
        }
    }

}
