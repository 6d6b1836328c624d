/*
 * Pick-list screen for dictionary values. The "dicType" argument decides the data source: "ymzl"
 * loads vaccine types, and any other value loads that dictionary in the current language. Results
 * fill a one-column grid. Tapping a row posts a ChooseTypeEvent carrying dicType, the item id and
 * the text, then finishes the activity, so the caller receives the choice through EventBus instead
 * of an activity result.
 */
package com.book.trueway.chinatw.fragment;

import com.book.quarelor.chinatw.ApiUtil;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.trueway.chinatw.Event.ChooseTypeEvent;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.util.ShareUtils;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ChooseItem;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.widget.HeaderGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFragment extends BaseAppFragment implements
        ConfigureTitleBar, AdapterView.OnItemClickListener {
    private HeaderGridView gridView;
    private MaintabAdapter bAdapter;
    /**
     * Shared buffer for the loaders. Each loader clears it, fills it, then hands it to the
     * adapter.
     */
    private List<ChooseItem> tabData;

    public int layoutId() {
        return R.layout.listview;
    }

    public void initView(View view) {
        // A "dicType" argument is required; if it is missing, the equals call below throws.
        dicType = getArguments().getString("dicType");
        gridView = (HeaderGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        tabData = new ArrayList<ChooseItem>();
        // Starts the grid empty; rows appear when a request succeeds.
        bAdapter.addAll(tabData);
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
        gridView.setOnItemClickListener(this);
        if (dicType.equals("ymzl"))
            getYmzlList();
        else
            getDicList();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // getItemAtPosition can return null, for example for a header row, so taps on those
            // are ignored.
            ChooseItem item = (ChooseItem) adapterView.getItemAtPosition(i);
            if (item != null) {
                EventBus.getDefault().post(
                        new ChooseTypeEvent(dicType, item.getId(), item
                                .getText()));
                getActivity().finish();
            }

        } catch (Exception e) {
            // Any failure while posting or finishing shows the choose_fail message instead of
            // crashing.
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.choose_fail));
        }

    }

    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.back;
        // The back item closes the hosting activity without posting an event, so the caller gets
        // no choice.
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        };
        return barItem;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem barItem = new BarItem();
        barItem.title = getResources().getString(R.string.xuanze);
        return barItem;
    }

    @Override
    public BarItem getRight() {
        // Returning null means no right-hand title bar item.
        return null;
    }

    private class MaintabAdapter extends EnhancedAdapter<ChooseItem> {

        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<ChooseItem> items) {
            if (dataList != null) {
                dataList.clear();
            }
            dataList.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View paramView, Context paramContext, int position) {
            ViewHolder holder = (ViewHolder) paramView.getTag();
            ChooseItem entity = getItem(position);
            holder.text.setText(entity.getText());
        }

        @Override
        protected View newView(Context context, int position, ViewGroup viewgroup) {
            // Inflated with a null parent, so the root's XML layout params are dropped.
            View view = LayoutInflater.from(context).inflate(R.layout.item_choose, null);
            ViewHolder holder = new ViewHolder();
            holder.delete_btn = (ImageView) view.findViewById(R.id.delete_btn);
            holder.text = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
            return view;
        }

        class ViewHolder {
            /**
             * Cached but never bound.
             */
            ImageView delete_btn;
            TextView text;
        }
    }
    private String dicType;

    /**
     * Loads the dictionary for dicType into tabData and refreshes the grid. The ids are list
     * positions, not server ids.
     */
    public void getDicList() {
        tabData.clear();
        String language = "ch_tw";
        // The stored "language" setting defaults to "zh_cn". If it is unset or "zh_cn" the request
        // uses zh_cn; any other value, such as "en", falls back to "ch_tw".
        if (ShareUtils.getString(getActivity(), "language", "zh_cn").equals("zh_cn")){
            language = "zh_cn";
        }
        String url = String.format(ApiUtil.getDicList,dicType,language);
        OkHttpUtils.getInstance()
                .get()
                .url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {




                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            JSONObject errorBack = jsonObject.getJSONObject("error");
                            // Rows are read only when error.errorID is 0. Any other code leaves
                            // the grid unchanged with no message.
                            if (errorBack.getInt("errorID") == 0) {

                                JSONArray infoArray = jsonObject
                                        .getJSONArray("result");
                                for (int i = 0; i < infoArray.length(); i++) {
                                    ChooseItem item = new ChooseItem();
                                    item.setText(infoArray.getJSONObject(i).getString("type"));
                                    // The id is the row index, so the third entry gets "2".
                                    // Receivers must map it back through the same list order.
                                    item.setId(String.valueOf(i));
                                    tabData.add(item);
                                }
                                bAdapter.addAll(tabData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        try {
                            // Errors in the failure path, for example a detached fragment with no
                            // activity, are swallowed so the callback cannot crash.
                            dismissLoadImg();
                            ToastUtil.showMessage(
                                    ItemFragment.this.getActivity(),
                                    R.string.server_err);
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Loads vaccine types into tabData. Unlike getDicList, the URL takes no parameters and the ids
     * come from each entry's "id" field.
     */
    public void getYmzlList() {
        tabData.clear();
        OkHttpUtils.getInstance()
                .get()
                .url(ApiUtil.getVaccinateTypesUrl)
                .build()
                .execute(new MyJsonHttpResponseHandler() {


                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            JSONObject errorBack = jsonObject.getJSONObject("error");
                            // Same rule as getDicList: only errorID 0 fills the grid.
                            if (errorBack.getInt("errorID") == 0) {

                                JSONArray infoArray = jsonObject
                                        .getJSONArray("result");
                                for (int i = 0; i < infoArray.length(); i++) {
                                    ChooseItem item = new ChooseItem();
                                    JSONObject jObject = infoArray
                                            .getJSONObject(i);
                                    item.setText(jObject.getString("type"));
                                    // Server ids are kept as strings, so ChooseTypeEvent receives
                                    // the backend's own key.
                                    item.setId(jObject.getString("id"));
                                    tabData.add(item);
                                }
                                // Pushed only after the loop ends, so the grid updates once per
                                // response.
                                bAdapter.addAll(tabData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        try {
                            // Same swallowed handling as the dictionary loader: dismiss the loader
                            // and show server_err.
                            dismissLoadImg();
                            ToastUtil.showMessage(
                                    ItemFragment.this.getActivity(),
                                    R.string.server_err);
                        } catch (Exception e) {

                        }
                    }
                });
    }
}
