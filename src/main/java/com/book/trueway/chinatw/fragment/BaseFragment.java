/*
 * Base fragment that inflates layoutId(), attaches the title bar, then hands off to initView. Each
 * view it creates registers a local receiver for the action-bar back broadcast, which finishes the
 * host activity. Helper methods for the loading image and the soft keyboard pass through to the
 * host activity.
 */
package com.book.trueway.chinatw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.book.trueway.chinatw.BaseActivity;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.service.ActionBarService;

public abstract class BaseFragment extends Fragment {

    /**
     * Makes sure the title bar is attached only once per created view; onCreateView resets it.
     */
    private boolean isConfigure;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Hook for subclasses that need the inflater. By default it calls initView(view).
     */
    public void initView(View view, LayoutInflater inflater) {
        initView(view);
    }
    public abstract void initView(View view);
    public abstract int layoutId();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layoutId of 0 means the fragment has no view, so the toolbar setup and receiver
        // registration are skipped.
        if (layoutId() == 0)
            return null;
        View view = inflater.inflate(layoutId(), container, false);
        // The reset lets a recreated view attach its action bar again.
        isConfigure =false;
        // The toolbar is set up before initView, so subclasses see the action bar already
        // attached.
        initToolBar(view);
        initView(view, inflater);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        initMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void initMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * The loading-image helpers need the host to be com.book.trueway.chinatw.BaseActivity,
     * otherwise the cast throws.
     */
    public void initLoadImg(View loadView) {
        ((BaseActivity)(getActivity())).initLoadImg(loadView);
    }

    public void showLoadImg() {
        ((BaseActivity)(getActivity())).showLoadImg();
    }

    public void dismissLoadImg() {
        ((BaseActivity)(getActivity())).dismissLoadImg();
    }
    public void hideSoftInput(View view){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the given view's window, so the view must be attached to one.
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initToolBar, so a gone view leaves no receiver behind.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBackBtnReceiver);
    }

    public void initToolBar(View view){
        // Registered on every onCreateView, unregistered in onDestroyView; any back-click broadcast
        // finishes the host activity.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBackBtnReceiver,new IntentFilter("cn.com.quarelor.im.action_bar_back_click"));
        // Only fragments that implement ConfigureTitleBar get the action bar; the layout must
        // contain R.id.action_bar.
        if (!isConfigure && this instanceof ConfigureTitleBar) {
            isConfigure = true;
            ActionBarService.getInstance().attach((ConfigureTitleBar) this, view.findViewById(R.id.action_bar));
        }
    }

    // 接收 点击事件
    private BroadcastReceiver mBackBtnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // The animation is applied right after finish, so the closing screen slides out to the
            // right.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        }
    };
}
