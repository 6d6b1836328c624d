/*
 * Screen for switching between the children linked to the logged-in parent. initView builds the
 * adapter, the dialog builder and a search field, then getData fetches the children and shows them
 * in a one-column grid. Tapping a child with a non-empty studentId opens a confirm dialog.
 * Confirming calls chooseStudent, which fetches that student and saves it as the current child
 * through MyApp.setChildAccount, then redraws the grid so the check mark moves. The title bar has
 * a back button, a title and no right-hand item.
 */
package com.book.trueway.chinatw;

import com.book.quarelor.chinatw.ApiUtil;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.trueway.chinatw.fragment.BabyFragment.BaBySearchFragment;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.ChildModel;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.widget.HeaderGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换账号fragment
 */
public class OtherUserFragment extends BaseAppFragment implements ConfigureTitleBar, AdapterView.OnItemClickListener {
    private HeaderGridView gridView;
    /**
     * Shared by getData, which fills it, and chooseStudent, which redraws it after the current
     * child changes.
     */
    private MaintabAdapter bAdapter;
    /**
     * Holds the parsed children before they are copied into the adapter.
     */
    private List<ChildModel> tabData;

    @Override
    public void initView(View view) {
        gridView= (HeaderGridView) view.findViewById(R.id.listView);
        gridView.setOnItemClickListener(this);
        bAdapter=new MaintabAdapter(getActivity());
        tabData=new ArrayList<ChildModel>();
        // Must exist before showTwoButtonDialog runs, because every dialog is built from it.
        builder =new CustomDialog.Builder(getActivity());
        EditText search= (EditText) view.findViewById(R.id.search);
        // Tapping the search field opens the baby search fragment in a new activity instead of
        // editing text here.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), BaBySearchFragment.class, null);
            }
        });
        // Runs last, because its callback uses gridView, bAdapter and tabData, which are created
        // above.
        getData();
    }

    @Override
    public int layoutId() {
        return R.layout.listview;
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        // The back icon closes the hosting activity.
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
        item.title = getResources().getString(R.string.qiehuanzhanghao);
        return item;
    }

    @Override
    public BarItem getRight() {
        return null;
    }
    public void getData(){
        // Fills the URL with the parent's id. getAccount never returns null, so a missing login
        // produces an empty id here rather than a crash.
        String url = String.format(ApiUtil.otheryhUrl,
                MyApp.getInstance().getAccount().getParentsId());
        OkHttpUtils.getInstance().get().url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            // Success means error.errorID is 0. Each entry of the "result" array
                            // is one child. A missing key throws JSONException, which is only
                            // printed, and the grid stays unchanged.
                            JSONObject object = jsonObject.getJSONObject("error");
                            if (object.getInt("errorID") == 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    ChildModel childModel = new ChildModel();
                                    childModel.setStudentId(jsonObject1.getString("studentId"));
                                    childModel.setClassId(jsonObject1.getString("classId"));
                                    childModel.setClassName(jsonObject1.getString("className"));
                                    childModel.setSemesterId(jsonObject1.getString("semesterId"));
                                    childModel.setStudentName(jsonObject1.getString("studentName"));
                                    childModel.setStudentPhotoName(jsonObject1.getString("studentPhotoName"));
                                    childModel.setStudentPhotoPath(jsonObject1.getString("studentPhotoPath"));
                                    tabData.add(childModel);
                                }
                                // The adapter's addAll clears its own list and then copies all of
                                // tabData.
                                bAdapter.addAll(tabData);
                                // The grid is set to one column with 1-pixel spacing, and the
                                // adapter is attached only once data has arrived.
                                gridView.setNumColumns(1);
                                gridView.setVerticalSpacing(1);
                                gridView.setHorizontalSpacing(1);
                                gridView.setAdapter(bAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ChildModel childModel = (ChildModel) parent.getItemAtPosition(position);
        final String studentId = childModel.getStudentId();
        // A row with an empty studentId is ignored, and no dialog is shown.
        if (!TextUtils.isEmpty(studentId)) {
            showTwoButtonDialog(getResources().getString(R.string.luanqibazao8), "", "",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request is asynchronous, so the dialog closes right away, before
                            // any response arrives.
                            chooseStudent(studentId);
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


    public void chooseStudent(String studentId){
        // Placeholder order in the format string is the student id first, then the parent's id.
        String url = String.format(ApiUtil.ohterStudentUrl,
                studentId,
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
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    // getChildAccount returns the cached instance, so it is
                                    // changed in place and then saved. If the result holds several
                                    // entries, each one overwrites the last, and the final entry
                                    // becomes the current child.
                                    ChildModel childModel = MyApp.getInstance().getChildAccount();
                                    childModel.setStudentId(jsonObject1.getString("studentId"));
                                    childModel.setClassId(jsonObject1.getString("classId"));
                                    childModel.setClassName(jsonObject1.getString("className"));
                                    childModel.setSemesterId(jsonObject1.getString("semesterId"));
                                    childModel.setStudentName(jsonObject1.getString("studentName"));
                                    childModel.setStudentPhotoName(jsonObject1.getString("studentPhotoName"));
                                    childModel.setStudentPhotoPath(jsonObject1.getString("studentPhotoPath"));
                                    MyApp.getInstance().setChildAccount(childModel);
                                }
                                // Redraws the rows so that bindView compares again against the new
                                // current child and moves the check mark.
                                bAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        // Any exception from hiding the loader or showing the toast is swallowed.
                        try {
                            dismissLoadImg();
                            ToastUtil.showMessage(getActivity(), R.string.server_err);
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * One row per child: name, class name, photo, and a check mark on the current child.
     */
    public static class MaintabAdapter extends EnhancedAdapter<ChildModel> {

        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<ChildModel> items) {
            // Replaces the list instead of appending, then refreshes the view.
            if (dataList != null)
                dataList.clear();
            dataList.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View paramView, Context paramContext, int position) {
            // The holder was attached in newView.
            final ViewHolder holder = (ViewHolder) paramView.getTag();

            // Example: if the current child's studentId is "12", only the row with "12" shows the
            // mark. INVISIBLE keeps the icon's space, so rows stay aligned.
            if(getItem(position).getStudentId().equals(MyApp.getInstance().getChildAccount().getStudentId())){
                holder.type.setVisibility(View.VISIBLE);
            }else{
                holder.type.setVisibility(View.INVISIBLE);
            }
            holder.name.setText(getItem(position).getStudentName());
            holder.content.setText(getItem(position).getClassName());
            if (TextUtils.isEmpty(getItem(position).getStudentPhotoPath())) {
                Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
                holder.person_img.setImageURI(uri);
            } else {
                Uri imageUri = Uri.parse(ApiUtil.ImgUrl + getItem(position).getStudentPhotoPath());
                holder.person_img.setImageURI(imageUri);
            }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup viewgroup) {
            // Inflating with a null parent means the layout_ attributes on the item layout's root
            // are not applied.
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_other_user, null);
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.person_img = (SimpleDraweeView) convertView.findViewById(R.id.person_img);
            holder.type = (ImageView) convertView.findViewById(R.id.type);
            // Stores the holder so that bindView can reach the child views without looking them up
            // again.
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView content;
            SimpleDraweeView person_img;
            ImageView type;
        }

    }



    private CustomDialog.Builder builder;
    /**
     * Holds the last dialog shown, so that its button listeners can dismiss it.
     */
    private CustomDialog mDialog;
    /**
     * 两个按钮的dialog
     *
     * @param alertText             提示文字
     * @param positiveButtonText    确定按钮文字
     * @param negativeButtonText    取消按钮文字
     * @param positiveButtonClicked 确定按钮的事件
     * @param negativeButtonClicked 取消按钮的事件
     */
    private void showTwoButtonDialog(String alertText,
                                     String positiveButtonText, String negativeButtonText,
                                     View.OnClickListener positiveButtonClicked, View.OnClickListener negativeButtonClicked) {
        // Each call builds a new dialog from the shared builder and replaces mDialog.
        mDialog = builder.setMessage(alertText)
                .setPositiveButton(positiveButtonText, positiveButtonClicked)
                .setNegativeButton(negativeButtonText, negativeButtonClicked)
                .createTwoButtonDialog();
        mDialog.show();
    }
}
