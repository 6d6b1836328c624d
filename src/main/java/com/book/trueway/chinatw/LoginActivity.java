/*
 * Shows the login screen and posts the entered username and password to the login endpoint. On
 * success it fills the shared parent and child account models in MyApp, then opens
 * Maintab1Activity. Saved credentials and a rememberFlag are kept in ShareUtils preferences:
 * LoadUserDate copies them into the fields at startup, onCreate starts an automatic login when
 * both are stored, and a successful login rewrites or clears them according to the checkbox. A
 * stored "language" value picks the resource locale and the banner image. Outcomes are reported
 * through state(), which updates the login button and then navigates or shows a toast after one
 * second.
 */
package com.book.trueway.chinatw;

import com.book.quarelor.chinatw.ApiUtil;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.book.trueway.chinatw.model.ChildModel;
import com.book.trueway.chinatw.model.ParentModel;
import com.book.trueway.chinatw.tools.Logger;
import com.book.trueway.chinatw.tools.UpdateApk;
import com.book.trueway.chinatw.util.ShareUtils;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import customview.ATLoginButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ATLoginButton mATLoginButton3;
    EditText usernameET;
    EditText passwordET;
    CheckBox check_savepwd;
    ImageView image_wenan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the locale chosen from the
        // stored language.
        initI18();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_layout);
        //申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                //读写sd卡
            }
        }
        // These values are read only to decide on automatic login below; the text fields
        // themselves are filled by LoadUserDate inside initview.
        String username = ShareUtils.getString(LoginActivity.this, "username", "");
        String password = ShareUtils.getString(LoginActivity.this, "password", "");

        initChangeView();
        checkApp();
        // initview must run before the automatic login, because login() reads usernameET and
        // passwordET rather than the values read above.
        initview();

        // Automatic login starts when both values are stored. onCreate already runs on the UI
        // thread, so runOnUiThread executes the Runnable at once. Unlike checkInput, this path
        // does not call buttonLoginAction first.
        if(!TextUtils.isEmpty(username)&& !TextUtils.isEmpty(password)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        login();
                    }
                });
        }
    }
    /**
     * Shows wenna2 for the default "zh_cn" language and wenan for any other stored value, matching
     * the locale choice made in initI18.
     */
    public void initChangeView(){
        image_wenan = (ImageView) findViewById(R.id.image_wenan);
        String language = ShareUtils.getString(LoginActivity.this, "language", "zh_cn");
        if(language.equals("zh_cn")){
            image_wenan.setImageResource(R.drawable.wenna2);
        }else{
            image_wenan.setImageResource(R.drawable.wenan);
        }
    }


    /**
     * Binds the views, wires only the login button to onClick, then restores any saved credentials
     * into the fields.
     */
    public void initview() {
        usernameET = (EditText) findViewById(R.id.username);
        passwordET = (EditText) findViewById(R.id.password);
        check_savepwd = (CheckBox) findViewById(R.id.check_savepwd);

        mATLoginButton3 = (ATLoginButton) findViewById(R.id.atb_3);
        mATLoginButton3.setOnClickListener(this);
        LoadUserDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.atb_3:
                checkInput();
                break;
            default:
                break;
        }
    }

    /**
     * Sends both fields, trimmed, as form parameters. The response must carry error.errorID; any
     * non-zero value shows errorMessage through state(false). With errorID 0, result[0] fills the
     * parent account and result[1] fills the child account.
     */
    public void login() {
        final String userName = usernameET.getText().toString().trim();
        String passWord = passwordET.getText().toString().trim();
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", userName);
        params.put("password", passWord);
        OkHttpUtils.getInstance().post().url(ApiUtil.LoginUrl).params(params).build().execute(new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    Logger.w("login============success==="+jsonObject);
                    // A missing error object or field throws here, lands in the catch below and is
                    // reported as server_err.
                    JSONObject errorjObject = jsonObject.getJSONObject("error");
                    int errorID = errorjObject.getInt("errorID");
                    String errorMessage = errorjObject.getString("errorMessage");
                    if (errorID != 0) {
                        state(false,errorMessage);
                        return;
                    }
                    JSONArray result = jsonObject.getJSONArray("result");
                    // With an empty result array no branch runs, so state() is never called and
                    // the button never receives a result.
                    if (result.length() > 0) {
                        JSONObject parent_jsonobject = result.getJSONObject(0);
                        // The MyApp account object is updated in place and then set back.
                        ParentModel parentModel = MyApp.getInstance().getAccount();
                        parentModel.setParentsId(parent_jsonobject.getString("parentsId"));
                        parentModel.setAddress(parent_jsonobject.getString("address"));
                        parentModel.setAppellation(parent_jsonobject.getString("appellation"));
                        parentModel.setBirthday(parent_jsonobject.getString("birthday"));
                        parentModel.setCompany(parent_jsonobject.getString("company"));
                        parentModel.setEducation(parent_jsonobject.getString("education"));
                        parentModel.setHeadPhotoName(parent_jsonobject.getString("headPhotoName"));
                        parentModel.setHeadPhotoPath(parent_jsonobject.getString("headPhotoPath"));
                        parentModel.setJob(parent_jsonobject.getString("job"));
                        parentModel.setMobilePhone(parent_jsonobject.getString("mobilePhone"));
                        parentModel.setNickName(parent_jsonobject.getString("nickName"));
                        parentModel.setRealName(parent_jsonobject.getString("realName"));
                        parentModel.setRemark(parent_jsonobject.getString("remark"));
                        parentModel.setSex(parent_jsonobject.getString("sex"));
                        parentModel.setUserName(parent_jsonobject.getString("userName"));
                        MyApp.getInstance().setAccount(parentModel);
                        //存储
                        if(check_savepwd.isChecked()) {
                            ShareUtils.setString(LoginActivity.this, "username", usernameET.getText().toString().trim());
                            ShareUtils.setString(LoginActivity.this, "password", passwordET.getText().toString().trim());
                            ShareUtils.remove(LoginActivity.this,"rememberFlag");
                            ShareUtils.setBoolean(LoginActivity.this,"rememberFlag",true);
                        }else{
                            ShareUtils.remove(LoginActivity.this,"username");
                            ShareUtils.remove(LoginActivity.this,"password");
                            ShareUtils.remove(LoginActivity.this,"rememberFlag");
                            ShareUtils.setBoolean(LoginActivity.this,"rememberFlag",false);
                        }


                        // Index 1 is read without a length check. A one-element result throws
                        // here, after the parent account and preferences have already been
                        // written, and is reported as server_err.
                        JSONObject student_jsonobject = result.getJSONObject(1);
                        // An empty child object leaves the child account unchanged, but the login
                        // still counts as a success.
                        if (student_jsonobject.length() > 0) {
                            ChildModel childModel = MyApp.getInstance().getChildAccount();
                            childModel.setStudentId(student_jsonobject.getString("studentId"));
                            childModel.setClassId(student_jsonobject.getString("classId"));
                            childModel.setClassName(student_jsonobject.getString("className"));
                            childModel.setSemesterId(student_jsonobject.getString("semesterId"));
                            childModel.setStudentName(student_jsonobject.getString("studentName"));
                            childModel.setStudentPhotoName(student_jsonobject.getString("studentPhotoName"));
                            childModel.setStudentPhotoPath(student_jsonobject.getString("studentPhotoPath"));
                            MyApp.getInstance().setChildAccount(childModel);
                        }
                        state(true,"");
                }
            }catch(Exception e){
                Logger.w("login============error==="+e);
                state(false, getResources().getString(R.string.server_err)
                         );
            }

        }

        @Override
        public void onFailure(Throwable throwable) {
            super.onFailure(throwable);
            try {
                mATLoginButton3.buttonLoaginResultAciton(false, null);
                ToastUtil.showMessage(LoginActivity.this, R.string.server_err);
                state(false, getResources().getString(R.string.server_err));
            }
            catch(Exception e){

            }
        }

    });

}
    /**
     * 检查用户名密码
     */
    private void checkInput() {
        // The username is checked after trimming but the password is not. A password of only
        // spaces therefore passes this check, and login() then sends it as an empty string.
        if (TextUtils.isEmpty(usernameET.getText().toString().trim())) {
            ToastUtil.showMessage(this, R.string.username_empty_tip);
        } else if (TextUtils.isEmpty(passwordET.getText().toString())) {
            ToastUtil.showMessage(this, R.string.password_empty_tip);
        } else {
            // Puts the button into its loading state before the request; state() sets the final
            // result later.
            mATLoginButton3.buttonLoginAction();
            login();
        }
    }

    /*
    *
    * 读取用户保存在SharedPreferences中的登录信息
    *
    */

    private void LoadUserDate() {

        // Runs only when rememberFlag is true. If either stored value is non-empty both are
        // copied; for example, a stored username with an empty password still fills the username
        // and ticks the box.
        if (ShareUtils.getBoolean(this, "rememberFlag")) {
            String username = ShareUtils.getString(this, "username", "");
            String userpassword = ShareUtils.getString(this, "password", "");
            //SharedPreferences中的Username或Userpassword有一个不为空，就读出来并赋值给EditText控件
            if (!"".equals(username) || !"".equals(userpassword)) {
                usernameET.setText(username);
                passwordET.setText(userpassword);
                check_savepwd.setChecked(true);
            }
        }
    }

    /**
     * @param loaginStatus  isLoaginSuccess  登录成功或失败
     */
    public void state(final boolean loaginStatus, final String notice) {
        // The result is applied on the UI thread 1000 ms later, via the button's handler. On
        // success Maintab1Activity starts and this activity finishes, so back does not return to
        // login. On failure notice is shown as a toast.
        mATLoginButton3.postDelayed(new Runnable() {

            @Override
            public void run() {
                mATLoginButton3.buttonLoaginResultAciton(loaginStatus, null);

                if (loaginStatus) {
                    Intent intent = new Intent(LoginActivity.this, Maintab1Activity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), notice, Toast.LENGTH_SHORT).show();
                }
            }
        }, 1000);
    }


    private void checkApp() {

        String url = ApiUtil.UpdateAPK;
        // Hands the update endpoint to UpdateApk, which runs its own check.
        UpdateApk _upApk = new UpdateApk(this, url);
        _upApk.xmlCheckAPP();
    }

    private void initI18() {

        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Defaults to "zh_cn", which maps to Locale.CHINESE; any other value maps to
        // Locale.TAIWAN. updateConfiguration changes the app resources' locale, so strings loaded
        // afterwards use it.
        if (ShareUtils.getString(this, "language", "zh_cn").equals("zh_cn")) {
            config.locale = Locale.CHINESE;
        } else {
            config.locale = Locale.TAIWAN;
        }

        resources.updateConfiguration(config, dm);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first entry is checked because a single permission was requested.
                // Granting it initialises Logger; denying it shows a fixed message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.init();
                } else {
                    ToastUtil.showMessage(this, "权限申请失败");
                }
                break;
            default:
                break;
        }
    }
}
