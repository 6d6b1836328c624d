/*
 * Shows the school page of whichever child is current, reusing HomeFragment's web view and
 * JavaScript bridge but with its own title bar. When opened with onback=1, the left button is a
 * back button that closes the activity; otherwise it is hidden. The page can switch the button,
 * through setTitle, to one that steps back inside the page.
 */
package com.book.trueway.chinatw.fragment.Today;

import com.book.quarelor.chinatw.ApiUtil;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.trueway.chinatw.Maintab1Activity;
import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment2.HomeFragment;

/**
 * 上學 tab: the current child's school page, shown and bridged (AOS) like the home tab.
 * Opened with Bundle "onback"="1" it has a back button that closes its activity.
 */
public class TodayDofragment extends HomeFragment {
    private ImageView leftBtn;
    private TextView barTitle;

    @Override
    protected String getStartUrl() {
        return String.format(ApiUtil.shangxuefangxueUrl, MyApp.getInstance().getChildAccount().getStudentId());
    }

    /**
     * 重新加载上学页面（当前孩子）
     */
    public void reload() {
        // Does nothing until the web view exists. getStartUrl reads the current child each time,
        // so a reload shows the page of the child selected now.
        if (webView != null) {
            hideRefershBtn();
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(getStartUrl());
        }
    }

    private boolean isOnBack() {
        // Without arguments, as when the container activity got no bundle, or with any value other
        // than "1", the button stays hidden.
        return getArguments() != null && "1".equals(getArguments().getString("onback"));
    }

    @Override
    public void initBar(View view) {
        leftBtn = (ImageView) view.findViewById(R.id.btn_left);
        barTitle = (TextView) view.findViewById(R.id.title);
        barTitle.setText(getResources().getString(R.string.home_3));
        view.findViewById(R.id.btn_right).setVisibility(View.GONE);
        view.findViewById(R.id.right_relative).setVisibility(View.GONE);
        initLeft();
    }

    private void initLeft() {
        if (isOnBack()) {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setImageResource(R.drawable.back);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            // INVISIBLE keeps the button's space in the bar; clearing the listener drops any back
            // action setTitle may have set.
            leftBtn.setVisibility(View.INVISIBLE);
            leftBtn.setOnClickListener(null);
        }
    }

    @JavascriptInterface
    @Override
    public void setTitle(final String title, final String back) {
        if (getActivity() != null) {
            // Calls through @JavascriptInterface arrive off the UI thread, so the view changes are
            // posted to it. The null checks are repeated inside because the fragment may lose its
            // views or activity before the runnable runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (barTitle == null || getActivity() == null) {
                        return;
                    }
                    barTitle.setText(title);
                    boolean inTab = getActivity() instanceof Maintab1Activity;
                    if ("1".equals(back)) {
                        if (inTab) {
                            ((Maintab1Activity) getActivity()).ButtonGone();
                        }
                        leftBtn.setVisibility(View.VISIBLE);
                        leftBtn.setImageResource(R.drawable.back);
                        leftBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Back is handled here by the page's own AOS.goBack script rather
                                // than by closing the activity.
                                webView.loadUrl("javascript:AOS.goBack()");
                            }
                        });
                    } else {
                        if (inTab) {
                            ((Maintab1Activity) getActivity()).ButtonVisible();
                        }
                        initLeft();
                    }
                }
            });
        }
    }
}
