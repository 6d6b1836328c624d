/*
 * Edits the parent's profile. initView fills the nickname, address and real name fields, the
 * birthday picker, the sex toggle and the avatar from the cached account in MyApp. Changes to the
 * picker and taps on the sex toggle update birthdayTime and sextex. When the title bar's right
 * item is tapped, saveData sends those two values with the trimmed text fields in a GET request.
 * Tapping the avatar opens an image picker, and the chosen file is shown locally and uploaded at
 * once by saveImg. Each successful reply writes the new values back into the cached ParentModel
 * and posts a RefreshPersonEvent on EventBus.
 */
package com.book.trueway.chinatw.fragment.MyMessage;

import com.book.quarelor.chinatw.ApiUtil;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.book.trueway.chinatw.Event.RefreshPersonEvent;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.ParentModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.activity.ImagesGridActivity;
import com.quarelor.app.uilib.model.ImageItem;
import com.quarelor.app.uilib.tool.AndroidImagePicker;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class personDetailFragment extends BaseAppFragment implements ConfigureTitleBar, View.OnClickListener {

    private SimpleDraweeView person_img;

    private EditText nicknameTV;
    private EditText addressTV;
    private EditText realnameTV;
    private DatePicker birthdayTV;

    /**
     * Used only to read today's date as the picker's default.
     */
    private Calendar cal;
    /**
     * year, month and day seed the birthday picker; month is kept 1-based here, unlike in Calendar
     * and DatePicker.
     */
    private int year;
    private int month;
    private int day;

    private ImageView sex;
    /**
     * Sex code sent on save; the toggle switches it between "m" and "f", and it defaults to "m"
     * when the account has none.
     */
    String sextex = "m";
    /**
     * Birthday sent on save as year-month-day. It stays empty until the account supplies one or
     * the picker is changed.
     */
    String birthdayTime = "";

    @Override
    public void initView(View view) {

        person_img = view.findViewById(R.id.person_img);

        String headImg = MyApp.getInstance().getAccount().getHeadPhotoPath();

        if (TextUtils.isEmpty(headImg)){
            Uri uri = Uri.parse("res:///" + R.drawable.photo_zwt);
            person_img.setImageURI(uri);
        }else {
            String url = ApiUtil.ImgUrl + headImg;
            Uri uri = Uri.parse(url);
            person_img.setImageURI(uri);
        }



        person_img.setOnClickListener(this);

        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to match the 1-based month of the stored
        // birthday.
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);

        nicknameTV = view.findViewById(R.id.nicknameTV);
        addressTV = view.findViewById(R.id.addressTV);
        realnameTV = view.findViewById(R.id.realnameTV);
        birthdayTV = view.findViewById(R.id.birthdayTV);

        sex = view.findViewById(R.id.sex);


        if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getBirthday())){
            try {
                // The stored birthday is split on dashes as year-month-day, e.g. "2000-03-09"
                // gives year 2000, month 3, day 9. If parsing throws, the exception is ignored:
                // values assigned before the failure stay, the rest keep today's date, and
                // birthdayTime is left unchanged.
                String[] data = MyApp.getInstance().getAccount().getBirthday().split("-");
                year = Integer.valueOf(data[0]);
                month = Integer.valueOf(data[1]);
                day = Integer.valueOf(data[2]);
                birthdayTime = MyApp.getInstance().getAccount().getBirthday();
            }catch (Exception e){

            }

        }

        // DatePicker takes a 0-based month, hence month - 1; the listener adds 1 back before
        // formatting.
        birthdayTV.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthdayTime= getTime(year,monthOfYear + 1,dayOfMonth);



            }
        });


        nicknameTV.setText(MyApp.getInstance().getAccount().getNickName());
        addressTV.setText(MyApp.getInstance().getAccount().getAddress());
        realnameTV.setText(MyApp.getInstance().getAccount().getRealName());
        

        // Any stored value other than "m" shows the female icon, while sextex keeps the stored
        // string unchanged until the first tap.
        if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getSex())){
            sextex = MyApp.getInstance().getAccount().getSex();
            sex.setImageResource(sextex.equals("m") ? R.drawable.btn_nan : R.drawable.btn_nv);
        }

        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap sets "f" if the current code is "m" and "m" otherwise, and swaps the
                // icon to match.
                if (sextex.equals("m")){
                    sextex = "f";
                    sex.setImageResource(R.drawable.btn_nv);
                }else {
                    sextex = "m";
                    sex.setImageResource(R.drawable.btn_nan);
                }

            }
        });


    }



    @Override
    public int layoutId() {
        return R.layout.person_detail_layout;
    }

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
        BarItem item = new BarItem();
        item.title = getResources().getString(R.string.person_info);
        return item;
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.title = getResources().getString(R.string.tijiao);
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        };
        return item;
    }





    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getTime(int year, int month, int day) {
        return (year + "-" + (String.format("%02d", month)) + "-" + String.format("%02d", day));
    }



    /**
     * 保存用户信息
     */
    public void saveData() {


        // Final so the response callback can write the same values into the cached account.
        final String nick = nicknameTV.getText().toString().trim();
        final String add = addressTV.getText().toString().trim();
        final String real = realnameTV.getText().toString().trim();

        // The three free-text values are encoded with Uri.encode, while birthdayTime and sextex
        // are appended without encoding.
        String url = ApiUtil.BaseUrl + "ta_updateSelfInfo.do?"+"parentsId="+ MyApp.getInstance().getAccount().getParentsId()
                +"&nickName="+Uri.encode(nick)+"&address="+Uri.encode(add)+"&birthday="+birthdayTime+"&sex="+sextex+"&realName="+Uri.encode(real);

        OkHttpUtils.getInstance().get().url(url).build().execute(new MyJsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // The reply can arrive after the fragment has lost its activity, and in that case
                // it is dropped.
                if (getActivity() == null) return;

                try {
                    JSONObject json = jsonObject.getJSONObject("error");

                    if (json.getInt("errorID")==0){

                        // The cached ParentModel is updated in place with the values that were
                        // sent, then stored back through setAccount.
                        ParentModel parentModel = MyApp.getInstance().getAccount();
                        parentModel.setRealName(real);
                        parentModel.setNickName(nick);
                        parentModel.setSex(sextex);
                        parentModel.setAddress(add);
                        parentModel.setBirthday(birthdayTime);
                        MyApp.getInstance().setAccount(parentModel);

                        ToastUtil.showMessage(getActivity(), getResources().getString(R.string.success_change));

                        // Lets subscribers reload the profile before this screen closes.
                        EventBus.getDefault().post(new RefreshPersonEvent());
                        getActivity().finish();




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
                    // dismissLoadImg is inherited from the base fragment; any exception here,
                    // including one from the toast, is swallowed.
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the avatar view is handled. It opens ImagesGridActivity with the shared
        // AndroidImagePicker set to show a camera entry, and the result comes back under
        // REQ_IMAGE.
        switch (v.getId()){
            case R.id.person_img:
                AndroidImagePicker.getInstance().setSelectMode(0);

                AndroidImagePicker.getInstance().setShouldShowCamera(true);

                Intent intent = new Intent();
                intent.setClass(getActivity(), ImagesGridActivity.class);
               
                startActivityForResult(intent, REQ_IMAGE);
                break;
        }
    }
    /**
     * Request code passed when launching the image picker.
     */
    public static final int REQ_IMAGE = 1433;
    /**
     * Local path of the chosen image; onActivityResult sets it just before calling saveImg, which
     * reads it.
     */
    private String imagePath;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only resultCode is checked. The path comes from the first source that has one: a
        // "photoPath" string extra, the first entry of a serialized "images" list, or the picker
        // singleton's current selection. An empty selection in the last case does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (data!=null && !TextUtils.isEmpty(data.getStringExtra("photoPath"))){
                person_img.setImageURI(Uri.parse(String.format("file://%s", data.getStringExtra("photoPath"))));
                imagePath = data.getStringExtra("photoPath");
                saveImg();
            }else if (data!=null &&data.getSerializableExtra("images")!=null){
                List<String> resultList = (List) data.getSerializableExtra("images");
                person_img.setImageURI(Uri.parse(String.format("file://%s", resultList.get(0))));
                imagePath = resultList.get(0);
                saveImg();
            }else {
                List<ImageItem> resultList = AndroidImagePicker.getInstance().getSelectedImages();
                if (resultList.size()>0){
                    person_img.setImageURI(Uri.parse(String.format("file://%s", resultList.get(0).path)));
                    imagePath = resultList.get(0).path;
                    saveImg();
                }

            }

        }
    }

    /**
     * Uploads the file at imagePath as the multipart part "file", together with parentsId and an
     * empty studentId.
     */
    public void saveImg(){

        long t1 = System.currentTimeMillis();
           // The name sent for the file is the current time in milliseconds plus ".jpg", not the
           // local file name.
           String imageName = String.valueOf(t1)+".jpg";

        Map<String, String> param = new HashMap<String, String>();
        param.put("parentsId", MyApp.getInstance().getAccount().getParentsId());
        param.put("studentId","");

        OkHttpUtils.getInstance().post().url(ApiUtil.UploadUrl)
                .params(param).addFile("file",imageName,new File(imagePath)).build().execute(new MyJsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (getActivity() == null) return;

                try {
                    JSONObject json = jsonObject.getJSONObject("error");

                    // On errorID 0 the server path of the stored image is read from the first
                    // element of "result" and becomes the account's head photo path, which
                    // initView joins to ApiUtil.ImgUrl. A non-zero errorID ends without a message.
                    if (json.getInt("errorID")==0){
                        JSONArray result = jsonObject.getJSONArray("result");
                        String filePath = result.getJSONObject(0).getString("filePath");


                        ParentModel parentModel = MyApp.getInstance().getAccount();
                        parentModel.setHeadPhotoPath(filePath);
                        MyApp.getInstance().setAccount(parentModel);

                        ToastUtil.showMessage(getActivity(), getResources().getString(R.string.success_upload));
                        EventBus.getDefault().post(new RefreshPersonEvent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    // Same handling as in the profile save failure: dismiss, show server_err, and
                    // swallow any exception.
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {
                }
            }
        });
    }

}
