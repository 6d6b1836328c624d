package com.book.trueway.chinatw;

import android.os.Bundle;
import android.view.View;

import com.book.trueway.chinatw.activity.BaseAppActivity;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.service.ActionBarService;

/**
 * The app's activity base. It keeps the loading view a screen hands over with initLoadImg and
 * shows or hides it; an activity that implements ConfigureTitleBar gets its title bar
 * (R.id.action_bar) filled once onCreate has set the content.
 */
public class BaseActivity extends BaseAppActivity {

    private View loadView;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (this instanceof ConfigureTitleBar) {
            ActionBarService.getInstance().attach((ConfigureTitleBar) this, findViewById(R.id.action_bar));
        }
    }

    /**
     * Remembers the view that shows loading; null leaves the screen without one.
     */
    public void initLoadImg(View loadView) {
        this.loadView = loadView;
    }

    public void showLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }
}
