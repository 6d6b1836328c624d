/*
 * Shows the details of one vaccination record passed in through the fragment arguments: its time
 * and type in two text views and its photos in a two-column grid. initView wires the views and an
 * empty adapter, then calls getData, which copies the record into them, so getData depends on
 * initView having run first. The title bar has a back button that finishes the hosting activity,
 * and a title string.
 */
package com.book.trueway.chinatw.fragment.Today;

import com.book.quarelor.chinatw.ApiUtil;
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
import com.book.trueway.chinatw.model.HistoryInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.widget.ScollGridView;

import java.util.ArrayList;
import java.util.List;

public class VaccRecord2Fragment extends BaseAppFragment implements ConfigureTitleBar, View.OnClickListener {

    private MaintabAdapter bAdapter;
    /**
     * An empty list given to the adapter at setup so the grid starts blank; the record's photos go
     * straight to the adapter and never pass through this list.
     */
    private List<HistoryInfo.VaccinatePhotoBean> tabData;
    private ScollGridView gridView;
    /**
     * The record deserialized from the arguments key vaccinfo, the same key VaccRecordFragment
     * uses when a row is tapped.
     */
    private HistoryInfo vaccinfo;
    private TextView timeTV;
    private TextView typeTV;

    @Override
    public void initView(View view) {
        timeTV = (TextView) view.findViewById(R.id.timeTV);
        typeTV = (TextView) view.findViewById(R.id.typeTV);
        gridView = (ScollGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        tabData = new ArrayList<HistoryInfo.VaccinatePhotoBean>();
        bAdapter.addAll(tabData);
        // Two columns with 10-pixel gaps in both directions lay the photos out as thumbnails.
        gridView.setNumColumns(2);
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);
        gridView.setAdapter(bAdapter);
        getData();
    }

    /**
     * Without arguments the views stay empty; otherwise the record's time, type and photo list
     * fill them, and addAll replaces whatever the adapter held.
     */
    public void getData() {
        if (getArguments() != null) {
            vaccinfo = (HistoryInfo) getArguments().getSerializable("vaccinfo");
            timeTV.setText(vaccinfo.getVaccinateTime());
            typeTV.setText(vaccinfo.getVaccinateType());
            List<HistoryInfo.VaccinatePhotoBean> vaccinatePhotoBeans = vaccinfo.getVaccinatePhoto();
            bAdapter.addAll(vaccinatePhotoBeans);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public int layoutId() {
        return R.layout.vaccdetail_layout;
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
        item.title = getResources().getString(R.string.yufang_jiezhong_xiangqing);
        return item;
    }


    @Override
    public BarItem getRight() {
        return null;
    }

    private class MaintabAdapter extends EnhancedAdapter<HistoryInfo.VaccinatePhotoBean> {


        public MaintabAdapter(Context context) {
            super(context);
        }

        /**
         * Replaces rather than appends: old items are cleared first, so calling it with lists of 3
         * and then 2 photos leaves 2 in the grid, which then redraws through notifyDataSetChanged.
         */
        @Override
        public void addAll(List<HistoryInfo.VaccinatePhotoBean> databeans) {
            if (dataList != null && !dataList.isEmpty()) {
                dataList.clear();
            }
            dataList.addAll(databeans);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View view, Context context, final int position) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            Uri uri;
            if (TextUtils.isEmpty(getItem(position).getImage())) {
                uri = Uri.parse("res:///" + R.drawable.common_img_empty);
                holder.person_img.setImageURI(uri);
            } else {
                String url = ApiUtil.ImgUrl + getItem(position).getImage();
                uri = Uri.parse(url);
                holder.person_img.setImageURI(uri);
            }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            // Each cell inflates item_image_acc and stores its image view in a ViewHolder tag,
            // which bindView reads back instead of searching the layout again.
            View convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_image_acc, null);
            ViewHolder holder = new ViewHolder();

            holder.person_img = (SimpleDraweeView) convertView.findViewById(R.id.person_img);
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView person_img;
        }
    }

}
