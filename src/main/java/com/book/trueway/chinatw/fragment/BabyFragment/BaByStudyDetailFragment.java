/*
 * Shows one study report in detail. initView loads a header photo into a SimpleDraweeView, fills a
 * three-column grid with six image cells through the inner MaintabAdapter, and wires two kinds of
 * tap. Tapping any grid cell opens PhotoFragment in a new activity. Tapping the weekly-assessment
 * row pops up a TakeStudyPopWin centred in the window. The ConfigureTitleBar methods supply a back
 * arrow that finishes the host activity and a fixed title, with no right-hand item.
 */
package com.book.trueway.chinatw.fragment.BabyFragment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.popwindow.TakeStudyPopWin;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ChooseItem;
import com.quarelor.app.uilib.widget.ScollGridView;

import java.util.ArrayList;
import java.util.List;

public class BaByStudyDetailFragment extends BaseAppFragment implements ConfigureTitleBar, AdapterView.OnItemClickListener {
    private ScollGridView gridView;
    private MaintabAdapter bAdapter;
    private SimpleDraweeView person_img;
    private List<ChooseItem> tabData;

    @Override
    public int layoutId() {
        return R.layout.baby_study_layout;
    }

    @Override
    public void initView(View view) {
        person_img=(SimpleDraweeView)view.findViewById(R.id.person_img);
        //设置图片控制器，显示网络图片
        Uri uri ;
        if (TextUtils.isEmpty("")) {
            uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
            person_img.setImageURI(uri);
        } else {
            uri = Uri.parse("");
            person_img.setImageURI(uri);
        }

        gridView = (ScollGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        tabData = new ArrayList<ChooseItem>();

        // Six drawable ids become six ChooseItem entries, so with three columns the grid lays out
        // two rows of three cells.
        Integer[] imgs = {R.drawable.main_baby, R.drawable.main_tree, R.drawable.main_today,
                R.drawable.main_teacher, R.drawable.main_message, R.drawable.main_school};
        for (Integer rid : imgs) {
            ChooseItem model = new ChooseItem();
            model.setDrawable(rid);
            tabData.add(model);
        }

        bAdapter.addAll(tabData);
        // Spacing values are in pixels: 10 between rows and 5 between columns.
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(5);
        gridView.setAdapter(bAdapter);
        gridView.setOnItemClickListener(this);
        LinearLayout everyweek_assess=(LinearLayout)view.findViewById(R.id.everyweek_assess);
        // The weekly-assessment row is the only trigger for the popup.
        everyweek_assess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopFormBottom(v);
            }
        });
    }
    /**
     * view.findViewById returns the view itself when its own id matches, so passing the clicked
     * everyweek_assess row yields that same row. showAtLocation uses it only to reach its window,
     * and Gravity.CENTER with zero offsets centres the popup there.
     */
    public void showPopFormBottom(View view) {
        TakeStudyPopWin takePhotoPopWin = new TakeStudyPopWin(getActivity(), onClickListener);
        //设置Pop窗口的显示位置
        takePhotoPopWin.showAtLocation((View) view.findViewById(R.id.everyweek_assess), Gravity.CENTER, 0, 0);
    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        //为弹出窗口实现监听类
        public void onClick(View v) {
            v.getId();
        }
    };

    @Override
    public BarItem getLeft() {
        // The left bar item is a back icon whose click finishes the whole hosting activity, not
        // just this fragment.
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.back;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        };
        return barItem;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem barItem = new BarItem();
        barItem.title="學習報告詳情";
        return barItem;
    }

    @Override
    public BarItem getRight() {
        // Returning null means this screen supplies no right-hand bar item.
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position and id are ignored, so every cell opens PhotoFragment with no arguments.
        FragmentUtil.navigateToInNewActivity(getActivity(), PhotoFragment.class, null);

    }
    /**
     * Grid adapter: newView inflates an item_image cell and tags it with a holder, and bindView
     * reads that holder back to set the cell's image.
     */
    private class MaintabAdapter extends EnhancedAdapter<ChooseItem> {

        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<ChooseItem> data) {
            // Replaces the contents rather than appending: the old list is cleared first, then the
            // new items are added and the grid is told to redraw.
            if (null != dataList) dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            // The holder was attached in newView, so this cast depends on every recycled view
            // having come from newView.
            ViewHolder holder = (ViewHolder) view.getTag();
            Uri  uri;

            // Same empty-string choice as the header photo, applied to each cell's image.
            if (TextUtils.isEmpty("")) {
                uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
                holder.person_img.setImageURI(uri);
            } else {
                uri = Uri.parse("");
                holder.person_img.setImageURI(uri);
            }
        }

        @Override
        protected View newView(Context context, int arg1, ViewGroup arg2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_image, null);
            ViewHolder holder = new ViewHolder();
            holder.person_img=(SimpleDraweeView)view.findViewById(R.id.person_img);
            // Storing the holder as the tag lets bindView skip a findViewById lookup on recycled
            // views.
            view.setTag(holder);

            return view;
        }

        class ViewHolder {
            SimpleDraweeView person_img;
            TextView name;
            TextView add_person;
        }
    }
}
