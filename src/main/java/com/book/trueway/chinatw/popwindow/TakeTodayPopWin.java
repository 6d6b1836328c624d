/*
 * Full-screen popup that inflates today_popwin_layout, routes clicks on its four text items to the
 * caller's listener, and closes itself on the cancel icon or a tap above the pop_layout panel. The
 * constructor does all setup; the caller still has to show the window.
 */
package com.book.trueway.chinatw.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.trueway.chinatw.R;

public class TakeTodayPopWin extends PopupWindow
{
	private View view;
	ImageView btn_cancel;
	private TextView add_new_drug, copy_new_drug, update_new_drug, line1;
	private Context mContext;

@SuppressWarnings("deprecation")
public TakeTodayPopWin(Context mContext, View.OnClickListener itemsOnClick)
	{

		// A null root means the inflated root gets no parent layout params, so the window size is
		// set explicitly below with FILL_PARENT.
		this.view = LayoutInflater.from(mContext).inflate(
				R.layout.today_popwin_layout, null);
		btn_cancel=(ImageView) view.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		add_new_drug = (TextView) view.findViewById(R.id.add_new_drug);
		copy_new_drug = (TextView) view.findViewById(R.id.copy_new_drug);
		update_new_drug = (TextView) view.findViewById(R.id.update_new_drug);
		line1 = (TextView) view.findViewById(R.id.line1);

		// 设置按钮监听
		add_new_drug.setOnClickListener(itemsOnClick);
		copy_new_drug.setOnClickListener(itemsOnClick);
		update_new_drug.setOnClickListener(itemsOnClick);
		// One shared listener serves all four items, so it has to tell them apart by view id.
		line1.setOnClickListener(itemsOnClick);
		
		

		this.setOutsideTouchable(true);

		// 点击弹出布局上方区域时关闭
		this.view.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{

				// The panel top is relative to this root view, the same space as event.getY();
				// with the top at 600px, a release at y=400 dismisses and y=700 keeps the popup
				// open. Returning true consumes every touch on the root.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});
		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// ARGB color: black with alpha 0xb0 (176 of 255), a translucent dim behind the panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.take_photo_anim);
	}

	
}
