/*
 * Lets the user sign on a drawing pad, previews the signature, and uploads it with a PNG snapshot
 * of the whole scrolling page. initView registers with EventBus, wires the buttons and loads
 * today's medicine rows into addforView. The shared field autoPath holds the signature file. The
 * save button or an AutoEvent sets it, and the clear button empties it. The title bar's submit
 * button asks for confirmation and then chooses saveFirstImg or saveImg from the "type" argument.
 * Both upload methods post a SignEvent and close every collected activity when errorID is 0.
 */
package com.book.trueway.chinatw.fragment.Today;

import com.book.quarelor.chinatw.ApiUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.book.trueway.chinatw.Event.AutoEvent;
import com.book.trueway.chinatw.Event.SignEvent;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.util.ActivityCollector;
import com.book.trueway.chinatw.util.SignView;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.tool.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名页面
 */
public class AutographFragment extends BaseAppFragment implements ConfigureTitleBar {
    SignView signView;
    ImageView imageView;
    private CustomDialog.Builder builder;
    private CustomDialog mDialog;
    private LinearLayout addforView;
    TextView auto_time;
    private ScrollView auto_scroll;
    /**
     * Path of the signature file to upload; an empty string means there is no signature yet, and
     * submit then only shows a toast.
     */
    String autoPath="";
    @Override
    public void initView(View view) {
        // Registration here is paired with the unregister call in onDestroy; while registered,
        // AutoEvent objects reach onMessageEvent on the main thread.
        EventBus.getDefault().register(this);
        builder = new CustomDialog.Builder(getActivity());
        signView = (SignView) view.findViewById(R.id.signview);
        imageView=(ImageView)view.findViewById(R.id.img);
        auto_time=(TextView)view.findViewById(R.id.auto_time) ;
        auto_scroll=(ScrollView)view.findViewById(R.id.auto_scroll) ;
        auto_time.setText(Utils.currentDate());
        Button btn = (Button) view.findViewById(R.id.btn);
        TextView btn2 = (TextView) view.findViewById(R.id.btn2);
        imageView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signature made on the opened screen can come back here as an AutoEvent, which
                // onMessageEvent uses to replace the preview and autoPath.
                FragmentUtil.navigateToInNewActivity(getActivity(),AutoFragment.class,null);
            }
        });
        addforView=(LinearLayout)view.findViewById(R.id.addforView);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is taken from the pad's current strokes, and the same strokes are
                // then written to a file whose path becomes the upload source.
                imageView.setImageBitmap(signView.getBitmap());
                autoPath = signView.saveBitmap(getActivity());
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pad, preview and autoPath are reset together, so a later submit is refused until
                // the user signs again.
                signView.clear();
                imageView.setImageBitmap(null);
                autoPath = "";
            }
        });
        // Runs once per view creation; each successful response appends rows, so another call
        // would add duplicate rows.
        getMedicineData();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the host activity to ActivityCollector, so ActivityCollector.finishAll after a
        // successful upload also closes this screen.
        ActivityCollector.addActivity(getActivity());
    }
    @Override
    public int layoutId() {
        return R.layout.autograph_layout;
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        };
        return item;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem item = new BarItem();
        item.title = getResources().getString(R.string.qianzi);
        return item;
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.title = getResources().getString(R.string.tijiao);
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTwoButtonDialog(getResources().getString(R.string.if_queren_qianming), "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When autoPath is non-empty, the arguments must carry a non-null "type"
                        // string. "0" routes to saveFirstImg and any other value routes to
                        // saveImg.
                        if (TextUtils.isEmpty(autoPath))
                        {
                            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.sure_qianm));
                        }
                        else if (getArguments().getString("type").equals("0"))
                        {
                            saveFirstImg();
                        }else {
                            saveImg();
                        }
                        // Dismisses the dialog in every branch, including the empty-signature
                        // toast.
                        mDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            }
        };
        return item;
    }
    private void showTwoButtonDialog(String alertText, String positiveButtonText, String negativeButtonText, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        // The same builder is reused for each dialog, and mDialog always points at the newest one,
        // which both button listeners dismiss.
        mDialog = builder.setMessage(alertText)
                .setPositiveButton(positiveButtonText, onClickListener)
                .setNegativeButton(negativeButtonText, onClickListener2).createTwoButtonDialog();
        mDialog.show();
    }
    /**
     * 首次签名上传
     */
    public void saveFirstImg() {
        // One timestamp names both multipart parts: for t1 = 123 the signature part is "123.jpg"
        // and the screenshot part is "123truetw.jpg".
        final long t1 = System.currentTimeMillis();
        final String  imageName = String.valueOf(t1) + ".jpg";
        final String  imageScreenName = String.valueOf(t1) +"truetw" + ".jpg";
        Map<String, String> param = new HashMap<String, String>();
        // An empty id is sent here; saveImg sends no id at all.
        param.put("id","");
        // symptom, other and isMedicine are copied from the fragment arguments, so the caller must
        // supply them for this first-time upload.
        param.put("symptom", getArguments().getString("symptom"));
        param.put("other", getArguments().getString("other"));
        param.put("isMedicine", getArguments().getString("isMedicine"));
        param.put("parentsId", MyApp.getInstance().getAccount().getParentsId());
        param.put("studentId", MyApp.getInstance().getChildAccount().getStudentId());
        param.put("semesterId", MyApp.getInstance().getChildAccount().getSemesterId());
        // savescreenBitmap runs here, as the request is built on the calling thread, so the
        // snapshot shows the page as it looks right now, signature preview included.
        OkHttpUtils.getInstance().post().
                url(ApiUtil.SaveOrUpdatePhysicalConditonUrl).params(param).
                addFile("screenShot", imageScreenName, new File(savescreenBitmap()))
                .addFile("selfSignature", imageName, new File(autoPath)).build().
                execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // The response can arrive after the fragment is detached; it is then ignored,
                // because getActivity and getResources need an attached fragment.
                if (getActivity() == null) return;
                try {
                    // Only errorID 0 produces feedback; any other code shows no message, and the
                    // screens stay open.
                    if (jsonObject.getJSONObject("error").getInt("errorID") == 0) {
                        ToastUtil.showMessage(getActivity(), getResources().getString(R.string.success_qianm));
                        // This path posts SignEvent with "" and saveImg posts "1", so subscribers
                        // can tell the two submit paths apart.
                        EventBus.getDefault().post(new SignEvent(""));
                        ActivityCollector.finishAll();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    // Exceptions here are swallowed, so a failure after the fragment has detached
                    // does not crash.
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 签名提交
     */
    public void saveImg() {

        final long t1 = System.currentTimeMillis();
        final String  imageName = String.valueOf(t1) + ".jpg";
        final String  imageScreenName = String.valueOf(t1) +"truetw" + ".jpg";
        Map<String, String> param = new HashMap<String, String>();
        param.put("parentsId", MyApp.getInstance().getAccount().getParentsId());
        param.put("studentId", MyApp.getInstance().getChildAccount().getStudentId());
        param.put("semesterId", MyApp.getInstance().getChildAccount().getSemesterId());
        OkHttpUtils.getInstance().post().
                url(ApiUtil.SignUrl).params(param).
                addFile("screenShot", imageScreenName, new File(savescreenBitmap()))
                .addFile("selfSignature", imageName, new File(autoPath)).build().
                execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        if (getActivity() == null) return;
                        try {
                            if (jsonObject.getJSONObject("error").getInt("errorID") == 0) {
                                ToastUtil.showMessage(getActivity(), getResources().getString(R.string.success_qianm));
                                //跳转页面
                                EventBus.getDefault().post(new SignEvent("1"));
                                ActivityCollector.finishAll();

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
     * Renders auto_scroll to a bitmap, writes it as a PNG named by a random UUID in the app cache
     * directory, and returns the absolute path. Write errors are only logged, so the returned path
     * can point to an empty or missing file.
     */
    public String savescreenBitmap() {
       Bitmap bmp= getScrollViewBitmap(auto_scroll);
            //创建一个文件对象，用于保存图片，应用私有缓存目录下的随机文件名.png
            File f = new File(getActivity().getCacheDir(), generateFileName() + ".png");
            try {
                //创建文件
                f.createNewFile();
            } catch (IOException e) {
            }

            FileOutputStream fOut = null;
            try {
                //创建一个文件输出流对象
                fOut = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            //将位图信息写进文件中
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            try {
                //刷新输出流
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                //关闭输出流
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return f.getAbsolutePath();
    }
    private static String generateFileName() {
        // A random UUID gives each snapshot its own file, so repeated submits do not overwrite one
        // another in the cache.
        return UUID.randomUUID().toString();
    }
    public void getMedicineData() {
        String url = String.format(ApiUtil.getTodayMedicineDetailUrl, MyApp.getInstance().getChildAccount().getStudentId());
        OkHttpUtils.getInstance().get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (getActivity() == null) return;
                try {
                    JSONObject json = jsonObject.getJSONObject("error");
                    if (json.getInt("errorID") == 0) {
                        // Only the first element of "result" is read. Each key becomes a row and
                        // its string value becomes the row text, in the order JSONObject.keys()
                        // returns them.
                        JSONObject jsonObject1 = jsonObject.getJSONArray("result").getJSONObject(0);
                        Iterator<String> it = jsonObject1.keys();
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        while (it.hasNext()) {
                            View view = inflater.inflate(R.layout.item_body_auto, null);
                            // The key is final so the row's click listener can capture it and pass
                            // it on as "yaowuId" to AddMedicineFragment.
                            final String key = it.next();
                            String value = jsonObject1.getString(key);
                            TextView text = (TextView) view.findViewById(R.id.text);
                            LinearLayout medicine_linear = (LinearLayout) view.findViewById(R.id.medicine_linear);
                            medicine_linear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("yaowuId", key);
                                    FragmentUtil.navigateToInNewActivity(getActivity(), AddMedicineFragment.class, bundle);
                                }
                            });
                            text.setText(value);
                            addforView.addView(view);
                        }
                    } else {
                        // A nonzero errorID shows the server's errorMessage instead of building
                        // rows.
                        ToastUtil.showMessage(getActivity(), json.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {
                }
            }
        });

    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(AutoEvent event) {
        // The event can arrive when the view is not set up; the null check then skips it, and
        // autoPath keeps its value.
        if (imageView!=null) {
            imageView.setImageBitmap(event.getBitmap());
            imageView.setBackgroundColor(Color.WHITE);
            // A signature from the event replaces any pad signature, and its path becomes what
            // submit uploads.
            autoPath=event.getImagePath();
        }
    }
    /**
     * The bitmap height is the sum of the children's heights, so it covers the full scrollable
     * content rather than the visible window. For example, a 1080-pixel-wide view with one
     * 2400-pixel child gives a 1080×2400 ARGB_8888 bitmap of 1080·2400·4 = 10,368,000 bytes.
     */
    public static Bitmap getScrollViewBitmap(ScrollView scrollView)
    {
        int h =0;
        for(int i =0; i< scrollView.getChildCount(); i++){
            h +=scrollView.getChildAt(i).getHeight();
        }
        // Bitmap.createBitmap throws IllegalArgumentException when the width or the summed height
        // is 0, as it is before layout.
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(),h, Bitmap.Config.ARGB_8888);
        Canvas canvas =new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here because registration happened in initView; events then stop reaching
        // this fragment.
        EventBus.getDefault().unregister(this);
    }
}
