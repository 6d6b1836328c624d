/*
 * Lists teacher notices and hosts a floating quick menu. initView fills a one-column
 * HeaderGridView with six ChooseItem rows that carry only a drawable id, registers the fragment as
 * item-click listener, and calls initToTab. initToTab loads six AnimatorSets from one animator
 * resource and hands addReturnView a DialogInterface.OnClickListener, whose which value picks the
 * action. Value 0 toggles the menu panel and starts the six fab animations one after another;
 * values 1 to 6 close the panel, and all of them except 3 open another fragment in a new activity.
 * isAdd records whether the panel is open and is shared by case 0 and hideFABMenu.
 */
package com.book.trueway.chinatw.fragment.Teacher;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BabyFragment.BaByOnedayFragment;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.fragment.MyInfo.MyMessageFragment;
import com.book.trueway.chinatw.fragment.School.SchoolFragment;
import com.book.trueway.chinatw.fragment.TimeTree.TimeTreefragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ChooseItem;
import com.quarelor.app.uilib.widget.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class TeacherWarnFragment extends BaseAppFragment implements ConfigureTitleBar, AdapterView.OnItemClickListener {
    private HeaderGridView gridView;
    private MaintabAdapter bAdapter;
    private List<ChooseItem> tabData;
    /**
     * One AnimatorSet per fab, because a set animates only the target it was last given, so six
     * views animating at once need six instances.
     */
    private AnimatorSet addBillTranslate1;
    private AnimatorSet addBillTranslate2;
    private AnimatorSet addBillTranslate3;
    private AnimatorSet addBillTranslate4;
    private AnimatorSet addBillTranslate5;
    private AnimatorSet addBillTranslate6;
    /**
     * False means the menu panel is closed, which is the state at start.
     */
    private boolean isAdd = false;

    @Override
    public void initView(View view) {
        gridView = (HeaderGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());

        tabData = new ArrayList<>();

        // 生成模擬數據
        Integer[] items = {
                R.drawable.main_baby,
                R.drawable.main_tree,
                R.drawable.main_today,
                R.drawable.main_teacher,
                R.drawable.main_message,
                R.drawable.main_school,
        };
        // Each resource id is unboxed from Integer, and one row is added per id, giving six rows.
        for (int item : items) {
            ChooseItem stand = new ChooseItem();
            stand.setDrawable(item);
            tabData.add(stand);
        }
        // addAll clears the adapter's list first, so this sets exactly these six rows.
        bAdapter.addAll(tabData);

        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
        gridView.setOnItemClickListener(this);
        initToTab(view);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        FragmentUtil.navigateToInNewActivity(getActivity(), TeachWarnDetailFragment.class, null);


    }

    @Override
    public int layoutId() {
        return R.layout.listview;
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
        item.title = "老師叮嚀";
        return item;
    }

    /**
     * Only an icon is set here; this item is given no click listener.
     */
    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.search;
        return item;
    }

    private class MaintabAdapter extends EnhancedAdapter<ChooseItem> {

        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<ChooseItem> list) {
            if (dataList != null)
                dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View view, Context context, int i) {
        }

        @Override
        protected View newView(Context context, int i, ViewGroup viewGroup) {
            // The row is inflated with no parent, so any layout_ attributes on its root are not
            // applied.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_teacher_warn, null);
            ViewHolder holder = new ViewHolder();

            view.setTag(holder);
            return view;
        }

        class ViewHolder {
            SimpleDraweeView iconView;
            TextView contentView;
            ImageView imageView;
            ImageView closeView;
        }
    }

    /**
     * 初始化动画
     */
    private void initAnimater() {
        // All six sets come from the same resource, so every fab plays the same animation and
        // differs only in target and start delay.
        addBillTranslate1 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
        addBillTranslate2 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
        addBillTranslate3 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
        addBillTranslate4 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
        addBillTranslate5 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
        addBillTranslate6 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);


    }

    /**
     * 隐藏浮动按钮菜单
     */
    private void hideFABMenu(LinearLayout rlAddBill, FloatingActionButton menu) {
        // Hides the panel, restores the menu icon and clears isAdd, so the next case 0 opens the
        // panel again rather than closing it.
        rlAddBill.setVisibility(View.GONE);
        menu.setImageResource(R.drawable.icon_fast_menu);
        isAdd = false;
    }

    public void initToTab(final View view) {

        // 最底层的几个导航按钮生成动画
        initAnimater();
        //图表和菜单的选项监听事件
        addReturnView(view, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FloatingActionButton menu = (FloatingActionButton) view.findViewById(R.id.menu);
                ImageView fab_1 = (ImageView) view.findViewById(R.id.fab_1);
                ImageView fab_2 = (ImageView) view.findViewById(R.id.fab_2);
                ImageView fab_3 = (ImageView) view.findViewById(R.id.fab_3);
                ImageView fab_4 = (ImageView) view.findViewById(R.id.fab_4);
                ImageView fab_5 = (ImageView) view.findViewById(R.id.fab_5);
                ImageView fab_6 = (ImageView) view.findViewById(R.id.fab_6);
                LinearLayout rlAddBill = (LinearLayout) view.findViewById(R.id.rlAddBill);
                switch (which) {
                    case 0://加号
                        if (isAdd) {
                        }
                        menu.setImageResource(R.drawable.icon_fast_menu);
                        // Flips the panel state: when closed it becomes visible and the fabs
                        // animate in, and when open it is only hidden, with no reverse animation.
                        isAdd = !isAdd;
                        rlAddBill.setVisibility(isAdd ? View.VISIBLE : View.GONE);
                        if (isAdd) {
                            // fab_1 keeps whatever start delay the animator resource defines; the
                            // others are staggered at 150, 250, 350, 450 and 550 ms, 100 ms apart
                            // after the second.
                            addBillTranslate1.setTarget(fab_1);
                            addBillTranslate1.start();

                            addBillTranslate2.setTarget(fab_2);
                            // The delay is set again on each opening, so every time the panel
                            // opens it replays with the same stagger.
                            addBillTranslate2.setStartDelay(150);
                            addBillTranslate2.start();

                            addBillTranslate3.setTarget(fab_3);
                            addBillTranslate3.setStartDelay(250);
                            addBillTranslate3.start();

                            addBillTranslate4.setTarget(fab_4);
                            addBillTranslate4.setStartDelay(350);
                            addBillTranslate4.start();

                            addBillTranslate5.setTarget(fab_5);
                            addBillTranslate5.setStartDelay(450);
                            addBillTranslate5.start();

                            addBillTranslate6.setTarget(fab_6);
                            addBillTranslate6.setStartDelay(550);
                            addBillTranslate6.start();
                        }
                        break;
                    case 1:
                        // The panel is closed before navigating, so it is already hidden when the
                        // user comes back to this screen.
                        hideFABMenu(rlAddBill, menu);
                        FragmentUtil.navigateToInNewActivity(getActivity(), SchoolFragment.class, null);
                        break;
                    case 2:
                        hideFABMenu(rlAddBill, menu);
                        FragmentUtil.navigateToInNewActivity(getActivity(), MyMessageFragment.class, null);

                        break;
                    case 3:
                        hideFABMenu(rlAddBill, menu);
                        // Case 3 only closes the panel and opens no screen.
                        break;
                    case 4:
                        hideFABMenu(rlAddBill, menu);
                        FragmentUtil.navigateToInNewActivity(getActivity(), TodayDofragment.class, null);
                        break;
                    case 5:
                        hideFABMenu(rlAddBill, menu);
                        FragmentUtil.navigateToInNewActivity(getActivity(), TimeTreefragment.class, null);
                        break;
                    case 6:
                        hideFABMenu(rlAddBill, menu);
                        FragmentUtil.navigateToInNewActivity(getActivity(), BaByOnedayFragment.class, null);
                        break;
                    // Any other which value leaves the panel and isAdd unchanged.
                    default:
                        break;
                }
            }
        });
    }
}
