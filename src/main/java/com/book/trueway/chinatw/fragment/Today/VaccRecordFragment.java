/*
 * Lists the current child's vaccination history, fetched from the server, under a header with the
 * child's photo, name and class. initView registers with EventBus, adds the header before
 * attaching the adapter, then loads the data. getData fetches the list and replaces the adapter's
 * contents, and deleteData reloads through getData when the server reports success. Tapping a row
 * opens VaccRecord2Fragment with the record as a Serializable argument. A long press asks for
 * confirmation before deleting, the add button opens AddVaccRecordFragment, and a RefreshVaccEvent
 * on the bus triggers a reload until onDestroy unregisters.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.trueway.chinatw.Event.RefreshVaccEvent;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.fragment.MyMessage.personDetailFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.HistoryInfo;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.tools.Logger;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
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

public class VaccRecordFragment extends BaseAppFragment implements ConfigureTitleBar, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private MaintabAdapter bAdapter;
    /**
     * Holds the last parsed server result. getData clears it and may replace it with a new list
     * from Gson, so the adapter receives either fresh records or an empty list.
     */
    private List<HistoryInfo> tabData;
    private HeaderGridView gridView;
    private View view_header;
    private SimpleDraweeView person_img;

    @Override
    public void initView(View view) {
        // Registered here and unregistered in onDestroy, so onMessageEvent only receives events
        // between view setup and destruction.
        EventBus.getDefault().register(this);
        initLoadImg(view.findViewById(R.id.loading));
        // The builder must exist before any long press, because showTwoButtonDialog builds every
        // confirmation dialog from it.
        builder = new CustomDialog.Builder(getActivity());
        gridView = (HeaderGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        tabData = new ArrayList<HistoryInfo>();
        TextView add_leave = (TextView) view.findViewById(R.id.add_leave);
        add_leave.setText(getResources().getString(R.string.add_jiezhongjilu));
        add_leave.setOnClickListener(this);
        // The header is added before setAdapter, so the grid is attached with the header already
        // in place; with one column it fills the first row.
        headView();
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_leave:
                FragmentUtil.navigateToInNewActivity(getActivity(), AddVaccRecordFragment.class, null);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is incremented before the lookup, which goes through parent and so through
        // the grid's header-aware adapter. A null item shows no dialog, and any exception from the
        // lookup or cast shows a failure toast instead. Returning true consumes the long press, so
        // no item click follows it.
        position++;
        try {
            final HistoryInfo info = (HistoryInfo) parent.getItemAtPosition(position);
            if (info != null) {
                // The confirm listener deletes by the record's vaccinate id and dismisses mDialog,
                // which showTwoButtonDialog stores before showing the dialog; both button labels
                // are passed as empty strings.
                showTwoButtonDialog(getResources().getString(R.string.if_delete_jilu), "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteData(info.getVaccinateId());
                        mDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            }
        } catch (Exception ex) {
            ToastUtil.showMessage(getActivity(), (getResources().getString(R.string.fail_choose)));
        }
        return true;
    }

    public void headView() {
        view_header = getActivity().getLayoutInflater().inflate(R.layout.headview, null);
        gridView.addHeaderView(view_header);

        person_img = (SimpleDraweeView) view_header.findViewById(R.id.person_img);
        Uri uri;
        // Uses the placeholder drawable when the child account's photo path is null or empty;
        // otherwise the path is appended to ApiUtil.ImgUrl.
        if (TextUtils.isEmpty(MyApp.getInstance().getChildAccount().getStudentPhotoPath())) {
            uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
            person_img.setImageURI(uri);
        } else {
            String url = ApiUtil.ImgUrl + MyApp.getInstance().getChildAccount().getStudentPhotoPath();
            uri = Uri.parse(url);
            person_img.setImageURI(uri);
        }

        TextView nickname = (TextView) view_header.findViewById(R.id.nickname);
        nickname.setText(MyApp.getInstance().getChildAccount().getStudentName());
        TextView classname = (TextView) view_header.findViewById(R.id.classname);
        classname.setText(MyApp.getInstance().getChildAccount().getClassName());
        LinearLayout person_icon = (LinearLayout) view_header.findViewById(R.id.person_icon);
        // Tapping the photo area opens the child's detail screen in a new activity, with no
        // arguments.
        person_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                getActivity().finish();
            }
        };
        return item;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem item = new BarItem();
        item.title = getResources().getString(R.string.lishi_jiezhong);
        return item;
    }


    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // This uses the same lookup as the long press, with the position incremented first. The
        // matching record travels under the key vaccinfo, which VaccRecord2Fragment reads back
        // from its arguments.
        pos++;
        try {
            HistoryInfo info = (HistoryInfo) parent.getItemAtPosition(pos);
            if (info != null) {
                Bundle data = new Bundle();
                data.putSerializable("vaccinfo", info);
                FragmentUtil.navigateToInNewActivity(getActivity(), VaccRecord2Fragment.class, data);
            }
        } catch (Exception ex) {
            ToastUtil.showMessage(getActivity(), (getResources().getString(R.string.tiaozhuan_fail)));
        }
    }

    private class MaintabAdapter extends EnhancedAdapter<HistoryInfo> {


        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<HistoryInfo> databeans) {
            // Clears before adding, so each call replaces the rows; for example, a reload that
            // returns 4 records after 5 were shown leaves exactly 4.
            if (dataList != null && !dataList.isEmpty()) {
                dataList.clear();
            }
            dataList.addAll(databeans);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View view, Context context, final int position) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.name.setText(getItem(position).getVaccinateType());
            // Each row shows the vaccine type as its name and the time prefixed by the
            // jiezhong_time string.
            holder.content.setText(getResources().getString(R.string.jiezhong_time) + getItem(position).getVaccinateTime());
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            View convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_vacc, null);
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView content;
        }
    }

    public void getData() {
        // Because the list is cleared first, a reply with errorID 0 and an empty result array
        // passes this cleared list to addAll, and the grid empties.
        tabData.clear();
        // The history URL template is filled with the current child's student id.
        String urlString = String.format(ApiUtil.historyUrl, MyApp.getInstance().getChildAccount().getStudentId());
        OkHttpUtils.getInstance().get().url(urlString).build().execute(new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Logger.w("success==" + response);
                try {
                    // The reply must carry an error object. A missing error or errorID key throws
                    // JSONException, which is only printed, and a nonzero errorID is ignored; in
                    // both cases the adapter is never updated and the grid keeps its old rows.
                    JSONObject errorObj = response.getJSONObject("error");
                    if (errorObj != null) {
                        int errid = errorObj.getInt("errorID");
                        if (errid == 0) {
                            JSONArray jsonArray = response.getJSONArray("result");
                            if (jsonArray.length() > 0) {
                                Gson gson = new GsonBuilder().create();
                                // Gson maps the result array onto HistoryInfo objects by field
                                // name and replaces tabData with the new list.
                                tabData = gson.fromJson(jsonArray.toString().trim(), new TypeToken<List<HistoryInfo>>() {
                                }.getType());
                            }
                            bAdapter.addAll(tabData);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                try {
                    // Hides the loading indicator and shows a server error toast; any exception
                    // from these calls is swallowed.
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends the delete as a GET with the id formatted into the URL. On errorID 0 the whole list is
     * fetched again through getData instead of removing the row locally, and any other reply
     * leaves the list untouched.
     */
    public void deleteData(String vaccinateId) {
        String urlString = String.format(ApiUtil.deleteVaccinateUrl, vaccinateId);
        OkHttpUtils.getInstance().get().url(urlString).build().execute(new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Logger.w("success==" + response);
                try {
                    JSONObject errorObj = response.getJSONObject("error");
                    if (errorObj != null) {
                        int errid = errorObj.getInt("errorID");
                        if (errid == 0) {
                            getData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                try {
                    // Handled the same way as a failed fetch: the loading indicator is hidden, a
                    // server error toast is shown, and exceptions are swallowed.
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Delivered on the main thread, so the reload and the adapter update it triggers start from
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(RefreshVaccEvent event) {
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering RefreshVaccEvent to this destroyed fragment; it pairs with
        // the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a new two-button dialog from the shared builder and keeps it in mDialog, so the
     * button listeners, which run later, dismiss this same dialog.
     */
    private void showTwoButtonDialog(String default_title, String submit_content, String tocancle_content, View.OnClickListener submit_lick, View.OnClickListener cancle_click) {
        mDialog = builder.setMessage(default_title).setPositiveButton(submit_content,
                submit_lick).setNegativeButton(tocancle_content, cancle_click).createTwoButtonDialog();
        mDialog.show();
    }

    private CustomDialog mDialog;
    private CustomDialog.Builder builder;
}
