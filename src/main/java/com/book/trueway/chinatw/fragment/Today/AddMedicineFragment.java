/*
 * Shows a form for submitting one medicine entry for the current child account, with up to three
 * photos, dose, unit, route, form and a dosing schedule. initView reads the arguments, registers
 * with EventBus, wires the views and seeds the photo grid with one empty "add" cell, then getData
 * prefills the form from the server. Dictionary rows fetch their options in getDicList; the
 * schedule comes back from MedicineTimeFragment as a MedicineTimeEvent. The title-bar submit runs
 * validateResult, asks for confirmation and uploads through setData; on success overData offers
 * another entry or moves on to AutographFragment.
 */
package com.book.trueway.chinatw.fragment.Today;

import com.book.quarelor.chinatw.ApiUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.book.trueway.chinatw.Event.AddMedicineEvent;
import com.book.trueway.chinatw.Event.ChooseTypeEvent;
import com.book.trueway.chinatw.Event.MedicineTimeEvent;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.HistoryInfo;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.util.ActivityCollector;
import com.book.trueway.chinatw.util.ShareUtils;
import com.book.trueway.chinatw.util.TextUntil;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.activity.ImagesGridActivity;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ChooseItem;
import com.quarelor.app.uilib.model.ImageItem;
import com.quarelor.app.uilib.tool.AndroidImagePicker;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.widget.ScollGridView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加药物
 */
public class AddMedicineFragment extends BaseAppFragment implements ConfigureTitleBar, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code for the image picker; onActivityResult ignores any result that does not carry
     * this code.
     */
    public static final int REQ_IMAGE = 1433;
    private TextView ywxzTV, fygdTV, drugtimeTV, timeJGTV, drugnumTV2;
    private LinearLayout ywxz_linear, fygd_linear, drugtime_linear, addforView;
    private LinearLayout ifdrugtime_linear;
    private ScollGridView gridView;
    private EditText drugnameTV, drugnumTV, drugbeizTV;
    private MaintabAdapter bAdapter;
    /**
     * Photo cells shared with the grid adapter. A bean with an empty image is the "add"
     * placeholder, and local picks are inserted at index 0, ahead of it. validateResult treats a
     * size of 1 as meaning that only the placeholder is present.
     */
    private List<HistoryInfo.VaccinatePhotoBean> tabData = new ArrayList<>();
    private CustomDialog mDialog, mDialog2;
    private CustomDialog.Builder builder, builder2;
    /**
     * How many more photos the picker may return. It starts at 3, drops by one for each added
     * photo, rises by one on each delete and is reset to 3 by clearData. At 0, tapping the
     * placeholder only shows a toast. Photos loaded by getData do not change it.
     */
    private int selectLimt = 3;
    /**
     * Rebuilt on every submit from the non-empty image paths, keyed by file name; a later path
     * with the same file name replaces the earlier entry.
     */
    private LinkedHashMap<String, File> fileMap = new LinkedHashMap<String, File>();
    /**
     * Set only from a MedicineTimeEvent: element 0 holds intervalTime and element 1 maps each dose
     * key to its time. setData sends its toString as medicineTime; the drugtimeTV check in
     * validateResult requires that event to have arrived before the confirmed submit.
     */
    private JSONArray MedicineJsonArray;
    /**
     * Id of an existing record to load. When it is non-empty the btn_right view is hidden; getData
     * always puts it into the detail URL.
     */
    private String yaowuId = "";
    private String symptom;
    private String other;
    private SimpleDraweeView person_img;

    /**
     * Reads the arguments, fills the header from the child account, binds the form and the photo
     * grid, then requests existing data.
     */
    @Override
    public void initView(View view) {
        // These two reads require the fragment to have been given arguments; the null check
        // further down does not guard them. Both values are sent unchanged in setData.
        symptom=getArguments().getString("symptom");
        other=getArguments().getString("other");
        // Needed so that the ChooseTypeEvent and MedicineTimeEvent handlers receive posts;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        builder = new CustomDialog.Builder(getActivity());
        builder2 = new CustomDialog.Builder(getActivity());
        person_img = (SimpleDraweeView) view.findViewById(R.id.person_img);
        if (TextUtils.isEmpty(MyApp.getInstance().getChildAccount().getStudentPhotoPath())) {
            Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
            person_img.setImageURI(uri);
        } else {
            String url = ApiUtil.ImgUrl + MyApp.getInstance().getChildAccount().getStudentPhotoPath();
            Uri uri = Uri.parse(url);
            person_img.setImageURI(uri);
        }
        TextView nickname = (TextView) view.findViewById(R.id.nickname);
        nickname.setText(MyApp.getInstance().getChildAccount().getStudentName());
        TextView classname = (TextView) view.findViewById(R.id.classname);
        classname.setText(MyApp.getInstance().getChildAccount().getClassName());
        if (getArguments() != null) {
            yaowuId = getArguments().getString("yaowuId");
            //如果yaowuId不为空
            if (!TextUtils.isEmpty(yaowuId)) {
                Button btn_right = (Button) view.findViewById(R.id.btn_right);
                btn_right.setVisibility(View.GONE);
            }

        }


        // Order matters: getData's callback writes into the fields bound by initother and appends
        // to the tabData seeded by initimage, so both must run first.
        initother(view);
        initimage(view);
        getData();
    }

    /**
     * Binds the form views. The route row, the form row, the schedule row and the unit text all
     * send their clicks to onClick.
     */
    public void initother(View view) {
        fygd_linear = (LinearLayout) view.findViewById(R.id.fygd_linear);
        fygd_linear.setOnClickListener(this);
        ywxz_linear = (LinearLayout) view.findViewById(R.id.ywxz_linear);
        ywxz_linear.setOnClickListener(this);
        ywxzTV = (TextView) view.findViewById(R.id.ywxzTV);
        fygdTV = (TextView) view.findViewById(R.id.fygdTV);
        drugnameTV = (EditText) view.findViewById(R.id.drugnameTV);
        drugnumTV = (EditText) view.findViewById(R.id.drugnumTV);
        drugnumTV2 = (TextView) view.findViewById(R.id.drugnumTV2);
        drugbeizTV = (EditText) view.findViewById(R.id.drugbeizTV);
        drugtimeTV = (TextView) view.findViewById(R.id.drugtimeTV);
        timeJGTV = (TextView) view.findViewById(R.id.timeJGTV);
        ifdrugtime_linear = (LinearLayout) view.findViewById(R.id.ifdrugtime_linear);

        drugtime_linear = (LinearLayout) view.findViewById(R.id.drugtime_linear);
        drugtime_linear.setOnClickListener(this);
        addforView = (LinearLayout) view.findViewById(R.id.addforView);

        drugnumTV2.setOnClickListener(this);
    }

    /**
     * Seeds the grid with a single empty bean, which bindView draws as the add cell and
     * onItemClick treats as the picker trigger. The grid has two columns with 10px spacing.
     */
    public void initimage(View view) {
        gridView = (ScollGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        HistoryInfo.VaccinatePhotoBean entity = new HistoryInfo.VaccinatePhotoBean();
        tabData.add(entity);
        bAdapter.addAll(tabData);
        gridView.setNumColumns(2);
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);
        gridView.setAdapter(bAdapter);
        gridView.setOnItemClickListener(AddMedicineFragment.this);

    }

    @Override
    public int layoutId() {
        return R.layout.add_medicine_layout;
    }

    /**
     * The back item finishes the whole host activity, not just this fragment.
     */
    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.back;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        };
        return barItem;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem barItem = new BarItem();
        barItem.title = getResources().getString(R.string.add_yaowu);
        return barItem;
    }

    /**
     * Registers the host activity so that ActivityCollector.finishAll, in setData's type "1"
     * branch, closes it along with the others.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(getActivity());
    }

    /**
     * The submit item only opens the confirmation when validateResult returns an empty string. On
     * failure validateResult has already shown its toast, so nothing else happens here.
     */
    @Override
    public BarItem getRight() {
        BarItem barItem = new BarItem();
        barItem.title = getResources().getString(R.string.tijiao);
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(validateResult())) {
                    showTwoButtonDialog2(getResources().getString(R.string.if_add_tuoyao), "", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty type sends a successful upload down the event-and-continue
                            // path instead of finishing all activities.
                            setData("");
                            mDialog2.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog2.dismiss();
                        }
                    });

                }

            }
        };
        return barItem;
    }

    /**
     * Each dictionary row passes its dicType key to getDicList; the same key later decides which
     * field showListDialog fills. The schedule row opens MedicineTimeFragment in a new activity,
     * and its choice comes back as a MedicineTimeEvent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fygd_linear://服用管道
                getDicList("takeMethod", getResources().getString(R.string.fuyongtongdao));

                break;
            case R.id.ywxz_linear://药物性状
                getDicList("medicineStatus", getResources().getString(R.string.yaowuxingzhi));
                break;
            case R.id.drugnumTV2://单位
                getDicList("doseUnit", getResources().getString(R.string.danwei));
                break;
            case R.id.drugtime_linear://时间
               FragmentUtil.navigateToInNewActivity(getActivity(), MedicineTimeFragment.class,null);
                break;
        }
    }

    /**
     * 提交数据
     */
    public void setData(final String type) {
        // Assembles the form and photos into one multipart POST. The return value of this call is
        // not read; getRight only reaches here after the same checks have passed.
        validateResult();
        String drugname = drugnameTV.getText().toString().trim();
        String drugnum = drugnumTV.getText().toString().trim();
        String drugbeiz = drugbeizTV.getText().toString().trim();
        String dw = drugnumTV2.getText().toString().trim();
        String fygd = fygdTV.getText().toString().trim();
        String ywxz = ywxzTV.getText().toString().trim();
        // Relies on a MedicineTimeEvent having set the array, which the drugtimeTV check
        // guarantees on the confirmed path.
        String medicineTime = MedicineJsonArray.toString();
        // Clearing first keeps the upload to the current cells, since deleted photos may still be
        // in the map from an earlier submit. The placeholder is skipped because its image is
        // empty.
        fileMap.clear();
        for (int i = 0; i < tabData.size(); i++) {
            if (!TextUtils.isEmpty(tabData.get(i).getImage())) {
                // The key is the last "/" segment; for example "/sdcard/DCIM/a.jpg" gives "a.jpg".
                String[] jpg = tabData.get(i).getImage().split("/");
                String key = jpg[jpg.length - 1];
                fileMap.put(key, new File(tabData.get(i).getImage()));
            }
        }


        // Every form value is sent as a plain string, and the student, class and semester ids come
        // from the current child account.
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", "");
        param.put("studentId", MyApp.getInstance().getChildAccount().getStudentId());
        param.put("parentsId", MyApp.getInstance().getAccount().getParentsId());
        param.put("medicineName", drugname);
        param.put("takeMethod", fygd);
        param.put("status", ywxz);
        param.put("dose", drugnum);
        param.put("medicineTime", medicineTime);
        param.put("unit", dw);
        param.put("remark", drugbeiz);
        param.put("classId", MyApp.getInstance().getChildAccount().getClassId());
        param.put("semesterId", MyApp.getInstance().getChildAccount().getSemesterId());
        param.put("symptom", symptom);
        param.put("other", other);
        PostFormBuilder postFormBuilder = OkHttpUtils.getInstance().post().url(ApiUtil.saveOrUpdateMedicineDetail);
        // All mapped files are attached under the single field name "medicinePhoto".
        postFormBuilder.params(param).files("medicinePhoto", fileMap).build().execute(new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // If the fragment has been detached before the response arrives, nothing is
                // touched.
                if (getActivity() == null) return;
                try {

                    JSONObject json = jsonObject.getJSONObject("error");
                    int errorID = json.getInt("errorID");
                    // The server reports success with errorID 0; any other value shows the
                    // server's errorMessage and leaves the form as it is.
                    if (errorID == 0) {
                        ToastUtil.showMessage(getActivity(), getResources().getString(R.string.tijiao_success));
                        // Type "1" closes every collected activity. Otherwise an AddMedicineEvent
                        // is posted for other subscribers and the user is asked whether to
                        // continue.
                        if (type.equals("1")) {
                            ActivityCollector.finishAll();
                        } else {
                            EventBus.getDefault().post(new AddMedicineEvent());
                            overData();
                        }
                    } else {
                        ToastUtil.showMessage(getActivity(), json.getString("errorMessage"));
                    }
                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }

            // Wrapped in a catch-all so that a failure arriving after detachment, when getActivity
            // is null, does not crash.
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e1) {
                }
            }
        });

    }

    /**
     * 是否继续填写
     */
    public void overData() {
        // Closes the submit confirmation if it is still open, then asks whether to continue. The
        // positive button clears the form for another entry; the negative one opens
        // AutographFragment with type "1".
        if (mDialog2 != null) {
            mDialog2.dismiss();
        }
        showTwoButtonDialog(getResources().getString(R.string.if_jixu_tijiao), "", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
                mDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                FragmentUtil.navigateToInNewActivity(getActivity(), AutographFragment.class, bundle);
                mDialog.dismiss();
            }
        });
    }

    /**
     * 清除所有数据
     */
    public void clearData() {
        // Resets every field and hides the schedule block. tabData and selectLimt are returned to
        // their initial state, one placeholder and a limit of 3, as in initimage.
        drugnameTV.setText("");
        drugnumTV.setText("");
        drugbeizTV.setText("");
        drugnumTV2.setText("");
        fygdTV.setText("");
        ywxzTV.setText("");
        ifdrugtime_linear.setVisibility(View.GONE);
        drugtimeTV.setText("");
        tabData.clear();
        fileMap.clear();
        selectLimt = 3;
        HistoryInfo.VaccinatePhotoBean entity = new HistoryInfo.VaccinatePhotoBean();
        tabData.add(entity);
        // The adapter's addAll replaces its contents, so passing tabData makes it an exact copy
        // again.
        bAdapter.addAll(tabData);
    }

    /**
     * 验证 数据
     *
     * @return 验证通过时为空字符串，否则为"1"
     */
    public String validateResult() {
        // Checks run in a fixed order and stop at the first failure, so only one toast appears.
        // For example, with no photo and an empty name, only the photo message is shown. The
        // remark is read but never required, and the schedule text is not trimmed.
        String drugname = drugnameTV.getText().toString().trim();
        String drugnum = drugnumTV.getText().toString().trim();
        String dw = drugnumTV2.getText().toString().trim();
        String drugbeiz = drugbeizTV.getText().toString().trim();
        String drugtime = drugtimeTV.getText().toString();
        String fygd = fygdTV.getText().toString().trim();
        String ywxz = ywxzTV.getText().toString().trim();
        String s1 = "";
        // A size of 1 means only the placeholder cell is in the grid.
        if (tabData.size() == 1) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.please_xuanze_photo));
            s1 = "1";

        } else if (TextUtils.isEmpty(drugname)) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.yaowu_buneng_weikong));
            s1 = "1";
        } else if (TextUtils.isEmpty(drugnum)) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.yaowu_jiliang_weikong));
            s1 = "1";
        } else if (TextUtils.isEmpty(dw)) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.yaowu_jiaowu_danwei));
            s1 = "1";
        } else if (TextUtils.isEmpty(drugtime)) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.yongyao_shijian_weikong));
            s1 = "1";
        } else if (TextUtils.isEmpty(fygd)) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.fuyong_guandao));
            s1 = "1";
        } else if (TextUtils.isEmpty(ywxz)) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.yongyao_xingzhuang));
            s1 = "1";
        }
        return s1;
    }

    /**
     * 获取接口数据
     */
    public void getData() {
        // Requests the record for the parent and yaowuId and copies the first result element into
        // the form. The request is made even when yaowuId is empty.
        String url = String.format(ApiUtil.getMedicineDetail, MyApp.getInstance().getAccount().getParentsId(), yaowuId);
        OkHttpUtils.getInstance().get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (getActivity() == null) return;
                try {
                    JSONObject json = jsonObject.getJSONObject("error");
                    int errorID = json.getInt("errorID");
                    if (errorID == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            drugnumTV.setText(jsonObject1.getString("dose"));
                            drugnumTV2.setText(jsonObject1.getString("unit"));
                            drugnameTV.setText(jsonObject1.getString("medicineName"));
                            drugbeizTV.setText(jsonObject1.getString("remark"));
                            fygdTV.setText(jsonObject1.getString("takeMethod"));
                            ywxzTV.setText(jsonObject1.getString("status"));
                            // Has the same two-element shape as the MedicineTimeEvent array. If
                            // the array has only one element, getJSONObject(1) throws a
                            // JSONException, which the catch below logs, and no rows are added.
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("medicineTime");
                            if (jsonArray1.length() > 0) {
                                if (null!=ifdrugtime_linear){
                                    ifdrugtime_linear.setVisibility(View.VISIBLE);
                                }

                                JSONObject jsonObject2 = jsonArray1.getJSONObject(0);
                                // The hour suffix is appended to the raw value; for example "8"
                                // becomes "8小時".
                                timeJGTV.setText(jsonObject2.getString("intervalTime") + "小時");
                                // Turning off clicks on the schedule row keeps a loaded schedule
                                // from being replaced on this screen.
                                drugtime_linear.setClickable(false);
                                JSONObject jsonObject3 = jsonArray1.getJSONObject(1);
                                // One row is inflated for each key, with a label built from the
                                // key through TextUntil.toChinese and the time as content.
                                Iterator it = jsonObject3.keys();
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                while (it.hasNext()) {
                                    View view = inflater.inflate(R.layout.item_time_medicine, null);
                                    String key = (String) it.next();
                                    String value = jsonObject3.getString(key);
                                    TextView text = (TextView) view.findViewById(R.id.text);
                                    TextView content = (TextView) view.findViewById(R.id.content);
                                    text.setText("第" + TextUntil.toChinese(key) + "次");
                                    content.setText(value);
                                    addforView.addView(view);
                                }

                            }
                            // Remote photos are appended after the placeholder with the ImgUrl
                            // prefix. bindView shows them without a delete button when the URL
                            // contains "http", and they do not use up selectLimt.
                            JSONArray jsonArray2 = jsonObject1.getJSONArray("photoPath");
                            if (jsonArray2.length() > 0) {
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject js = jsonArray2.getJSONObject(i);
                                    HistoryInfo.VaccinatePhotoBean entity = new HistoryInfo.VaccinatePhotoBean();
                                    entity.setImage(ApiUtil.ImgUrl + js.getString("image"));
                                    tabData.add(entity);
                                }
                                bAdapter.addAll(tabData);

                            }

                        }

                    } else {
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
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e1) {
                }
            }
        });
    }


    /**
     * Pairs with the register call in initView, so the bus stops holding and calling this fragment
     * once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses the same routing as showListDialog: "takeMethod" goes to the route field, "doseUnit" to
     * the unit and any other type to the form field.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(ChooseTypeEvent e) {
        String idicType = e.getDicType();
        String text = e.getText();
        if (idicType.equals("takeMethod")) {
            fygdTV.setText(text);
        } else if (idicType.equals("doseUnit")) {
            drugnumTV2.setText(text);
        } else {
            ywxzTV.setText(text);
        }


    }

    /**
     * Stores the chosen schedule for setData and redraws its rows. Clearing addforView first keeps
     * repeated choices from stacking rows. If either array element is missing, the JSONException
     * is logged after drugtimeTV and MedicineJsonArray have already been updated.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(MedicineTimeEvent e) {
        if (null!=ifdrugtime_linear){
            ifdrugtime_linear.setVisibility(View.VISIBLE);
            addforView.removeAllViews();
        }

        String time = e.getTime();
        drugtimeTV.setText(time);
        JSONArray jsonArray = e.getJsonArray();
        MedicineJsonArray = e.getJsonArray();
        try {
            JSONObject jsonObject1 = jsonArray.getJSONObject(1);
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            timeJGTV.setText(jsonObject2.getString("intervalTime") + "小時");
            Iterator it = jsonObject1.keys();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            while (it.hasNext()) {
                View view = inflater.inflate(R.layout.item_time_medicine, null);
                String key = (String) it.next();
                String value = jsonObject1.getString(key);
                TextView text = (TextView) view.findViewById(R.id.text);
                TextView content = (TextView) view.findViewById(R.id.content);
                text.setText("第" + TextUntil.toChinese(key) + "次");
                content.setText(value);
                addforView.addView(view);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Only the placeholder cell (empty image) opens the picker; taps on photo cells do nothing.
     * The picker limit is the number of slots left, and any exception shows the choose_fail toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            HistoryInfo.VaccinatePhotoBean item = (HistoryInfo.VaccinatePhotoBean) parent
                    .getItemAtPosition(position);
            if (item != null && TextUtils.isEmpty(item.getImage())) {
                if(selectLimt==0){
                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.zuiduo_tupian));
                }else{
                    AndroidImagePicker.getInstance().setSelectMode(1);
                    AndroidImagePicker.getInstance().setShouldShowCamera(true);
                    AndroidImagePicker.getInstance().setSelectLimit(selectLimt);
                    Intent imgIntent = new Intent();
                    imgIntent.setClass(getActivity(), ImagesGridActivity.class);
                    getActivity().startActivityForResult(imgIntent, REQ_IMAGE);
                }



            }
        } catch (Exception e) {
            ToastUtil.showMessage(getActivity(),
                    getResources().getString(R.string.choose_fail));
        }
    }

    /**
     * Takes picked photos from one of three sources, in order: a single "photoPath" extra, a
     * serializable "images" list, or else AndroidImagePicker's selection. Each photo goes to index
     * 0 and uses up one slot. For example, with 3 slots, picking x then y gives [y, x,
     * placeholder] and leaves 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null
                    && !TextUtils.isEmpty(data.getStringExtra("photoPath"))) {
                tabData.add(0, addItem(data.getStringExtra("photoPath")));
                selectLimt--;
            } else {
                if (data != null && data.getSerializableExtra("images") != null) {
                    List<String> resultList = (List<String>) data
                            .getSerializableExtra("images");

                    for (String s : resultList) {
                        tabData.add(0, addItem(s));
                        selectLimt--;
                    }
                } else {
                    List<ImageItem> resultList = AndroidImagePicker.getInstance().getSelectedImages();
                    if (resultList.size() > 0) {
                        for (int i = 0; i < resultList.size(); i++) {
                            tabData.add(0, addItem(resultList.get(i).path));
                            selectLimt--;
                        }

                    }

                }
            }

            // Copies the updated tabData into the adapter, which also redraws the grid.
            bAdapter.addAll(tabData);

        }
    }

    /**
     * 新增一张照片
     *
     * @param path
     * @return
     */
    private HistoryInfo.VaccinatePhotoBean addItem(String path) {
        // Wraps a path in a photo bean for the grid.
        HistoryInfo.VaccinatePhotoBean entity = new HistoryInfo.VaccinatePhotoBean();
        entity.setImage(path);
        return entity;
    }

    //照片适配器
    private class MaintabAdapter extends EnhancedAdapter<HistoryInfo.VaccinatePhotoBean> {
        public MaintabAdapter(Context context) {
            super(context);
        }

        /**
         * Replaces instead of appending, so callers can always pass the whole tabData without
         * duplicating cells.
         */
        @Override
        public void addAll(List<HistoryInfo.VaccinatePhotoBean> items) {
            if (dataList != null) {
                dataList.clear();
            }

            dataList.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View paramView, Context paramContext,
                                final int position) {
            ViewHolder holder = (ViewHolder) paramView.getTag();
            holder.delete_btn.setVisibility(View.GONE);
            if (TextUtils.isEmpty(getItem(position).getImage())) {
                Uri uri = Uri.parse("res:///" + R.drawable.common_img_empty);
                holder.person_img.setImageURI(uri);
            } else {
                String url = getItem(position).getImage();
                if(url.contains("http")){
                    Uri uri = Uri.parse(url);
                    holder.person_img.setImageURI(uri);
                }else{
                    holder.person_img.setImageURI(Uri.parse("file://"+url));
                    holder.delete_btn.setVisibility(View.VISIBLE);
                }

            }
            // Delete removes the same index from both lists and frees one picker slot; the indexes
            // match because addAll copies tabData in order.
            holder.delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLimt++;
                    dataList.remove(position);
                    tabData.remove(position);
                    notifyDataSetChanged();
                }
            });

        }

        /**
         * Inflates item_image_acc and caches its two views in a ViewHolder tag, which bindView
         * reads back.
         */
        @Override
        protected View newView(Context context, int position,
                               ViewGroup paramViewGroup) {
            View convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_image_acc, null);
            ViewHolder holder = new ViewHolder();
            holder.person_img = (SimpleDraweeView) convertView.findViewById(R.id.person_img);
            holder.delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView person_img;
            ImageView delete_btn;

        }

    }

    /*弹出两个按钮的dialog*/
    private void showTwoButtonDialog(String alertText, String positiveButtonText, String negativeButtonText, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        // Builds the continue-or-sign dialog from the shared builder and keeps it in mDialog so
        // that overData's listeners can dismiss it.
        mDialog = builder.setMessage(alertText).setPositiveButton(positiveButtonText, onClickListener).setNegativeButton(negativeButtonText, onClickListener2)
                .createTwoButtonDialog(R.drawable.add_on_y, R.drawable.add_off_y, R.drawable.add_yaow);
        mDialog.show();
    }

    /**
     * Builds the submit confirmation in mDialog2, which the confirm and cancel listeners and
     * overData dismiss.
     */
    private void showTwoButtonDialog2(String alertText, String positiveButtonText, String negativeButtonText, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        mDialog2 = builder2.setMessage(alertText).setPositiveButton(positiveButtonText, onClickListener).setNegativeButton(negativeButtonText, onClickListener2)
                .createTwoButtonDialog(R.drawable.image_sure, R.drawable.img_quxiao,R.drawable.logo);
        mDialog2.show();
    }

    /*弹出列表dialog*/
    private void showListDialog(final String idicType, String title, final String items[]) {
        // Shows the server options as a plain list, and the tapped string is written straight into
        // the field chosen by idicType.
        AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());
        listDialog.setTitle(title);
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (idicType.equals("takeMethod")) {
                    fygdTV.setText(items[which]);
                } else if (idicType.equals("doseUnit")) {
                    drugnumTV2.setText(items[which]);
                } else {
                    ywxzTV.setText(items[which]);
                }

            }
        });
        listDialog.show();
    }

    /**
     * 获取药物信息
     *
     * @param dicType 获取列表标识
     * @param title   Dialog标题
     */
    public void getDicList(final String dicType, final String title) {
        // Shows a spinning loading dialog while the options are fetched. A stored "language" of
        // "zh_cn", the default, is sent as "zh_cn", and any other value as "ch_tw".
        final Dialog dialogs = new CustomDialog.Builder(getActivity())
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load))
                .setRotate()
                .create();
        dialogs.show();
        String language = "ch_tw";
        String strLanguage = ShareUtils.getString(getActivity(), "language", "zh_cn");
        if (strLanguage.equals("zh_cn")) {
            language = "zh_cn";
        }
        String url = String.format(ApiUtil.getDicList, dicType, language);
        OkHttpUtils.getInstance().get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (getActivity() == null) return;
                try {
                    // Dismissed before parsing so the loader closes whether the result is a
                    // success, a server error or bad JSON. A non-zero errorID shows nothing more.
                    dialogs.dismiss();
                    JSONObject json = jsonObject.getJSONObject("error");
                    int errorID = json.getInt("errorID");
                    if (errorID == 0) {
                        JSONArray jArray = jsonObject.getJSONArray("result");
                        // Holds one option per result element, in server order, taken from each
                        // element's "type" string.
                        String[] dic = new String[jArray.length()];
                        for (int i = 0; i < jArray.length(); i++) {
                            ChooseItem entity = new ChooseItem();
                            JSONObject item = jArray.getJSONObject(i);
                            entity.setText(item.getString("type"));
                            entity.setId(String.valueOf(i));
                            dic[i] = item.getString("type");
                        }
                        showListDialog(dicType, title, dic);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogs.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    dialogs.dismiss();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e1) {
                }
            }
        });

    }

}
