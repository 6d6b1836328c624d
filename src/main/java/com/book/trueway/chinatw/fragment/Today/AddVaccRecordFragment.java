/*
 * Adds a vaccination record. The user picks a vaccine type on a separate list screen, a date on
 * the pickers and up to three photos, then confirms to send them in one multipart request. The
 * chosen type comes back as a ChooseTypeEvent over EventBus, so the fragment registers in initView
 * and unregisters in onDestroy. Photos flow from the image picker's activity result into tabData,
 * and the grid adapter's list is refilled from it so both share positions. A trailing blank entry
 * in tabData serves as the tile that opens the picker. On success a RefreshVaccEvent is posted and
 * the activity closes.
 */
package com.book.trueway.chinatw.fragment.Today;

import com.book.quarelor.chinatw.ApiUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.book.trueway.chinatw.Event.ChooseTypeEvent;
import com.book.trueway.chinatw.Event.RefreshVaccEvent;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.fragment.ItemFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.HistoryInfo;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.util.TimeSizeUtil;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.activity.ImagesGridActivity;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ImageItem;
import com.quarelor.app.uilib.tool.AndroidImagePicker;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.widget.ScollGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVaccRecordFragment extends BaseAppFragment implements ConfigureTitleBar,
        AdapterView.OnItemClickListener,View.OnClickListener{

    private CustomDialog.Builder builder;
    private CustomDialog mDialog;
    /**
     * Request code that lets onActivityResult tell the image picker's result apart from other
     * activity results.
     */
    public static final int REQ_IMAGE = 1433;
    private DatePicker date_picker;
    private TimePicker timePick1;
    private TextView  typeTV;
    private ScollGridView gridView;
    private MaintabAdapter  bAdapter;
    /**
     * Backing list for the photo grid. It ends with the blank entry added in initView, and new
     * photos are inserted at index 0 so that entry stays last; a size of 1 therefore means no
     * photo has been added.
     */
    private List<HistoryInfo.VaccinatePhotoBean> tabData = new ArrayList<>();

    /**
     * Id of the chosen vaccine type, set only in onMessageEvent; while it is empty,
     * saveOrUpdateVaccinate refuses to send.
     */
    private String ymzlId = "";
    private String vaccinateTime = "";
    /**
     * Photos the user may still add: starts at 3, drops by one per added photo and rises by one
     * per deletion; at 0, tapping the blank tile only shows a toast.
     */
    private int selectLimt = 3;

    /**
     * Upload files keyed by file name, cleared and rebuilt on every save.
     */
    private LinkedHashMap<String, File> fileMap = new LinkedHashMap<>();

    @Override
    public void initView(View view) {

        // Must be registered before the type list screen is opened so its ChooseTypeEvent reaches
        // onMessageEvent; onDestroy undoes this.
        EventBus.getDefault().register(this);

        builder = new CustomDialog.Builder(getActivity());
        date_picker = (DatePicker) view.findViewById(R.id.date_picker);
        timePick1 = (TimePicker) view.findViewById(R.id.timePic1);
        timePick1.setIs24HourView(true);
        TimeListener times  = new TimeListener();
        timePick1.setOnTimeChangedListener(times);
        TimeSizeUtil.resizePikcer(date_picker);
        TimeSizeUtil.resizePikcer(timePick1);

        typeTV = (TextView) view.findViewById(R.id.typeTV);

        typeTV.setOnClickListener(this);

        gridView = (ScollGridView)view.findViewById(R.id.listView);
        bAdapter= new MaintabAdapter(getActivity());
        // A bean with no image is the add-photo tile; bindView draws it with the empty-image
        // drawable and no delete button.
        HistoryInfo.VaccinatePhotoBean item = new HistoryInfo.VaccinatePhotoBean();
        tabData.add(item);
        bAdapter.addAll(tabData);
        gridView.setNumColumns(2);
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);
        gridView.setAdapter(bAdapter);

        gridView.setOnItemClickListener(this);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.typeTV:

                Bundle bundle =  new Bundle();
                // The dicType "ymzl" must match the check in onMessageEvent, which ignores events
                // of any other type.
                bundle.putString("dicType","ymzl");
                FragmentUtil.navigateToInNewActivity(getActivity(), ItemFragment.class, bundle);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try{
            HistoryInfo.VaccinatePhotoBean item = (HistoryInfo.VaccinatePhotoBean )parent.getItemAtPosition(position);
            // Only the blank tile opens the picker; tapping a photo that is already added does
            // nothing.
            if (item != null && TextUtils.isEmpty(item.getImage())) {
                // 上传图片
                if (selectLimt == 0) {
                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.zuiduoxuanze));
                } else {
                    AndroidImagePicker.getInstance().setSelectMode(1);
                    AndroidImagePicker.getInstance().setShouldShowCamera(true);
                    // The limit is the remaining quota, so with two photos already added the
                    // picker allows one more.
                    AndroidImagePicker.getInstance().setSelectLimit(selectLimt);
                    Intent imgIntent = new Intent();
                    imgIntent.setClass(getActivity(), ImagesGridActivity.class);
                    getActivity().startActivityForResult(imgIntent, REQ_IMAGE);
                }
            }
        }catch (Exception e){
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.choose_fail));
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three result shapes are tried in order: a single path in photoPath, a list of paths in
        // images, or else the picker singleton's current selection. Each path is inserted at index
        // 0 and costs one from selectLimt.
        if (requestCode == REQ_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("photoPath"))) {
                tabData.add(0, addItem(data.getStringExtra("photoPath")));
                selectLimt--;
            } else if (data != null && data.getSerializableExtra("images") != null) {
                List<String> resultList = (List<String>) data.getSerializableExtra("images");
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
            // Refills the adapter from tabData so both lists keep the same order, which the delete
            // handler in bindView relies on.
            bAdapter.addAll(tabData);

        }
    }


    private HistoryInfo.VaccinatePhotoBean addItem(String path) {
        HistoryInfo.VaccinatePhotoBean bean = new HistoryInfo.VaccinatePhotoBean();
        bean.setImage(path);
        return bean;
    }


    @Override
    public int layoutId() {
        return R.layout.addvacc_layout;
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        };
        return item;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem item = new BarItem();
        item.title = getResources().getString(R.string.xinzengjiezhong);
        return item;
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.title = getResources().getString(R.string.wancheng);
        item.listener = new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // Only the positive button saves; both buttons dismiss through mDialog, which
                // showTwoButtonDialog assigns before the dialog is shown.
                showTwoButtonDialog(getResources().getString(R.string.luanqibazao4), "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrUpdateVaccinate();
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



    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(ChooseTypeEvent event) {
        String idicType = event.getDicType();
        String text = event.getText();
        String idicTypeId = event.getDicTypeId();
        // Events for any other dictionary type posted on the bus leave the screen unchanged.
        if(idicType.equals("ymzl")){
            ymzlId = idicTypeId;
            typeTV.setText(text);
        }
    }



    /**
     * Checks that a type is chosen and that tabData holds more than the blank tile, then posts the
     * parent and student ids, the date and the type as form fields, with every photo attached
     * under vaccinatePhoto. getTime needs API 23 for TimePicker.getHour and getMinute, hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void saveOrUpdateVaccinate(){

        if(TextUtils.isEmpty(ymzlId)){
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.luanqibazao5));
            return;
        }
        if (tabData.size() == 1) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.meiyoushangchuantp));
            return;
        }
        vaccinateTime = getTime();
        long timestamp = System.currentTimeMillis();
        fileMap.clear();
        // Skips the blank tile. The key is the last path segment, so /sdcard/DCIM/a.jpg gives
        // a.jpg; two photos with the same file name from different folders collapse into one
        // entry, the later file replacing the earlier.
        for (int i = 0; i < tabData.size(); i++) {
            if (!TextUtils.isEmpty(tabData.get(i).getImage())) {
                String[] jpg = tabData.get(i).getImage().split("/");
                String key = jpg[jpg.length - 1];
                fileMap.put(key, new File(tabData.get(i).getImage()));
            }
        }
        Map<String, String> param = new HashMap<>();
        // Every save from this screen sends an empty vaccinateId.
        param.put("vaccinateId", "");
        param.put("parentsId", MyApp.getInstance().getAccount().getParentsId());
        param.put("studentId", MyApp.getInstance().getChildAccount().getStudentId());
        param.put("vaccinateTime", vaccinateTime);
        param.put("vaccinateType", ymzlId);
        OkHttpUtils.getInstance().post().url(ApiUtil.saveOrUpdateVaccinateUrl).params(param)
                .files("vaccinatePhoto", fileMap)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        // The response can arrive after the user has left the screen; the check
                        // stops the toast and finish calls from running on a null activity.
                        if (getActivity() == null) return;
                        try {
                            // Only errorID 0 counts as success. In that case listeners are told to
                            // reload through RefreshVaccEvent and the screen closes. Any other
                            // errorID shows the server's errorMessage.
                            if (jsonObject.getJSONObject("error").getInt("errorID") == 0) {
                                ToastUtil.showMessage(getActivity(), getResources().getString(R.string.shangchuansuccess));
                                EventBus.getDefault().post(new RefreshVaccEvent());
                                getActivity().finish();
                            } else {
                                ToastUtil.showMessage(getActivity(), jsonObject.getJSONObject("error").getString("errorMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        // Any exception thrown while dismissing the loader or showing the toast is
                        // swallowed, so a late failure does not crash the app.
                        try {
                           dismissLoadImg();
                            ToastUtil.showMessage(getActivity(), R.string.server_err);
                        } catch (Exception e) {
                        }
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Builds the date as year-month-day. getMonth is zero-based, so a month index of 3 and day 5
     * become "-04-05". The returned string holds the date only.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getTime(){
        int y = date_picker.getYear();
        int m = date_picker.getMonth()+1;
        int d = date_picker.getDayOfMonth();
        int h = timePick1.getHour();
        int minu = timePick1.getMinute();
        String time1 = y+"-"+String.format("%02d",m)+"-"+String.format("%02d",d);
        return time1;
    }


    /**
     * Only prints the new hour and minute to standard output.
     */
    class TimeListener implements TimePicker.OnTimeChangedListener {

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            System.out.println("h:"+hourOfDay+" m:"+minute);
        }

    }

    /**
     * Keeps the built dialog in mDialog so the button listeners can dismiss it.
     */
    private void showTwoButtonDialog(String alertText, String positiveButtonText, String negativeButtonText,
                                     View.OnClickListener onClickListener,  View.OnClickListener onClickListener2) {
        mDialog = builder
                .setMessage(alertText)
                .setPositiveButton(positiveButtonText, onClickListener)
                .setNegativeButton(negativeButtonText, onClickListener2)
                .createTwoButtonDialog();
        mDialog.show();
    }


    /**
     * Grid adapter whose list is replaced wholesale from tabData on every addAll.
     */
    private class MaintabAdapter extends EnhancedAdapter<HistoryInfo.VaccinatePhotoBean> {
        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<HistoryInfo.VaccinatePhotoBean> items) {
            if (dataList != null) {
                dataList.clear();
            }
            dataList.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View view, Context context, final int position) {

            ViewHolder holder = (ViewHolder) view.getTag();

            // 显示图片
            holder.delete_btn.setVisibility(View.GONE);

            if (TextUtils.isEmpty(getItem(position).getImage())) {
                Uri uri = Uri.parse("res:///" + R.drawable.common_img_empty);
                holder.person_img.setImageURI(uri);
            } else {
                String url = getItem(position).getImage();
                if (url.contains("http")) {
                    Uri uri = Uri.parse(ApiUtil.BaseUrl+url);
                    holder.person_img.setImageURI(uri);

                } else {
                    holder.person_img.setImageURI(Uri.parse("file://" + url));
                    holder.delete_btn.setVisibility(View.VISIBLE);
                }

            }

            // Removes the same position from both lists, which holds only because addAll copied
            // tabData in order, and gives one slot back to selectLimt.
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

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {

            // Inflates one tile and caches its views in a ViewHolder tag that bindView reads back.
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_acc, null);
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


}
