/*
 * Shows the detail of one teacher notice. initView reads title and type from the fragment
 * arguments, puts the title on a button, then calls getData, which fetches the notice through
 * OkHttpUtils with the type substituted into a URL template. On success the response's content
 * string is shown in contentTV. On failure the loading image is dismissed and a server-error toast
 * is shown. The title bar has a back arrow that finishes the activity and a title from string
 * resources.
 */
package com.book.trueway.chinatw.fragment.Teacher;

import com.book.quarelor.chinatw.ApiUtil;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachWarnDetailFragment extends BaseAppFragment implements ConfigureTitleBar {
    private TextView contentTV;
    /**
     * Keeps its initial value when the fragment has no arguments; getData is called with it either
     * way.
     */
    String type="";
    @Override
    public void initView(View view) {
        contentTV = (TextView) view.findViewById(R.id.contentTV);
        Button titleTV = (Button) view.findViewById(R.id.title);
        // Without an arguments bundle the button keeps the text from its layout.
        if (getArguments() != null){
            String title = getArguments().getString("title");
            type = getArguments().getString("type");

            titleTV.setText(title);
        }
        getData(type);
    }

    @Override
    public int layoutId() {
        return R.layout.teacher_warn_detail;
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
        item.title =getResources().getString(R.string.xiangqing);
        return item;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    public void getData(String type) {
        String url=ApiUtil.getBaseInfoByTypeUrl;
        // String.format fills the first %s in the template with type; a null type becomes the text
        // null in the URL.
        String user_url= String.format(url,type);
        OkHttpUtils//
                .getInstance()//
                .get()//
                .url(user_url)//
                .build()//
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            JSONObject data = response;
                            // getString throws JSONException when a key is missing, and this
                            // happens before setText, so a response without title leaves contentTV
                            // unchanged even if content is present.
                            String title= data.getString("title");
                            String content= data.getString("content");
                            contentTV.setText(content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        try {
                            // Anything thrown here, for example by getActivity() returning null
                            // after the fragment has detached, is caught and dropped.
                            dismissLoadImg();
                            ToastUtil.showMessage(getActivity(), R.string.server_err);
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
