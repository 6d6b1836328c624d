/*
 * Plain holder for one title-bar slot; ActionBarService treats drawable -1 and a null title as
 * leave-unchanged.
 */
package com.book.trueway.chinatw.model;

import android.view.View;

public class BarItem {

    public String title = null;
    public int drawable = -1;
    public View.OnClickListener listener;

}
