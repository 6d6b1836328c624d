/*
 * A leave-request form for the current child account, used both for new requests and for editing
 * one passed in as a LeaveInfo argument. initView fills the student photo, name and class, wires
 * the leave-type toggle and the two date fields, then runs initPicker and getData in that order.
 * The title bar's send item hides the keyboard and calls saveData. saveData checks the dates with
 * compare_date and checks the reason, then sends every form value in one GET request built from
 * the ApiUtil.saveOrUpdateLeaveInfo template. A reply with errorID 0 posts a LeaveEvent and closes
 * the activity.
 */
package com.book.trueway.chinatw.fragment.Today;

import com.book.quarelor.chinatw.ApiUtil;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.book.trueway.chinatw.Event.LeaveEvent;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.LeaveInfo;
import com.book.trueway.chinatw.tools.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timepickerdemo.CustomDatePicker;

public class AddLeavefragment extends BaseAppFragment implements ConfigureTitleBar, View.OnClickListener {
    TextView btn_shijia, btn_bingjia;
    private TextView starttime, endtime;
    private EditText add_reason;
    /**
     * Stays empty for a new request and is replaced by the LeaveInfo id when editing; it is always
     * the first value formatted into the request URL.
     */
    private String leaveId = "";
    /**
     * "0" is chosen by btn_shijia and "1" by btn_bingjia; getData may overwrite it, and saveData
     * sends whatever value it holds at that moment.
     */
    private String type = "0";
    private LeaveInfo leaveInfo;
    /**
     * Used only to seed the two date labels in initPicker; saveData reads the labels into locals
     * of the same name instead.
     */
    private String timeFrom;
    private String timeTo;
    private CustomDatePicker timePicker1;
    private CustomDatePicker timePicker2;
    /**
     * Today's date, taken once in initPicker and used as the earliest date both pickers allow.
     */
    private String startTime;
    private SimpleDraweeView person_img;

    @Override
    public void initView(View view) {
        person_img = (SimpleDraweeView) view.findViewById(R.id.person_img);
        if (TextUtils.isEmpty(MyApp.getInstance().getChildAccount().getStudentPhotoPath())) {
            Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
            person_img.setImageURI(uri);
        } else {
            String mIcon = ApiUtil.ImgUrl + MyApp.getInstance().getChildAccount().getStudentPhotoPath();
            Uri uri = Uri.parse(mIcon);
            person_img.setImageURI(uri);
        }
        add_reason = (EditText) view.findViewById(R.id.add_reason);
        TextView nickname = (TextView) view.findViewById(R.id.nickname);
        nickname.setText(MyApp.getInstance().getChildAccount().getStudentName());
        TextView classname = (TextView) view.findViewById(R.id.classname);
        classname.setText(MyApp.getInstance().getChildAccount().getClassName());
        btn_shijia = (TextView) view.findViewById(R.id.btn_shijia);
        btn_bingjia = (TextView) view.findViewById(R.id.btn_bingjia);
        btn_shijia.setOnClickListener(this);
        btn_bingjia.setOnClickListener(this);
        starttime = (TextView) view.findViewById(R.id.starttime);
        starttime.setOnClickListener(this);
        endtime = (TextView) view.findViewById(R.id.endtime);
        endtime.setOnClickListener(this);
        // initPicker must run before getData, because it writes today's date into both labels;
        // getData then overwrites them with the edited request's dates.
        initPicker();
        getData();
    }

    public void getData() {
        // Arguments are only supplied when editing, and they are read as a LeaveInfo stored under
        // "leaveInfo"; without arguments the new-request defaults stay.
        if (getArguments() != null) {
            leaveInfo = (LeaveInfo) getArguments().getSerializable("leaveInfo");
            leaveId = leaveInfo.getLeaveId();
            type = leaveInfo.getType();
            // Any type other than "0" gets the second button's selected style, the same as the
            // btn_bingjia branch in onClick.
            if (type.equals("0")) {
                btn_shijia.setBackgroundResource(R.drawable.btn_greenz_left);
                btn_shijia.setTextColor(getResources().getColor(R.color.white));
                btn_bingjia.setBackgroundResource(R.drawable.btn_greenz_right_side);
                btn_bingjia.setTextColor(getResources().getColor(R.color.text_green));
            } else {
                btn_shijia.setBackgroundResource(R.drawable.btn_greenz_left_side);
                btn_shijia.setTextColor(getResources().getColor(R.color.text_green));
                btn_bingjia.setBackgroundResource(R.drawable.btn_greenz_right);
                btn_bingjia.setTextColor(getResources().getColor(R.color.white));
            }
            add_reason.setText(leaveInfo.getReason());
            starttime.setText(leaveInfo.getTimeFrom());
            endtime.setText(leaveInfo.getTimeTo());
        }
    }

    @Override
    public int layoutId() {
        return R.layout.addleave_layout;
    }

    @Override
    public BarItem getLeft() {
        BarItem left = new BarItem();
        left.drawable = R.drawable.back;
        left.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
        return left;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem title = new BarItem();
        title.title = "請假";
        return title;
    }

    @Override
    public BarItem getRight() {
        BarItem title = new BarItem();
        title.title = "發送";
        title.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked view's window token to close the soft keyboard before the
                // request is sent.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                saveData();
            }
        };
        return title;

    }

    @Override
    public void onClick(View view) {
        // Both type cases update the type field and swap the two buttons' background and text
        // colours, so exactly one button looks selected.
        switch (view.getId()) {
            case R.id.btn_shijia:
                type = "0";
                btn_shijia.setBackgroundResource(R.drawable.btn_greenz_left);
                btn_shijia.setTextColor(getResources().getColor(R.color.white));
                btn_bingjia.setBackgroundResource(R.drawable.btn_greenz_right_side);
                btn_bingjia.setTextColor(getResources().getColor(R.color.text_green));
                break;
            case R.id.btn_bingjia:
                type = "1";
                btn_shijia.setBackgroundResource(R.drawable.btn_greenz_left_side);
                btn_shijia.setTextColor(getResources().getColor(R.color.text_green));
                btn_bingjia.setBackgroundResource(R.drawable.btn_greenz_right);
                btn_bingjia.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.starttime:
                // 日期格式为yyyy-MM-dd
                timePicker1.show(starttime.getText().toString());
                break;
            case R.id.endtime:
                timePicker2.show(endtime.getText().toString());
                break;
        }
    }

    private void initPicker() {
        // The yyyy-MM-dd pattern matches the one compare_date parses, so the labels written here
        // and by the pickers can be compared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        timeFrom = sdf.format(new Date());
        timeTo = sdf.format(new Date());
        startTime = sdf.format(new Date());
        starttime.setText(timeFrom);
        endtime.setText(timeTo);
        // 初始化
        timePicker1 = new CustomDatePicker(getActivity(), "请选择时间", new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                starttime.setText(time);
            }
        }, startTime, "2077-12-31");
        timePicker1.showSpecificTime(false); // 不显示时和分
        timePicker1.setIsLoop(false);
        // 初始化
        timePicker2 = new CustomDatePicker(getActivity(), "请选择时间", new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                endtime.setText(time);
            }
        }, startTime, "2077-12-31");
        timePicker2.showSpecificTime(false); // 不显示时和分
        timePicker2.setIsLoop(false);
    }

    public void saveData() {
        String timeFrom = starttime.getText().toString().trim();
        String timeTo = endtime.getText().toString().trim();
        String reason = add_reason.getEditableText().toString().trim();
        // compare_date returns false both when the start is after the end and when a label cannot
        // be parsed, so either case shows the timebijiao message.
        if (!compare_date(timeFrom, timeTo)) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.timebijiao));
        } else if (TextUtils.isEmpty(reason)) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.leave_reason));
        } else {
            // the reason is free text and must not break the query string
            String encodedReason = reason;
            // If encoding throws, the raw reason is sent unchanged.
            try {
                encodedReason = URLEncoder.encode(reason, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The values fill the template in this order: leaveId, parent id, student id, type,
            // encoded reason, start date, end date. The dates go in unencoded as yyyy-MM-dd.
            String url = String.format(ApiUtil.saveOrUpdateLeaveInfo, leaveId, MyApp.getInstance().getAccount().getParentsId(), MyApp.getInstance().getChildAccount().getStudentId(), type, encodedReason, timeFrom, timeTo);
            OkHttpUtils.getInstance()
                    .get()
                    .url(url)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            super.onSuccess(jsonObject);
                            // The reply can arrive after the fragment has left its activity;
                            // returning here keeps the calls below from running on a null
                            // activity.
                            if (getActivity() == null) return;
                            try {
                                JSONObject errorObject = jsonObject.getJSONObject("error");
                                // errorID 0 means the save succeeded. LeaveEvent is posted before
                                // finish() so that EventBus subscribers hear of the change.
                                if (errorObject.getInt("errorID") == 0) {
                                    Logger.w("success==========" + jsonObject);
                                    ToastUtil.showMessage(getActivity(), "申請成功！");
                                    EventBus.getDefault().post(new LeaveEvent());
                                    getActivity().finish();
                                } else {
                                    // For any other errorID, the server's own errorMessage is
                                    // shown and the form stays open so it can be corrected.
                                    ToastUtil.showMessage(getActivity(), errorObject.getString("errorMessage"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        @Override
                        public void onFailure(Throwable e) {
                            super.onFailure(e);
                            // Errors here, such as the fragment having left its activity, are
                            // caught and dropped so the failure callback never throws.
                            try {
                                dismissLoadImg();
                                ToastUtil.showMessage(getActivity(), R.string.server_err);
                            } catch (Exception ex) {

                            }
                        }
                    });
        }
    }

    /**
     * Returns true when DATE1 is on or before DATE2. For example, a start on the 5th and an end on
     * the 4th of the same month gives a larger dt1, so the result stays false. Equal dates and an
     * earlier start both set true, and a parse failure leaves the result false.
     */
    public boolean compare_date(String DATE1, String DATE2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        boolean isfalse = false;
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                isfalse = true;
            } else if (dt1.getTime() == dt2.getTime()) {
                isfalse = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isfalse;
    }
}
