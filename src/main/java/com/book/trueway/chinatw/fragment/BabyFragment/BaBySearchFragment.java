/*
 * Lets a parent find one of their children by name or class. getData fetches the parent's children
 * once when the view is built and keeps them in allData. Every edit of the keyword field, and each
 * successful fetch, runs search. search filters allData in memory and hands the matches to the row
 * adapter borrowed from OtherUserFragment, so no request is made while typing.
 */
package com.book.trueway.chinatw.fragment.BabyFragment;

import com.book.quarelor.chinatw.ApiUtil;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.OtherUserFragment;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.ChildModel;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索宝宝：在当前家长的孩子中按姓名或班级查找，结果以切换账号页的行显示
 */
public class BaBySearchFragment extends BaseAppFragment implements ConfigureTitleBar {
    private EditText keywordET;
    private OtherUserFragment.MaintabAdapter bAdapter;
    /**
     * Every child the server returned for the logged-in parent; search reads it and getData
     * replaces its contents.
     */
    private List<ChildModel> allData = new ArrayList<ChildModel>();

    @Override
    public void initView(View view) {
        keywordET = (EditText) view.findViewById(R.id.babysearch_keyword);
        ListView listView = (ListView) view.findViewById(R.id.babysearch_list);
        bAdapter = new OtherUserFragment.MaintabAdapter(getActivity());
        listView.setAdapter(bAdapter);
        // Filtering runs after each change, so typing, deleting and pasting all update the list at
        // once.
        keywordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });
        // Runs after the watcher is in place; its success path filters against whatever keyword is
        // typed by then.
        getData();
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_baby_search;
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
        item.title = getResources().getString(R.string.babysearch_title);
        return item;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    /**
     * 列出关键字（姓名或班级）匹配的孩子；没有关键字时不列出
     */
    public void search() {
        // Matching is a plain, case-sensitive substring test on the trimmed keyword: " Li "
        // becomes "Li" and matches a studentName "Li Wei" or a className containing "Li". A child
        // with a null name or class is tested on the other field only.
        String keyword = keywordET.getText().toString().trim();
        List<ChildModel> result = new ArrayList<ChildModel>();
        // An empty or all-space keyword leaves result empty, so the adapter is handed an empty
        // list rather than every child.
        if (keyword.length() > 0) {
            for (ChildModel child : allData) {
                if ((child.getStudentName() != null && child.getStudentName().contains(keyword))
                        || (child.getClassName() != null && child.getClassName().contains(keyword))) {
                    result.add(child);
                }
            }
        }
        bAdapter.addAll(result);
    }

    public void getData() {
        // The URL takes the parent id from the logged-in account, so the list is the server's
        // answer for that parent.
        String url = String.format(ApiUtil.otheryhUrl,
                MyApp.getInstance().getAccount().getParentsId());
        OkHttpUtils.getInstance().get().url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            JSONObject object = jsonObject.getJSONObject("error");
                            if (object.getInt("errorID") == 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                // Cleared only on errorID 0, so an error response keeps the
                                // children already loaded.
                                allData.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    ChildModel childModel = new ChildModel();
                                    // getString throws JSONException when a key is missing. The
                                    // loop then stops, allData holds the rows read so far, and
                                    // search does not run until the keyword next changes.
                                    childModel.setStudentId(jsonObject1.getString("studentId"));
                                    childModel.setClassId(jsonObject1.getString("classId"));
                                    childModel.setClassName(jsonObject1.getString("className"));
                                    childModel.setSemesterId(jsonObject1.getString("semesterId"));
                                    childModel.setStudentName(jsonObject1.getString("studentName"));
                                    childModel.setStudentPhotoName(jsonObject1.getString("studentPhotoName"));
                                    childModel.setStudentPhotoPath(jsonObject1.getString("studentPhotoPath"));
                                    allData.add(childModel);
                                }
                                // Re-filters with the current keyword, so text typed before the
                                // response arrived is applied to the new data.
                                search();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        // Any exception thrown while showing the toast stays inside this callback;
                        // getActivity() may already be null when a late failure arrives.
                        try {
                            ToastUtil.showMessage(getActivity(), R.string.server_err);
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
