/*
 * Builds a "more" screen of app shortcuts grouped into titled sections, fetched from a server for
 * the current parent account and language. initView captures the inflater and container and then
 * calls getData, which requests the list and, for each entry of the JSON "result" array, calls
 * addView to inflate one section holding a four-column grid. Each grid is backed by a
 * MaintabAdapter of MoreInfo items and routes taps by the item's access path, either to a web page
 * or to a native screen. The title bar offers a back icon and a localized title.
 */
package com.book.trueway.chinatw.fragment;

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

import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BabyFragment.PhotoFragment;
import com.book.trueway.chinatw.fragment.Today.BaBysymptomFragment;
import com.book.trueway.chinatw.fragment.Today.LeaveFragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.fragment.Today.VaccRecordFragment;
import com.book.trueway.chinatw.fragment2.HealthFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.MoreInfo;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.util.ShareUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.widget.ScollGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：  更多
 */
public class MoreAppFragment extends BaseAppFragment implements
        ConfigureTitleBar {

    @Override
    public int layoutId() {
        return R.layout.more_ayout;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    /**
     * The left bar item is a back icon whose click finishes the hosting activity, closing the
     * whole screen rather than popping one fragment.
     */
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
        BarItem barTitle = new BarItem();
        barTitle.title = getResources().getString(R.string.gengduo);
        return barTitle;
    }

    /**
     * Set in initView and used by addView, so initView must run before any section is added.
     */
    public LayoutInflater inflater;
    /**
     * Container that receives one inflated section per server result group, appended in server
     * order.
     */
    public LinearLayout linear_more;

    /**
     * The inflater and container are assigned before getData is called because the response
     * handler calls addView, which relies on both.
     */
    @Override
    public void initView(View view) {
        inflater = LayoutInflater.from(getContext());
        linear_more = (LinearLayout) view.findViewById(R.id.linear_more);
        getData();
    }

    /**
     * If any entry lacks "name", "iconPath" or "accessPath", getJSONObject or getString throws,
     * the catch swallows it and linear_more.addView is never reached, so that whole section is
     * left out. An empty array still adds the title with an empty grid.
     */
    public void addView(String name, JSONArray application) {
        try {
            View inflate = inflater.inflate(R.layout.item_more, null);
            TextView more_title = (TextView) inflate
                    .findViewById(R.id.more_title);
            more_title.setText(name);
            ScollGridView gridView = (ScollGridView) inflate
                    .findViewById(R.id.listView);
            MaintabAdapter mainTabAdapter = new MaintabAdapter(getActivity());
            List<MoreInfo> entitys = new ArrayList<MoreInfo>();
            if (application.length() > 0) {
                for (int j = 0; j < application.length(); j++) {
                    JSONObject appJson = application.getJSONObject(j);
                    MoreInfo entity = new MoreInfo();
                    entity.setName(appJson.getString("name"));
                    entity.setIconPath(appJson.getString("iconPath"));
                    entity.setAccessPath(appJson.getString("accessPath"));
                    entitys.add(entity);
                }
            }
            mainTabAdapter.addAll(entitys);
            gridView.setNumColumns(4);
            gridView.setTag(entitys);
            gridView.setVerticalSpacing(10);
            gridView.setHorizontalSpacing(10);
            gridView.setAdapter(mainTabAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The grid's adapter supplies the MoreInfo, so position maps straight to the
                    // parsed entry.
                    MoreInfo _entity = (MoreInfo) parent
                            .getItemAtPosition(position);
                    if (_entity != null) {
                        if (_entity.getAccessPath().startsWith("http://")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", _entity.getName());
                            bundle.putString("url", _entity.getAccessPath());
                            if (_entity.getName().contains("菜單")
                                    || _entity.getName().contains("菜单")) {
                                FragmentUtil.navigateToInNewActivity(
                                        getActivity(), WebFragment.class,
                                        bundle);
                            } else {
                                FragmentUtil.navigateToInNewActivity(
                                        getActivity(), WebFragment.class,
                                        bundle);
                            }
                        } else if (_entity.getAccessPath().startsWith("native:")) {
                            String path = _entity.accessPath;
                            if (path.endsWith(":album")) {
                                FragmentUtil.navigateToInNewActivity(
                                        getActivity(),
                                        PhotoFragment.class, null);
                            } else if (path.endsWith(":babyhealth")) {
                                FragmentUtil.navigateToInNewActivity(
                                        getActivity(), HealthFragment.class,
                                        null);
                            } else if (path.endsWith(":vaccine")) {// 幼苗接種記錄
                                FragmentUtil.navigateToInNewActivity(getActivity(),
                                        VaccRecordFragment.class, null);
                            } else if (path.endsWith(":absence")) {//  請假記錄｜幼崽
                                FragmentUtil.navigateToInNewActivity(getActivity(),
                                        LeaveFragment.class, null);
                            } else if (path.endsWith(":medicine")) {// 幼崽症狀記錄
                                FragmentUtil.navigateToInNewActivity(getActivity(),
                                        BaBysymptomFragment.class, null);
                            } else if (path.endsWith(":todaytodo")) {//  幼崽今日做了什么事(老师端/家长端)
                                // TodayDofragment is the only native target that receives
                                // arguments, an "onback" flag of "1". The other native targets get
                                // null.
                                Bundle args = new Bundle();
                                args.putString("onback", "1");
                                FragmentUtil.navigateToInNewActivity(getActivity(), TodayDofragment.class, args);
                            }
                        } else {
                            // Any path with neither prefix shows the daikaifa string resource as a
                            // toast.
                            ToastUtil.showMessage(getActivity(),
                                    getResources().getString(R.string.daikaifa));
                        }
                    }
                }

            });
            linear_more.addView(inflate);
        } catch (Exception e) {
        }
    }

    /**
     * The stored language preference defaults to "zh_cn". Any other value, e.g. "en", is sent as
     * "ch_tw", so the server only ever sees these two codes.
     */
    public void getData() {
        String language = ShareUtils.getString(getActivity(), "language",
                "zh_cn");
        if (language.equals("zh_cn")) {
            language = "zh_cn";
        } else {
            language = "ch_tw";
        }
        // ApiUtil.moreUrl is a format string taking the parent id first and the language code
        // second.
        String url = String
                .format(ApiUtil.moreUrl,
                        MyApp.getInstance().getAccount().getParentsId(),
                        language);
        OkHttpUtils.getInstance().get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // A nonzero errorID only shows errMsg. Parsing continues, so a "result" array
                    // present in an error response is still rendered. If "error" or "result" is
                    // missing, the JSONException is printed and no sections are added.
                    int errid = response.getJSONObject("error").getInt(
                            "errorID");
                    String errMsg = response.getJSONObject("error").getString(
                            "errorMessage");
                    if (errid != 0) {
                        ToastUtil.getUiToast(getActivity(), errMsg);
                    }
                    JSONArray result = response.getJSONArray("result");
                    if (result.length() > 0) {
                        // Each result object contributes its "type" as the section title and its
                        // "application" array as the grid items. Sections are added in order and
                        // never cleared, so a second call to getData would append duplicates.
                        for (int i = 0; i < result.length(); i++) {

                            JSONObject jObject2 = result.getJSONObject(i);
                            String name = jObject2.getString("type");
                            JSONArray jArray = jObject2
                                    .getJSONArray("application");
                            addView(name, jArray);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On a network failure the loading indicator is dismissed and the server_err
                // string resource is shown. Any exception thrown here is swallowed.
                super.onFailure(throwable);
                try {
                    dismissLoadImg();
                    ToastUtil.showMessage(getActivity(), R.string.server_err);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Adapter for one section's grid. newView builds a cell and caches its views in a ViewHolder,
     * and bindView fills that cell for a given position.
     */
    private class MaintabAdapter extends EnhancedAdapter<MoreInfo> {
        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<MoreInfo> list) {
            if (dataList != null) {
                dataList.clear();
            }
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        protected View newView(Context context, int position,
                               ViewGroup viewGroup) {
            // The cell is inflated without a parent. The holder is stored as the view's tag so
            // bindView can reach the image and title without looking them up again.
            View inflate = LayoutInflater.from(mContext).inflate(
                    R.layout.item_imgmore, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.more_item_img = (SimpleDraweeView) inflate
                    .findViewById(R.id.more_item_img);
            viewHolder.more_item_title = (TextView) inflate
                    .findViewById(R.id.more_item_title);
            inflate.setTag(viewHolder);
            return inflate;
        }

        @Override
        protected void bindView(View view, Context context,
                                int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            Uri uri = null;
            if (TextUtils.isEmpty(getItem(position).getIconPath())) {
                uri = Uri.parse("res:///" + R.drawable.common_more_app_icon);
                holder.more_item_img.setImageURI(uri);
            } else {
                String iconPath = getItem(position).getIconPath();
                if (iconPath.contains("http")) {
                    uri = Uri.parse(iconPath);
                    holder.more_item_img.setImageURI(uri);
                } else {
                    holder.more_item_img.setImageURI(Uri.parse("file://" +iconPath));
                }
            }

            holder.more_item_title.setText(getItem(position).getName());
        }

        /**
         * Holds the image and title views of one grid cell, set once in newView and read in
         * bindView.
         */
        class ViewHolder {
            SimpleDraweeView more_item_img;
            TextView more_item_title;

        }
    }

}
