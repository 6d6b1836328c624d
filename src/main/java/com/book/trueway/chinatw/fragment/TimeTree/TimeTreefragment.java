/*
 * A screen that shows the feedback layout and binds no views. It gives the title bar a back button
 * that finishes the host activity, a fixed title and no right-hand item.
 */
package com.book.trueway.chinatw.fragment.TimeTree;

import android.view.View;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;

public class TimeTreefragment extends BaseAppFragment implements ConfigureTitleBar {

    @Override
    public void initView(View view) {

    }

    @Override
    public int layoutId() {
        return R.layout.feedback_layout;
    }
    @Override
    public BarItem getLeft() {
        BarItem left=new BarItem();
        left.drawable=R.drawable.back;
        left.listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
        return left;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem title=new BarItem();
        title.title="時光森林";
        return title;
    }

    @Override
    public BarItem getRight() {
        return null;
    }


}
