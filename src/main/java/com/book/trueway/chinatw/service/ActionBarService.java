/*
 * Fills a title bar view from a ConfigureTitleBar. attach stores the configurer and at once sets
 * up the btn_left, title and btn_right views; releaseReference drops it, so later
 * configureActionBar calls do nothing. getInstance fetches the instance that the application
 * context returns from getSystemService under ACTION_BAR_SERVICE. When the left item has no
 * listener, a click broadcasts ACTION_BAR_BACK_CLICK through LocalBroadcastManager.
 */
package com.book.trueway.chinatw.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;

public class ActionBarService {

    public static final String ACTION_BAR_SERVICE = "cn.com.quarelor.im.action_bar_service";
    public static final String ACTION_BAR_BACK_CLICK = "cn.com.quarelor.im.action_bar_back_click";
    private Context mcontext;
    private ConfigureTitleBar mConfigure;

    public ActionBarService(Context context) {
        mcontext = context;
    }

    public static ActionBarService getInstance() {
        // Throws IllegalStateException rather than returning null when nothing answers to that
        // name.
        ActionBarService service = (ActionBarService) MyApp.getContext().getSystemService((ACTION_BAR_SERVICE));
        if (service == null) {
            throw new IllegalStateException("actionBar service not available");
        }
        return service;
    }

    /**
     * 添加当前配置
     *
     * @param configurer
     * @param view
     */
    public void attach(ConfigureTitleBar configurer, View view) {
        // The configurer stays stored, so a later configureActionBar(view) redraws from it until
        // releaseReference clears it.
        mConfigure = configurer;
        configureActionBar(view);
    }

    public void releaseReference() {
        mConfigure = null;
    }

    public void configureActionBar(final View view) {
        // Returns quietly if either is missing; the lookups below assume the view contains
        // btn_left, title and btn_right.
        if (view == null || mConfigure == null) {
            return;
        }
        View button;

        BarItem item = mConfigure.getLeft();
        button = view.findViewById(R.id.btn_left);
        if (item == null) {
            // INVISIBLE keeps the slot's layout space, and clearing the listener stops a handler
            // from an earlier configuration firing.
            button.setVisibility(View.INVISIBLE);
            button.setOnClickListener(null);
        } else {
            button.setVisibility(View.VISIBLE);
            // -1 leaves the current image; the cast assumes btn_left is an ImageView.
            if (item.drawable != -1) {
                ((ImageView) button).setImageResource(item.drawable);
            }
            if (item.listener == null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // sendBroadcastSync runs the registered receivers before returning, so
                        // back handling finishes inside the click.
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcastSync(new Intent(ACTION_BAR_BACK_CLICK));
                    }
                });
            } else {
                button.setOnClickListener(item.listener);
            }
        }

        item = mConfigure.getBarTitle();
        Button bartitle = (Button) view.findViewById(R.id.title);
        if (item == null) {
            bartitle.setVisibility(View.INVISIBLE);
            bartitle.setOnClickListener(null);
        } else {
            bartitle.setVisibility(View.VISIBLE);
            if (item.drawable == -1) {
                // An empty BitmapDrawable replaces any earlier background when no drawable is
                // given.
                bartitle.setBackgroundDrawable(new BitmapDrawable());
            } else {
                bartitle.setBackgroundResource(item.drawable);
            }
            // A null title leaves the existing text instead of blanking it.
            if (item.title != null) {
                bartitle.setText(item.title);
            }

            // A null listener here removes any earlier handler, unlike the left button, which
            // falls back to the back broadcast.
            bartitle.setOnClickListener(item.listener);
        }

        item = mConfigure.getRight();
        Button right = (Button) view.findViewById(R.id.btn_right);
        if (item == null) {
            right.setVisibility(View.INVISIBLE);
            right.setOnClickListener(null);
        } else {
            right.setVisibility(View.VISIBLE);
            if (item.drawable == -1) {
                right.setBackgroundDrawable(new BitmapDrawable());
            } else {
                right.setBackgroundResource(item.drawable);
            }

            if (item.title != null) {
                right.setText(item.title);
            }

            right.setOnClickListener(item.listener);
        }
    }

}
