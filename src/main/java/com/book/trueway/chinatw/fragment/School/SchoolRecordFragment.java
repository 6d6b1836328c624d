/*
 * Shows an arrival and departure record screen: a profile photo above a one-column list whose rows
 * each display three strings from one record item. initView sets the photo, fills the list with
 * eight identical sample records and attaches the adapter. The title bar has a back item that
 * finishes the host activity and a right item that shows a search icon.
 */
package com.book.trueway.chinatw.fragment.School;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.ChooseDetailItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.widget.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class SchoolRecordFragment extends BaseAppFragment implements ConfigureTitleBar {
    private HeaderGridView gridView;
    private MaintabAdapter bAdapter;
    private List<ChooseDetailItem> tabData;
    private SimpleDraweeView person_img;
    @Override
    public void initView(View view) {
        person_img = (SimpleDraweeView) view.findViewById(R.id.person_img);

        if (TextUtils.isEmpty("")) {
            Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
            person_img.setImageURI(uri);
        } else {
            String url = "";
            Uri uri = Uri.parse(url);
            person_img.setImageURI(uri);
        }
        gridView=(HeaderGridView)view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        tabData = new ArrayList<ChooseDetailItem>();
        // Each record holds three strings, which bindView shows in the row's three text views in
        // order.
        tabData.add(new ChooseDetailItem("2018/03/26","08:24:30","19:10:23"));
        tabData.add(new ChooseDetailItem("2018/03/26","08:24:30","19:10:23"));
        tabData.add(new ChooseDetailItem("2018/03/26","08:24:30","19:10:23"));
        tabData.add(new ChooseDetailItem("2018/03/26","08:24:30","19:10:23"));
        tabData.add(new ChooseDetailItem("2018/03/26","08:24:30","19:10:23"));
        tabData.add(new ChooseDetailItem("2018/03/26","08:24:30","19:10:23"));
        tabData.add(new ChooseDetailItem("2018/03/26","08:24:30","19:10:23"));
        tabData.add(new ChooseDetailItem("2018/03/26","08:24:30","19:10:23"));
        // addAll replaces the adapter's contents with these eight records and refreshes the list.
        bAdapter.addAll(tabData);
        // One column with 1-pixel spacing turns the grid into a single list of rows.
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
    }

    @Override
    public int layoutId() {
        return R.layout.school_record_layout;
    }

    @Override
    public BarItem getLeft() {
        BarItem leftItem = new BarItem();
        leftItem.drawable = R.drawable.back;
        leftItem.listener=new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        };
        return leftItem;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem titleItem = new BarItem();
        titleItem.title = "到離校記錄";
        return titleItem;
    }

    @Override
    public BarItem getRight() {
        BarItem rightItem = new BarItem();
        rightItem.drawable=R.drawable.search;
        return rightItem;
    }

    /**
     * Adapter for the record rows. bindView depends on the ViewHolder that newView tags onto each
     * row.
     */
    private class MaintabAdapter extends EnhancedAdapter<ChooseDetailItem> {

        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<ChooseDetailItem> datas) {
            if (dataList != null) {
                dataList.clear();
            }
            dataList.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View paramView, Context paramContext,
                                int position) {
            ViewHolder vh = (ViewHolder) paramView.getTag();
            // The record's first, second and third strings go to the time, start_time and end_time
            // views, in that order.
            vh.time.setText(getItem(position).getTitle1());
            vh.time_start.setText(getItem(position).getTitle2());
            vh.time_end.setText(getItem(position).getTitle3());
        }

        class ViewHolder {
            TextView time;
            TextView time_start;
            TextView time_end;
        }

        @Override
        protected View newView(Context paramContext, int position,
                               ViewGroup paramViewGroup) {
            // Inflates a row without a parent and caches its three text views in a tagged
            // ViewHolder, so bindView needs no view lookups.
            LayoutInflater flater = LayoutInflater.from(mContext);
            View convertView = flater.inflate(R.layout.item_record, null);
            ViewHolder vh = new ViewHolder();
            vh.time = (TextView) convertView.findViewById(R.id.time);
            vh.time_start = (TextView) convertView.findViewById(R.id.start_time);
            vh.time_end = (TextView) convertView.findViewById(R.id.end_time);
            convertView.setTag(vh);
            return convertView;
        }

    }

}
