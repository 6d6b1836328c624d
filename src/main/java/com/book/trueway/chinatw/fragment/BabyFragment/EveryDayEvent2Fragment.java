/*
 * Lists learning reports. initView shows the search strip, sets the search field's hint, and fills
 * a single-column HeaderGridView with six rows through the inner MaintabAdapter. Tapping the
 * search field opens BaBySearchFragment, and tapping any row opens BaByStudyDetailFragment, each
 * in a new activity with no arguments. The title-bar methods give a back arrow that finishes the
 * host activity and a fixed title, with no right-hand item.
 */
package com.book.trueway.chinatw.fragment.BabyFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ChooseItem;
import com.quarelor.app.uilib.widget.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class EveryDayEvent2Fragment extends BaseAppFragment implements ConfigureTitleBar, AdapterView.OnItemClickListener {
    private LinearLayout search_main;
    private HeaderGridView gridView;
    private MaintabAdapter bAdapter;
    private List<ChooseItem> tabData;
    private EditText search;

    @Override
    public int layoutId() {
        return R.layout.listview;
    }

    @Override
    public void initView(View view) {
        search_main = (LinearLayout) view.findViewById(R.id.search_main);
        // The listview layout carries a search strip; this screen makes it visible and keeps
        // references to it and to its text field.
        search_main.setVisibility(View.VISIBLE);
        search=(EditText)view.findViewById(R.id.search);
        search.setHint("請輸入報告日期或關鍵詞");
        gridView = (HeaderGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        tabData = new ArrayList<ChooseItem>();
        // Each of the six drawable ids becomes one ChooseItem, so the list shows six rows.
        Integer[] imgs = {R.drawable.main_baby, R.drawable.main_tree, R.drawable.main_today,
                R.drawable.main_teacher, R.drawable.main_message, R.drawable.main_school};
        for (Integer rid : imgs) {
            ChooseItem model = new ChooseItem();
            model.setDrawable(rid);
            tabData.add(model);
        }

        bAdapter.addAll(tabData);
        // With one column the grid behaves as a vertical list, with 1-pixel gaps between rows.
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
        gridView.setOnItemClickListener(this);

        // Clicking the field opens a separate search screen instead of editing text here.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtil.navigateToInNewActivity(getActivity(), BaBySearchFragment.class, null);
            }
        });
    }

    @Override
    public BarItem getLeft() {
        // The back icon finishes the whole hosting activity.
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
        barItem.title = "學習報告";
        return barItem;
    }

    @Override
    public BarItem getRight() {
        // Null means no right-hand bar item for this screen.
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row, whatever its position, opens the same detail screen with no arguments.
        FragmentUtil.navigateToInNewActivity(getActivity(), BaByStudyDetailFragment.class, null);

    }

    private class MaintabAdapter extends EnhancedAdapter<ChooseItem> {

        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<ChooseItem> data) {
            // Clears the previous items before adding, so calling this twice leaves only the
            // second list, and notifyDataSetChanged makes the grid redraw.
            if (null != dataList) dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
        }

        @Override
        protected View newView(Context context, int position, ViewGroup viewGroup) {
            // Each row inflates item_baby2_bg, and the holder is tagged onto it so bindView can
            // fetch it with getTag.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_baby2_bg, null);
            ViewHolder holder = new ViewHolder();
            view.setTag(holder);
            return view;
        }

        class ViewHolder {
            SimpleDraweeView icon;
            TextView add_person;
            TextView name;
        }
    }
}
