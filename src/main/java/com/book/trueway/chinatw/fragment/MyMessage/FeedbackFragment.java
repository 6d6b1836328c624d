/*
 * Shows the feedback_layout screen and fills the title bar: a back icon on the left that finishes
 * the hosting activity, a fixed title, and a right-hand text item. initView sets nothing up.
 */
package com.book.trueway.chinatw.fragment.MyMessage;

import android.view.View;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;

public class FeedbackFragment extends BaseAppFragment implements ConfigureTitleBar {
	@Override
	public void initView(View view) {
	}

	@Override
	public int layoutId() {
		return R.layout.feedback_layout;
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		};
		return item;
	}

	@Override
	public BarItem getBarTitle() {
		BarItem item = new BarItem();
		item.title = "聯繫我們";
		return item;
	}

	@Override
	public BarItem getRight() {
		// Only a title is set here, with no drawable and no click listener, so tapping the
		// right-hand item does nothing in the shown code.
		BarItem item = new BarItem();
		item.title = "發送";
		return item;
	}

}
