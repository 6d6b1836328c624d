/*
 * Runs a form for a child's daily health report: eight symptom tabs that toggle on and off, a
 * free-text note, a medicine switch and a list of medicine rows the parent has added. When the
 * view is set up, getData loads the current record from the server, restores the tabs, note,
 * medicine switch and signature, and calls getMedicineData to build the medicine rows when the
 * result array holds more than one element. The title bar's send item calls check, which either
 * opens AutographFragment to collect a signature or, once a signature is on record, confirms and
 * calls saveData. Two EventBus events, SignEvent and AddMedicineEvent, clear the medicine rows and
 * reload them. The registration in initView is paired with the unregistration in onDestroy.
 */
package com.book.trueway.chinatw.fragment.Today;

import com.book.quarelor.chinatw.ApiUtil;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.trueway.chinatw.Event.AddMedicineEvent;
import com.book.trueway.chinatw.Event.SignEvent;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.tools.Logger;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the symptom tabs, the medicine switch and the add
 * button, and onClick tells them apart by view id.
 */
public class BaBysymptomFragment extends BaseAppFragment implements ConfigureTitleBar , View.OnClickListener {
    private SimpleDraweeView person_img;
    private LinearLayout linear_add,addforView;
    private TextView addTV;
    /**
     * Holds the dialog shown last, so the button listeners created in check can dismiss it when
     * they run.
     */
    private CustomDialog mDialog;
    private CustomDialog.Builder builder;
    private ImageView tyao;
    private EditText reasonET;
    /**
     * Mirrors isMedicine as a boolean: true exactly when isMedicine is "1". It is set both by the
     * switch and by getData.
     */
    private boolean tuoyyao;
    /**
     * isMedicine is the string "0" or "1" that is sent to the server and the signature page.
     * symptomId stays empty until getData loads a record, and is then the first argument of the
     * save URL. A non-empty signature makes check take the confirm-and-save path instead of the
     * signing path.
     */
    private String isMedicine = "0" , symptomId = "" , signature ="";
    /**
     * Each field holds its symptom's label string while that tab is selected and "" while it is
     * not. gettab builds the submitted symptom text only from these fields, not from the views.
     */
    public String kesouTV = "" ,fashaoTV = "" ,liubitTV = "",hongbanTV = "",fuxieTV = "",bianmiTV
            = "",outuTV = "",jiemoyanTV = "";
    TextView kesou,fashao,liubiti,hongban,fuxie,bianmi,outu,jiemoyan;
    /**
     * Set to true only by a SignEvent reload, so that getData does not show the already-reported
     * toast again after the user comes back from signing.
     */
    private boolean babyrequest = false;

    @Override
    public void initView(View view) {
        // Registers for the two @Subscribe handlers below. The matching unregister is in
        // onDestroy, so the fragment stops getting events once it is destroyed.
        EventBus.getDefault().register(this);
        // The builder is created here, and showTwoButtonDialog reuses it for every dialog, so it
        // must exist before the send item can be tapped.
        builder = new CustomDialog.Builder(getActivity());
        person_img = (SimpleDraweeView) view.findViewById(R.id.person_img);
        if (TextUtils.isEmpty(MyApp.getInstance().getChildAccount().getStudentPhotoPath())){
            Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
            person_img.setImageURI(uri);
        }else {
            String url = ApiUtil.ImgUrl + MyApp.getInstance().getChildAccount().getStudentPhotoPath();
            Uri uri = Uri.parse(url);
            person_img.setImageURI(uri);
        }
        TextView nickname = (TextView) view.findViewById(R.id.nickname);
        nickname.setText(MyApp.getInstance().getChildAccount().getStudentName());
        TextView classname = (TextView) view.findViewById(R.id.classname);
        classname.setText(MyApp.getInstance().getChildAccount().getClassName());
        linear_add =  (LinearLayout) view.findViewById(R.id.linear_add);
        addTV = (TextView) view.findViewById(R.id.addTV);
        addTV.setOnClickListener(this);
        addforView = (LinearLayout) view.findViewById(R.id.addforView);
        tyao = (ImageView) view.findViewById(R.id.tyao);
        tyao.setOnClickListener(this);
        reasonET = (EditText) view.findViewById(R.id.reasonET);
        // initTab comes last because it ends by calling getData, whose response writes to tyao,
        // linear_add, reasonET and the tab views. All of these must be bound before then.
        initTab(view);
    }

    @Override
    public int layoutId() {
        // The layout resource whose views initView looks up by id.
        return R.layout.baby_symptom_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BarItem getLeft() {
        // The back item closes the whole hosting activity, not just this fragment.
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
        item.title = getResources().getString(R.string.tuoyaozhuangkuang);
        return item;
    }

    @Override
    public BarItem getRight() {
        // The send item runs check, which validates the input before anything reaches the server.
        BarItem item = new BarItem();
        item.title = getResources().getString(R.string.send);
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        };
        return item;
    }

    /**
     * Both buttons run the listeners given by the caller, and each of those listeners dismisses
     * mDialog itself. The dialog is stored in the field before show so those listeners can reach
     * it.
     */
    private void showTwoButtonDialog(String alertText, String positiveButtonText, String negativeButtonText, View.OnClickListener positiveClickListener, View.OnClickListener negativeClickListener) {
        mDialog = builder.setMessage(alertText).setPositiveButton(positiveButtonText, positiveClickListener)
                .setNegativeButton(negativeButtonText, negativeClickListener).createTwoButtonDialog();
        mDialog.show();
    }

    /**
     * Validates and routes a send tap. If no tab is selected and the note is empty, only a toast
     * is shown. If signature is empty, a dialog offers to open AutographFragment with the current
     * input. Otherwise a confirm dialog calls saveData.
     */
    public void check(){
        String symptom = gettab();
        String reason = reasonET.getEditableText().toString().trim();
        // The report goes ahead when either part is filled in. For example, a note with no tabs
        // passes, and so does one tab with an empty note.
        if (TextUtils.isEmpty(symptom)&&TextUtils.isEmpty(reason)){
            ToastUtil.showMessage(getActivity(),getResources().getString(R.string.please_tianxiezhuangkuang));
        }else{
            if (TextUtils.isEmpty(signature)){
                //跳签名
                showTwoButtonDialog(getResources().getString(R.string.please_if_sign), "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转签名
                        String symptom = gettab();
                        String reason = reasonET.getEditableText().toString().trim();
                        Bundle bundle = new Bundle();
                        bundle.putString("symptom", symptom);
                        bundle.putString("other", reason);
                        bundle.putString("isMedicine", isMedicine);
                        // The signing page receives the same symptom text, note and medicine flag
                        // that saveData would send, along with type "0". Once signing is done, a
                        // SignEvent is expected to trigger a reload here.
                        bundle.putString("type","0");
                        FragmentUtil.navigateToInNewActivity(getActivity(), AutographFragment.class, bundle);
                        mDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            }else {
                //确认后提交
                showTwoButtonDialog(getResources().getString(R.string.please_body_zhuangkuang), "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // saveData runs before the dialog is dismissed. Its request is
                        // asynchronous, so the dismiss happens right away and does not wait for
                        // the reply.
                        saveData();
                        mDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each symptom case flips its label field between "" and the label string, then repaints
        // the tab: white text on a filled drawable when selected, coloured text on an outlined
        // "_side" drawable when not. tabContent repaints with the same pairs, so a colour change
        // must be made in both places.
        switch (v.getId()){
            case R.id.kesou:
                if (TextUtils.isEmpty(kesouTV)){
                    kesouTV = getResources().getString(R.string.kesou);
                    kesou.setTextColor(getResources().getColor(R.color.white));
                    kesou.setBackgroundResource(R.drawable.tab_green);
                }else {
                    kesouTV = "";
                    kesou.setTextColor(getResources().getColor(R.color.text_green));
                    kesou.setBackgroundResource(R.drawable.tab_green_side);
                }
                break;
            case R.id.fashao:
                if (TextUtils.isEmpty(fashaoTV)){
                    fashaoTV = getResources().getString(R.string.fashao);
                    fashao.setTextColor(getResources().getColor(R.color.white));
                    fashao.setBackgroundResource(R.drawable.tab_orange);
                }else {
                    fashaoTV = "";
                    fashao.setTextColor(getResources().getColor(R.color.textorange));
                    fashao.setBackgroundResource(R.drawable.tab_orange_side);
                }
                break;
            case R.id.liubiti:
                if (TextUtils.isEmpty(liubitTV)){
                    liubitTV = getResources().getString(R.string.liubiti);
                    liubiti.setTextColor(getResources().getColor(R.color.white));
                    liubiti.setBackgroundResource(R.drawable.tab_blue);
                }else {
                    liubitTV = "";
                    liubiti.setTextColor(getResources().getColor(R.color.textblue));
                    liubiti.setBackgroundResource(R.drawable.tab_blue_side);
                }
                break;
            case R.id.hongban:
                if (TextUtils.isEmpty(hongbanTV)){
                    hongbanTV = getResources().getString(R.string.hongban);
                    hongban.setTextColor(getResources().getColor(R.color.white));
                    hongban.setBackgroundResource(R.drawable.tab_accent);
                }else {
                    hongbanTV = "";
                    hongban.setTextColor(getResources().getColor(R.color.colorAccent));
                    hongban.setBackgroundResource(R.drawable.tab_accent_side);
                }
                break;
            case R.id.fuxie:
                if (TextUtils.isEmpty(fuxieTV)){
                    fuxieTV = getResources().getString(R.string.fuxie);
                    fuxie.setTextColor(getResources().getColor(R.color.white));
                    fuxie.setBackgroundResource(R.drawable.tab_blue);
                }else {
                    fuxieTV = "";
                    fuxie.setTextColor(getResources().getColor(R.color.textblue));
                    fuxie.setBackgroundResource(R.drawable.tab_blue_side);
                }
                break;
            case R.id.bianmi:
                if (TextUtils.isEmpty(bianmiTV)){
                    bianmiTV = getResources().getString(R.string.bianmi);
                    bianmi.setTextColor(getResources().getColor(R.color.white));
                    bianmi.setBackgroundResource(R.drawable.tab_actionbar);
                }else {
                    bianmiTV = "";
                    bianmi.setTextColor(getResources().getColor(R.color.title_bg));
                    bianmi.setBackgroundResource(R.drawable.tab_actionbar_side);
                }
                break;
            case R.id.outu:
                if (TextUtils.isEmpty(outuTV)){
                    outuTV = getResources().getString(R.string.outu);
                    outu.setTextColor(getResources().getColor(R.color.white));
                    outu.setBackgroundResource(R.drawable.tab_green);
                }else {
                    outuTV = "";
                    outu.setTextColor(getResources().getColor(R.color.textgreen));
                    outu.setBackgroundResource(R.drawable.tab_green_side);
                }
                break;
            case R.id.jiemoyan:
                if (TextUtils.isEmpty(jiemoyanTV)){
                    jiemoyanTV = getResources().getString(R.string.jiemoyan);
                    jiemoyan.setTextColor(getResources().getColor(R.color.white));
                    jiemoyan.setBackgroundResource(R.drawable.tab_orange);
                }else {
                    jiemoyanTV = "";
                    jiemoyan.setTextColor(getResources().getColor(R.color.textorange));
                    jiemoyan.setBackgroundResource(R.drawable.tab_orange_side);
                }
                break;
            case R.id.tyao:
                // The switch keeps three things in step: tuoyyao, the "0"/"1" isMedicine string,
                // and whether the medicine section linear_add is visible.
                if (tuoyyao){
                    tuoyyao = false;
                    isMedicine = "0";
                    tyao.setImageResource(R.drawable.today_off);
                    linear_add.setVisibility(View.GONE);
                }else {
                    tuoyyao = true;
                    isMedicine = "1";
                    tyao.setImageResource(R.drawable.today_on);
                    linear_add.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.addTV:
                //跳转添加药物
                String symptom = gettab();
                String reason = reasonET.getEditableText().toString().trim();
                Bundle bundle = new Bundle();
                bundle.putString("symptom", symptom);
                bundle.putString("other", reason);
                FragmentUtil.navigateToInNewActivity(getActivity(), AddMedicineFragment.class , bundle);
                break;
        }
    }

    /**
     * 获取数据
     */
    public void getData(){
        // The student id is formatted into PhysicalConditionUrl. The reply is expected to hold
        // error.errorID and a result array, where element 0 carries id, other, isMedicine, symptom
        // and signature.
        String url = String.format(ApiUtil.PhysicalConditionUrl,MyApp.getInstance().getChildAccount().getStudentId());
        OkHttpUtils.getInstance().get().url(url).build().execute(new MyJsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // A reply that arrives after the fragment has left its activity is ignored, since
                // the code below needs getActivity and getResources.
                if (getActivity() == null) return;
                try {
                    JSONObject error = jsonObject.getJSONObject("error");
                    int errorID = error.getInt("errorID");
                    if (errorID == 0) {
                        Logger.w("success===========PhysicalConditionUrl=" + jsonObject);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // The already-reported toast appears whenever a record exists, except on
                        // reloads started by SignEvent, which set babyrequest first.
                        if (jsonArray.length()>0&&!babyrequest) {
                            ToastUtil.showMessage(getActivity(),getResources().getString(R.string.jinriyituoyao));
                        }
                        // With an empty result array, this getJSONObject(0) throws a
                        // JSONException, which the catch below logs, so the form keeps its blank
                        // defaults. A missing key in the record also ends the parsing at that
                        // point, and any fields after it stay unchanged.
                        JSONObject j = jsonArray.getJSONObject(0);
                        symptomId = j.getString("id");
                        reasonET.setText(j.getString("other"));
                        isMedicine = j.getString("isMedicine");
                        // tabContent both sets the label fields and repaints the tabs, so the
                        // loaded symptoms are also what gettab returns for the next save.
                        tabContent(j.getString("symptom"));
                        signature = j.getString("signature");
                        if (isMedicine.equals("1")){
                            tuoyyao = true;
                        }else {
                            tuoyyao = false;
                        }
                        if (tuoyyao){
                            tyao.setImageResource(R.drawable.today_on);
                            linear_add.setVisibility(View.VISIBLE);
                        }else {
                            tyao.setImageResource(R.drawable.today_off);
                            linear_add.setVisibility(View.GONE);
                        }
                        // Medicine rows are fetched only when the result array has more than one
                        // element. With exactly one element, the list stays empty.
                        if (jsonArray.length()>1){
                            getMedicineData();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    // The whole failure path sits inside a try block, so any exception raised
                    // here, for example while the fragment is detached, is dropped.
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * 获取药物数据
     */
    public void getMedicineData(){
        // Element 0 of the result is read as a flat object whose keys are medicine ids and whose
        // values are the texts shown in the rows. Each key becomes one inflated item_body row
        // appended to addforView.
        String url = String.format(ApiUtil.getTodayMedicineDetailUrl,MyApp.getInstance().getChildAccount().getStudentId());
        OkHttpUtils.getInstance().get().url(url).build().execute(new MyJsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (getActivity() == null) return;
                try {
                    JSONObject error = jsonObject.getJSONObject("error");
                    int errorID = error.getInt("errorID");
                    if (errorID == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // An empty result array makes this throw, and the catch below only logs
                        // it, so no rows are built.
                        JSONObject j = jsonArray.getJSONObject(0);

                        Iterator it = j.keys();
                        LayoutInflater inflater = getActivity().getLayoutInflater();

                        while(it.hasNext()){// 遍历所有key
                            // Inflating with a null parent means the row's own root layout
                            // parameters are not applied until addView gives it default ones.
                            final View view = inflater.inflate(R.layout.item_body,null);
                            // key, value and view are final because the delete and open listeners
                            // capture them for this row.
                            final String key = (String) it.next();
                            final String value = j.getString(key);
                            TextView text = (TextView) view.findViewById(R.id.text);
                            ImageView deleteimg = (ImageView) view.findViewById(R.id.delete_btn);
                            LinearLayout medicine_linear = (LinearLayout) view.findViewById(R.id.medicine_linear);
                            deleteimg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The delete request removes this exact row view only if the
                                    // server replies with errorID 0. The toast with the row's text
                                    // is shown straight away, before the server answers.
                                    deleteMedi(key,view);
                                    ToastUtil.showMessage(getActivity(),value);
                                }
                            });
                            medicine_linear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // Tapping a row opens the add-medicine page with its id under
                                    // "yaowuId", instead of the symptom and note that addTV
                                    // passes.
                                    bundle.putString("yaowuId",key);
                                    FragmentUtil.navigateToInNewActivity(getActivity(), AddMedicineFragment.class , bundle);
                                }
                            });
                            text.setText(value);
                            // Rows are only ever appended here. Both event handlers clear
                            // addforView before calling this method, so a reload does not
                            // duplicate rows.
                            addforView.addView(view);
                        }
                    }else {
                        // A non-zero errorID shows the server's errorMessage and builds no rows.
                        ToastUtil.showMessage(getActivity(),error.getString("errorMessage"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Sends the student id and the medicine id to deleteMedicineDetailUrl. When the server reports
     * an error, the row stays in the list and the message is toasted.
     */
    public void deleteMedi(String id,final View view){
        String url = String.format(ApiUtil.deleteMedicineDetailUrl,MyApp.getInstance().getChildAccount().getStudentId(),id);
        OkHttpUtils.getInstance().get().url(url).build().execute(new MyJsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (getActivity() == null) return;
                try {
                    JSONObject error = jsonObject.getJSONObject("error");
                    int errorID = error.getInt("errorID");
                    if (errorID == 0) {
                        addforView.removeView(view);
                    }else {
                        ToastUtil.showMessage(getActivity(),error.getString("errorMessage"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * 提交
     */
    public void saveData(){
        // The text is rebuilt from the label fields and the note at send time, in the same way
        // that check reads them.
        String symptom = gettab();
        String reason = reasonET.getEditableText().toString().trim();
        // 用户输入需编码后再拼入查询串
        String url = String.format(ApiUtil.saveOrUpdatePhysicalConditon,symptomId,MyApp.getInstance().getChildAccount().getStudentId(),MyApp.getInstance().getAccount().getParentsId(),Uri.encode(symptom),Uri.encode(reason),isMedicine);
        OkHttpUtils.getInstance().get().url(url).build().execute(new MyJsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (getActivity() == null) return;
                try {
                    JSONObject error = jsonObject.getJSONObject("error");
                    int errorID = error.getInt("errorID");
                    if (errorID == 0) {
                        // On success, the hosting activity is closed after the toast. On a server
                        // error, the page stays open so the user can send again.
                        ToastUtil.showMessage(getActivity(),getResources().getString(R.string.tijiao_success));
                        getActivity().finish();
                    }else {
                        ToastUtil.showMessage(getActivity(),error.getString("errorMessage"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Binds the eight tabs to this fragment's onClick and then starts the first load. getData must
     * come after the bindings because tabContent repaints these views when the reply arrives.
     */
    public void initTab(View view){
        kesou = (TextView) view.findViewById(R.id.kesou);
        kesou.setOnClickListener(this);
        fashao = (TextView) view.findViewById(R.id.fashao);
        fashao.setOnClickListener(this);
        liubiti = (TextView) view.findViewById(R.id.liubiti);
        liubiti.setOnClickListener(this);
        hongban = (TextView) view.findViewById(R.id.hongban);
        hongban.setOnClickListener(this);
        fuxie = (TextView) view.findViewById(R.id.fuxie);
        fuxie.setOnClickListener(this);
        bianmi = (TextView) view.findViewById(R.id.bianmi);
        bianmi.setOnClickListener(this);
        outu = (TextView) view.findViewById(R.id.outu);
        outu.setOnClickListener(this);
        jiemoyan = (TextView) view.findViewById(R.id.jiemoyan);
        jiemoyan.setOnClickListener(this);
        getData();
    }

    /**
     * 获取选择的症状
     */
    public String gettab(){
        // The selected labels are joined in a fixed order, cough first and conjunctivitis last,
        // each followed by a comma.
        String content = "";
        if (!TextUtils.isEmpty(kesouTV)){
            content = content+kesouTV+",";
        }
        if (!TextUtils.isEmpty(fashaoTV)){
            content = content+fashaoTV+",";
        }
        if (!TextUtils.isEmpty(liubitTV)){
            content = content+liubitTV+",";
        }
        if (!TextUtils.isEmpty(hongbanTV)){
            content = content+hongbanTV+",";
        }
        if (!TextUtils.isEmpty(fuxieTV)){
            content = content+fuxieTV+",";
        }
        if (!TextUtils.isEmpty(bianmiTV)){
            content = content+bianmiTV+",";
        }
        if (!TextUtils.isEmpty(outuTV)){
            content = content+outuTV+",";
        }
        if (!TextUtils.isEmpty(jiemoyanTV)){
            content = content+jiemoyanTV+",";
        }
        // The trailing comma is dropped. For example, with labels A and B selected, content goes
        // from "A,B," to "A,B". With nothing selected, the result is "".
        if (!TextUtils.isEmpty(content)){
            content = content.substring(0,content.length()-1);
        }
        return content;
    }

    /**
     * 加载内容
     */
    public void tabContent(String content){
        // Marks a tab as selected when its label occurs anywhere in content, using a substring
        // match rather than splitting on commas. It only adds selections: a field that is already
        // set stays set even if content lacks its label. Empty or null content changes nothing,
        // and the tabs are not repainted.
        if (!TextUtils.isEmpty(content)){
            try{
                if (content.contains(getResources().getString(R.string.kesou))){
                    kesouTV = getResources().getString(R.string.kesou);
                }
                if (content.contains(getResources().getString(R.string.fashao))){
                    fashaoTV = getResources().getString(R.string.fashao);
                }
                if (content.contains(getResources().getString(R.string.liubiti))){
                    liubitTV = getResources().getString(R.string.liubiti);
                }
                if (content.contains(getResources().getString(R.string.hongban))){
                    hongbanTV = getResources().getString(R.string.hongban);
                }
                if (content.contains(getResources().getString(R.string.fuxie))){
                    fuxieTV = getResources().getString(R.string.fuxie);
                }
                if (content.contains(getResources().getString(R.string.bianmi))){
                    bianmiTV = getResources().getString(R.string.bianmi);
                }
                if (content.contains(getResources().getString(R.string.outu))){
                    outuTV = getResources().getString(R.string.outu);
                }
                if (content.contains(getResources().getString(R.string.jiemoyan))){
                    jiemoyanTV = getResources().getString(R.string.jiemoyan);
                }
                // After the fields are set, every tab is repainted from its field, so the views
                // match the state whether or not a tab changed.
                if (TextUtils.isEmpty(kesouTV)){
                    kesou.setTextColor(getResources().getColor(R.color.text_green));
                    kesou.setBackgroundResource(R.drawable.tab_green_side);
                }else {
                    kesou.setTextColor(getResources().getColor(R.color.white));
                    kesou.setBackgroundResource(R.drawable.tab_green);
                }
                if (TextUtils.isEmpty(fashaoTV)){
                    fashao.setTextColor(getResources().getColor(R.color.textorange));
                    fashao.setBackgroundResource(R.drawable.tab_orange_side);
                }else {
                    fashao.setTextColor(getResources().getColor(R.color.white));
                    fashao.setBackgroundResource(R.drawable.tab_orange);
                }
                if (TextUtils.isEmpty(liubitTV)){
                    liubiti.setTextColor(getResources().getColor(R.color.textblue));
                    liubiti.setBackgroundResource(R.drawable.tab_blue_side);
                }else {
                    liubiti.setTextColor(getResources().getColor(R.color.white));
                    liubiti.setBackgroundResource(R.drawable.tab_blue);
                }
                if (TextUtils.isEmpty(hongbanTV)){
                    hongban.setTextColor(getResources().getColor(R.color.colorAccent));
                    hongban.setBackgroundResource(R.drawable.tab_accent_side);
                }else {
                    hongban.setTextColor(getResources().getColor(R.color.white));
                    hongban.setBackgroundResource(R.drawable.tab_accent);
                }
                if (TextUtils.isEmpty(fuxieTV)){
                    fuxie.setTextColor(getResources().getColor(R.color.textblue));
                    fuxie.setBackgroundResource(R.drawable.tab_blue_side);
                }else {
                    fuxie.setTextColor(getResources().getColor(R.color.white));
                    fuxie.setBackgroundResource(R.drawable.tab_blue);
                }
                if (TextUtils.isEmpty(bianmiTV)){
                    bianmi.setTextColor(getResources().getColor(R.color.title_bg));
                    bianmi.setBackgroundResource(R.drawable.tab_actionbar_side);
                }else {
                    bianmi.setTextColor(getResources().getColor(R.color.white));
                    bianmi.setBackgroundResource(R.drawable.tab_actionbar);
                }
                if (TextUtils.isEmpty(outuTV)){
                    outu.setTextColor(getResources().getColor(R.color.textgreen));
                    outu.setBackgroundResource(R.drawable.tab_green_side);
                }else {
                    outu.setTextColor(getResources().getColor(R.color.white));
                    outu.setBackgroundResource(R.drawable.tab_green);
                }
                if (TextUtils.isEmpty(jiemoyanTV)){
                    jiemoyan.setTextColor(getResources().getColor(R.color.textorange));
                    jiemoyan.setBackgroundResource(R.drawable.tab_orange_side);
                }else {
                    jiemoyan.setTextColor(getResources().getColor(R.color.white));
                    jiemoyan.setBackgroundResource(R.drawable.tab_orange);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Runs on the main thread because it changes views. The medicine rows are cleared first
     * because getData can rebuild them, and babyrequest is set to true before the reload so the
     * already-reported toast is not shown again.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(SignEvent msg) {
        //更新UI
        try {
            addforView.removeAllViews();
            babyrequest = true;
            getData();
        }catch (Exception e){
        }
    }

    /**
     * Only the medicine list is refreshed. The tabs, note and signature are left as they are, and
     * clearing first keeps the rebuilt list free of duplicates.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(AddMedicineEvent msg) {
        //更新UI
        try {
            addforView.removeAllViews();
            getMedicineData();
        }catch (Exception e){
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy stops the subscribers from touching views once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
