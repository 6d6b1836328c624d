// Stand-in for the maker's UI library grid (com.quarelor.app.uilib.widget.ScollGridView): a GridView
// for use inside a scroll view, so it is as tall as all its rows and does not scroll itself.
package com.quarelor.app.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScollGridView extends GridView {

    public ScollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
