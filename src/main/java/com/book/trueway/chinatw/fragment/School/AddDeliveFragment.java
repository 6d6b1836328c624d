/*
 * Defines a screen whose content comes from one layout and whose initView sets nothing up, so it
 * only supplies the title-bar items. The left item shows the back icon and finishes the host
 * activity when tapped. The title names the screen, and the right item carries only a text label
 * with no listener attached.
 */
package com.book.trueway.chinatw.fragment.School;

import android.view.View;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;

public class AddDeliveFragment extends BaseAppFragment implements ConfigureTitleBar {

    @Override
    public void initView(View view) {

    }

    @Override
    public int layoutId() {
        return R.layout.delive_layout;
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
        titleItem.title = "新增接送名單";
        return titleItem;
    }

    @Override
    public BarItem getRight() {
        BarItem rightItem = new BarItem();
        rightItem.title = "完成";
        return rightItem;
    }
}
