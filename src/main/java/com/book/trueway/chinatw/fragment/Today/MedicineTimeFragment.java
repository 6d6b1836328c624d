/*
 * Collects when the first dose is taken (at home or at school, and at what clock time) and the
 * hours between doses. It sends these with the current child's id to the server and closes once
 * the server's schedule has been posted back as a MedicineTimeEvent. Nothing is sent until the
 * interval parses to a positive whole number.
 */
package com.book.trueway.chinatw.fragment.Today;

import com.book.quarelor.chinatw.ApiUtil;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.book.trueway.chinatw.Event.MedicineTimeEvent;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.util.ShareUtils;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药时间：首次是否在家服用、首次时间、间隔小时，由服务器算出各次时间后交回添加药物页面
 */
public class MedicineTimeFragment extends BaseAppFragment implements ConfigureTitleBar {
    private RadioButton homeYes;
    private TimePicker timePicker;
    private EditText intervalET;

    @Override
    public void initView(View view) {
        homeYes = (RadioButton) view.findViewById(R.id.medtime_home_yes);
        timePicker = (TimePicker) view.findViewById(R.id.medtime_picker);
        // 24-hour mode keeps getCurrentHour in 0–23, matching the HH:mm text sent to the server.
        timePicker.setIs24HourView(true);
        intervalET = (EditText) view.findViewById(R.id.medtime_interval);
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_medicine_time;
    }

    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.back;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
        return barItem;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem barItem = new BarItem();
        barItem.title = getResources().getString(R.string.medtime_title);
        return barItem;
    }

    @Override
    public BarItem getRight() {
        BarItem barItem = new BarItem();
        barItem.title = getResources().getString(R.string.medtime_sure);
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcTime();
            }
        };
        return barItem;
    }

    /**
     * 计算用药时间
     */
    public void calcTime() {
        // A blank, non-numeric or out-of-int-range entry throws NumberFormatException and leaves
        // hours at 0. So "abc", "" and "0" all end at the toast below, while "8" goes on with 8.
        String intervalTime = intervalET.getText().toString().trim();
        int hours = 0;
        try {
            hours = Integer.parseInt(intervalTime);
        } catch (NumberFormatException e) {
        }
        if (hours <= 0) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.medtime_interval_empty));
            return;
        }
        final boolean atHome = homeYes.isChecked();
        // Zero-padded to HH:mm, so 7 h 5 min becomes "07:05"; this text goes both into the URL and
        // into the label posted back.
        final String setTakeTime = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        String fontType = "ch_tw";
        // zh_cn is sent when the saved language is zh_cn or when no language was ever saved (the
        // default); any other saved value sends ch_tw.
        if (ShareUtils.getString(getActivity(), "language", "zh_cn").equals("zh_cn")) {
            fontType = "zh_cn";
        }
        // Placeholders in order: home flag ("1" at home, "0" at school), first time, interval
        // hours, student id, font type.
        String url = String.format(ApiUtil.calcMedicineTimeUrl, atHome ? "1" : "0", setTakeTime, String.valueOf(hours),
                MyApp.getInstance().getChildAccount().getStudentId(), fontType);
        OkHttpUtils.getInstance().get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // The response can arrive after this screen has gone; without an activity there
                // are no resources to format the label and nothing to finish.
                if (getActivity() == null) return;
                try {
                    JSONObject json = jsonObject.getJSONObject("error");
                    if (json.getInt("errorID") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        String time = String.format(getResources().getString(
                                atHome ? R.string.medtime_first_home : R.string.medtime_first_school), setTakeTime);
                        // The label is the chosen first-dose resource with the HH:mm text filled
                        // in. The server's result array is passed on unchanged, and the screen
                        // closes only after posting.
                        EventBus.getDefault().post(new MedicineTimeEvent(time, jsonArray));
                        getActivity().finish();
                    } else {
                        // On a non-zero errorID the server's own message is shown and the screen
                        // stays open for another try.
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
}
