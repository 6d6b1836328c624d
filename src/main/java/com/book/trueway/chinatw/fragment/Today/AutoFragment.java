/*
 * Captures a parent's signature. The user draws on a SignView and can wipe it with the clear
 * button. The title bar's right item sends the signature to AutoEvent subscribers on EventBus and
 * closes the activity.
 */
package com.book.trueway.chinatw.fragment.Today;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.trueway.chinatw.Event.AutoEvent;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.util.SignView;
import com.quarelor.app.uilib.tool.ToastUtil;

import de.greenrobot.event.EventBus;

public class AutoFragment extends BaseAppFragment implements ConfigureTitleBar {

    ImageView imageView;
    SignView signView;

    @Override
    public void initView(View view) {
        signView = (SignView) view.findViewById(R.id.signview);
        imageView = (ImageView) view.findViewById(R.id.img);
        // The clear button only resets the drawing; nothing is posted.
        TextView button1 = (TextView) view.findViewById(R.id.btn2);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                signView.clear();
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.auto_layout;
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        };
        return item;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem item = new BarItem();
        item.title = "家長簽名";
        return item;
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.title = "完成";
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null bitmap means nothing has been signed, so the screen stays open and shows
                // a prompt.
                if(signView.getBitmap()==null){
                    ToastUtil.showMessage(getActivity(),"請先簽名！");
                }else {
                    // The event carries both the bitmap and what saveBitmap returns. Both are
                    // computed with the still-open activity before finish is called.
                    EventBus.getDefault().post(new AutoEvent(signView.getBitmap(), signView.saveBitmap(getActivity())));
                    getActivity().finish();
                }
            }
        };
        return item;
    }
}
