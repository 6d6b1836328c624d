/*
 * Lets the signed-in parent change their password. The title bar's right item calls setPassword,
 * which runs validateResult over the three text fields and, when they pass, posts the old and new
 * passwords to the update URL built from the account's parentsId. A modal dialog stays up while
 * the request runs and is dismissed in each callback path. On a zero errorID the stored password
 * is cleared from ShareUtils preferences and the user is sent to LoginActivity; otherwise the
 * server's message is shown.
 */
package com.book.trueway.chinatw.fragment.MyMessage;

import com.book.quarelor.chinatw.ApiUtil;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.book.trueway.chinatw.widgets.CustomDialog;

import com.book.trueway.chinatw.LoginActivity;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.util.ShareUtils;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SetPasFragment extends BaseAppFragment implements ConfigureTitleBar {


    /**
     * Current password, sent as oldPassword without trimming.
     */
    private EditText oldPassText;
    private EditText newPassText;
    /**
     * Confirmation of the new password; validateResult requires it to equal newPassText exactly.
     */
    private EditText passwordText;




    @Override
    public void initView(View view) {
        oldPassText = view.findViewById(R.id.old_pass);
        newPassText = view.findViewById(R.id.new_pass);
        passwordText = view.findViewById(R.id.pass);



    }


    @Override
    public int layoutId() {
        return R.layout.set_password;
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
        item.title = getResources().getString(R.string.please_changepass);
        return item;
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.title = getResources().getString(R.string.tijiao);
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPassword();
            }
        };
        return item;
    }




    /**
     * Returns the message for the first failing check, or null when all pass. A field holding only
     * spaces counts as empty, but new and confirmation are compared untrimmed, so "abc" and "abc "
     * count as different.
     */
    private String validateResult() {
        if (TextUtils.isEmpty(oldPassText.getText()) ||TextUtils.isEmpty(oldPassText.getText().toString().trim())) {
            return getString(R.string.old_pwd_noempty);
        } else if (TextUtils.isEmpty(newPassText.getText()) || TextUtils.isEmpty(newPassText.getText().toString().trim())) {
            return getString(R.string.new_pwd_noempty);
        } else if (TextUtils.isEmpty(passwordText.getText()) || TextUtils.isEmpty(passwordText.getText().toString().trim())) {
            return getString(R.string.twice_pwd_noempty);
        } else if (!newPassText.getText().toString().equals(passwordText.getText().toString())) {
            return getString(R.string.new_pwd_byz);
        }

        return null;
    }

    /**
     * Compares the trimmed old-password entry with the "password" string kept in ShareUtils, which
     * defaults to an empty string when none is stored.
     */
    private boolean checkOldPass(){
        String userpassword = ShareUtils.getString(getActivity(),"password","");

        String oldPass = oldPassText.getText().toString().trim();

        if (oldPass.equals(userpassword)){
            return true;
        }else {
            return  false;
        }
    }


    public void setPassword() {
        String result = validateResult();
        // A non-empty message means a check failed; it is shown and no request is made.
        if (!TextUtils.isEmpty(result)) {
            ToastUtil.showMessage(getActivity(), result);
        } else {

            //验证通过可以提交

            final Dialog dialog = new CustomDialog.Builder(getActivity()).setTitle(R.string.attention).setMessage(getResources().getString(R.string.load_changepass)).setRotate().create();
            dialog.show();

            if (result == null) {

                // The update URL is a format template whose placeholder is filled with the
                // account's parentsId.
                String url = String.format(ApiUtil.updatePasswordUrl, MyApp.getInstance().getAccount().getParentsId());
                Map<String, String> params = new HashMap<String, String>();
                params.put("oldPassword", oldPassText.getText().toString());
                // The confirmation field is sent as the new password; validation has already
                // required it to match newPassText character for character.
                params.put("newPassword", passwordText.getText().toString());
                OkHttpUtils.getInstance().post().url(url).params(params).build().execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            // Dismissed before parsing so the spinner closes even when the body
                            // lacks the expected keys.
                            dialog.dismiss();

                            JSONObject json = jsonObject.getJSONObject("error");
                            // The server reports status in an "error" object, and errorID 0 means
                            // the change was accepted.
                            if (json.getInt("errorID") == 0) {
                                //成功
                                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.success_changepass),
                                        Toast.LENGTH_LONG);
                                toast.show();

                                // The saved password is removed in both branches. The rememberFlag
                                // entry is also removed when it is not set, and is left in place
                                // when it is set.
                                if (!ShareUtils.getBoolean(getActivity(), "rememberFlag")) {
                                    ShareUtils.remove(getActivity(), "password");
                                    ShareUtils.remove(getActivity(), "rememberFlag");
                                } else {
                                    ShareUtils.remove(getActivity(), "password");
                                }

                                // After the change the user has to sign in again with the new
                                // password, so LoginActivity is started and this screen is
                                // finished.
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivity(intent);
                                getActivity().finish();

                            } else {
                                //失败
                                String errorMessage = json.getString("errorMessage");
                                ToastUtil.showMessage(getActivity(), errorMessage);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }


                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        // Any exception from dismissing the dialog or showing the toast is
                        // swallowed, so the failure callback never propagates it.
                        try {
                            dialog.dismiss();
                            ToastUtil.showMessage(getActivity(), R.string.server_err);
                        } catch (Exception e) {
                        }
                    }
                });


            }
        }
    }






}
