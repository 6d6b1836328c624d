/*
 * Shows the current child's leave records in a one-column grid under a header with the student's
 * photo, name and class. getData fetches the list, parses each record into tabData and hands it to
 * the adapter, which replaces its contents. A LeaveEvent from EventBus starts the same reload.
 * Tapping a row opens AddLeavefragment with that record, and the add button opens it with no
 * record.
 */
package com.book.trueway.chinatw.fragment.Today;

import com.book.quarelor.chinatw.ApiUtil;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.trueway.chinatw.Event.LeaveEvent;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.fragment.MyMessage.personDetailFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.LeaveInfo;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.widget.HeaderGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveFragment extends BaseAppFragment implements ConfigureTitleBar, View.OnClickListener, AdapterView.OnItemClickListener {
    private HeaderGridView gridView;
    /**
     * Parse buffer filled by getData. It is cleared at the start of each successful parse, and its
     * contents are copied into the adapter.
     */
    private   List<LeaveInfo> tabData;
    private SimpleDraweeView person_img;
    private MaintabAdapter bAdapter;
    private View view_header;
    @Override
    public void initView(View view) {
        // Paired with the unregister call in onDestroy; while registered, each LeaveEvent reloads
        // the list.
        EventBus.getDefault().register(this);
        initLoadImg(view.findViewById(R.id.loading));
        gridView = (HeaderGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        // tabData is created before getData starts the asynchronous request, so the response
        // callback always finds a list to fill.
        tabData=new ArrayList<>();
        getData();
        TextView add_leave=(TextView) view.findViewById(R.id.add_leave);
        add_leave.setOnClickListener(this);
        // The header is added to the grid before the adapter is set a few lines below.
        headView();
        gridView.setNumColumns(1);//列数
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
        gridView.setOnItemClickListener(this);
    }
    public void getData(){
        String url = String.format(ApiUtil.LeaveUrl, MyApp.getInstance().getChildAccount().getStudentId());
        OkHttpUtils.getInstance().get().url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            // A nonzero errorID leaves both tabData and the displayed list
                            // unchanged.
                            if (jsonObject.getJSONObject("error").getInt("errorID")==0)
                            {
                                JSONArray jsonArray=jsonObject.getJSONArray("result");
                                // Clearing first makes a reload started by LeaveEvent replace the
                                // records instead of appending to them.
                                tabData.clear();
                                for (int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject js=jsonArray.getJSONObject(i);
                                  LeaveInfo leaveInfo=new LeaveInfo();
                                    // Every field is read with getString. If any record lacks a
                                    // key, a JSONException ends parsing, the adapter is not
                                    // updated, and tabData keeps only the records parsed before
                                    // it.
                                    leaveInfo.setInputPerson(js.getString("inputPerson"));
                                    leaveInfo.setInputTime(js.getString("inputTime"));
                                    leaveInfo.setLeaveId(js.getString("leaveId"));
                                    leaveInfo.setReason(js.getString("reason"));
                                    leaveInfo.setStudent(js.getString("student"));
                                    leaveInfo.setTimeFrom(js.getString("timeFrom"));
                                    leaveInfo.setTimeTo(js.getString("timeTo"));
                                    leaveInfo.setType(js.getString("type"));
                                    leaveInfo.setUpdatePerson(js.getString("updatePerson"));
                                    leaveInfo.setUpdateTime(js.getString("updateTime"));
                                    tabData.add(leaveInfo);
                                }
                                // The adapter's addAll clears its own list and copies these
                                // records in, so the display always matches the latest successful
                                // parse.
                                bAdapter.addAll(tabData);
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
        // The position is shifted by one before the lookup, so a tap reported at position 0 reads
        // the item at position 1. Any exception in the lookup or the navigation shows the
        // "tiaozhuan_fail" toast.
        position=position+1;
        try {
            LeaveInfo info = (LeaveInfo) parent.getItemAtPosition(position);
            if (info != null) {
                Bundle bundle = new Bundle();
                // Passing the record with putSerializable requires LeaveInfo to be Serializable.
                bundle.putSerializable("leaveInfo", info);
                FragmentUtil.navigateToInNewActivity(getActivity(), AddLeavefragment.class, bundle);
            }
        }catch (Exception e){
            ToastUtil.showMessage(getActivity(),getResources().getString(R.string.tiaozhuan_fail));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_leave:
                // A null bundle opens AddLeavefragment without a leaveInfo record.
                FragmentUtil.navigateToInNewActivity(getActivity(),AddLeavefragment.class,null);
                break;
        }
    }
    public void headView() {
        view_header = getActivity().getLayoutInflater().inflate(R.layout.headview, null);
        gridView.addHeaderView(view_header);
        person_img = (SimpleDraweeView) view_header.findViewById(R.id.person_img);
        if (TextUtils.isEmpty(MyApp.getInstance().getChildAccount().getStudentPhotoPath())) {
            Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
            person_img.setImageURI(uri);
        } else {
            // A stored photo path is relative and is prefixed with ApiUtil.ImgUrl to form the full
            // image URI.
            String url = ApiUtil.ImgUrl + MyApp.getInstance().getChildAccount().getStudentPhotoPath();
            Uri uri = Uri.parse(url);
            person_img.setImageURI(uri);

        }
        TextView nickname = (TextView) view_header.findViewById(R.id.nickname);
        nickname.setText(MyApp.getInstance().getChildAccount().getStudentName());
        TextView classname = (TextView) view_header.findViewById(R.id.classname);
        classname.setText(MyApp.getInstance().getChildAccount().getClassName());
        LinearLayout person_icon = (LinearLayout) view_header.findViewById(R.id.person_icon);
        person_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), personDetailFragment.class, null);
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.leave_layout;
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
        item.title = getResources().getString(R.string.lishi_qingjia_jilv);
        return item;
    }

    @Override
    public BarItem getRight() {
        // Returning null leaves the title bar without a right-hand item.
        return null;
    }
    private class MaintabAdapter extends EnhancedAdapter<LeaveInfo> {
        public MaintabAdapter(Context context) {
            super(context);
        }
        @Override
        public void addAll(List<LeaveInfo> items) {
            if (dataList != null) {
                dataList.clear();
            }
            dataList.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View paramView, Context paramContext, int position) {
            ViewHolder holder = (ViewHolder) paramView.getTag();
            // Only a type of exactly "0" gets the shijia icon; every other value, including
            // unexpected ones, shows bingjia.
            if (getItem(position).getType().equals("0")){
             //事假
                holder.type.setImageResource(R.drawable.shijia);
                holder.type.setVisibility(View.VISIBLE);
            }else {
                //病假
                holder.type.setImageResource(R.drawable.bingjia);
                holder.type.setVisibility(View.VISIBLE);
            }
            holder.name.setText(getItem(position).getReason());
            // Shows the range as "timeFrom~timeTo", for example "a~b" for a timeFrom of "a" and a
            // timeTo of "b".
            holder.content.setText(getItem(position).getTimeFrom()+"~"+getItem(position).getTimeTo());
        }

        @Override
        protected View newView(Context context, int position, ViewGroup viewgroup) {
            // Each new row inflates the item layout and stores a ViewHolder in its tag, which
            // bindView reads back to avoid repeated findViewById calls.
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leave,null);
            ViewHolder holder = new ViewHolder();
            holder.name = ((TextView) convertView.findViewById(R.id.name));
            holder.content= (TextView) convertView.findViewById(R.id.content);
            holder.text= (TextView) convertView.findViewById(R.id.text);
            holder.type= (ImageView) convertView.findViewById(R.id.type);
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            TextView name ,content,text;
            ImageView type;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(LeaveEvent event) {
       // Reloads the whole list whenever a LeaveEvent arrives on the main thread.
       getData();
    }
}
