package com.book.trueway.chinatw.fragment2;

import com.book.quarelor.chinatw.ApiUtil;
import android.view.View;

import com.book.trueway.chinatw.R;

/**
 * 育兒 tab: the parent pages' parenting page, shown and bridged (AOS) exactly like the home tab.
 */
public class Home1Fragment extends HomeFragment {

    @Override
    protected String getStartUrl() {
        return ApiUtil.baobaoyiriUrl;
    }

    @Override
    public void initBar(View view) {
        super.initBar(view);
        titleTV.setText(getResources().getString(R.string.home_2));
    }
}
