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

/**
 * Full-screen popup on a dimmed background showing the weekly assessment in a panel. Taps on
 * the assessment rows go to the one itemsOnClick listener, which tells them apart by view id.
 */
public class TakeStudyPopWin extends PopupWindow
{
	private View view;
	ImageView btn_cancel;
	private TextView item1, item2, item3;

	@SuppressWarnings("deprecation")
	public TakeStudyPopWin(Context mContext, View.OnClickListener itemsOnClick)
	{

		this.view = LayoutInflater.from(mContext).inflate(
				R.layout.study_popwin_layout, null);
		btn_cancel = (ImageView) view.findViewById(R.id.study_pop_cancel);

		// Cancel always dismisses, whatever itemsOnClick does.
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		item1 = (TextView) view.findViewById(R.id.study_pop_item1);
		item2 = (TextView) view.findViewById(R.id.study_pop_item2);
		item3 = (TextView) view.findViewById(R.id.study_pop_item3);

		// 设置按钮监听
		item1.setOnClickListener(itemsOnClick);
		item2.setOnClickListener(itemsOnClick);
		item3.setOnClickListener(itemsOnClick);

		this.setOutsideTouchable(true);

		// 点击弹出布局外的区域时关闭
		this.view.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{

				// The panel sits in the middle, so a touch above or below it dismisses the
				// popup when the finger is released.
				View panel = view.findViewById(R.id.study_pop_layout);
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < panel.getTop() || y > panel.getBottom())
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
		// The same dimmed background as TakeTodayPopWin.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.take_photo_anim);
	}

}
