/*
 * Adds two helpers to BaseFragment. One forwards JSON commands to the host activity. The other
 * puts a floating return menu into the fragment's layout. The menu button and the six fab buttons
 * all report to one DialogInterface.OnClickListener, each with its own index, so a fragment
 * handles every click in a single callback.
 */
package com.book.trueway.chinatw.fragment;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.activity.BaseAppActivity;

public abstract class BaseAppFragment extends BaseFragment {
    public void jsCommand(String data){
        // The host activity must be a BaseAppActivity, otherwise the cast throws.
        BaseAppActivity activity = (BaseAppActivity) getActivity();
        activity.jsCommand(data);
    }
    public void addReturnView(View rootView, final DialogInterface.OnClickListener listener) {
        // The layout must contain a view with id root. The params below only take effect if that
        // view is a RelativeLayout.
        ViewGroup group = (ViewGroup) rootView.findViewById(R.id.root);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.return_view, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        view.setLayoutParams(lp);
        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button reports index 0 with a null dialog. The fab buttons report 1 to
                // 6.
                listener.onClick(null, 0);
            }
        });
        setClickListener((ImageView) view.findViewById(R.id.fab_1),listener, 1);
        setClickListener((ImageView) view.findViewById(R.id.fab_2),listener,2);
        setClickListener((ImageView) view.findViewById(R.id.fab_3),listener,3);
        setClickListener((ImageView) view.findViewById(R.id.fab_4),listener,4);
        setClickListener((ImageView) view.findViewById(R.id.fab_5),listener,5);
        setClickListener((ImageView) view.findViewById(R.id.fab_6),listener,6);
        // The overlay is added last, so it sits above the root's other children.
        group.addView(view);
    }

    /**
     * Wraps the listener so that a click on the button passes index i with a null dialog.
     */
    private void setClickListener(ImageView button,final DialogInterface.OnClickListener listener,
                                  final int i){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(null, i);
            }
        });
    }
}
