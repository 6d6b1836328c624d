/*
 * Builds a one-column list screen with a header view above three fixed entries, plus a floating
 * action menu. initView fills the adapter with the entries, adds the header through headView, then
 * wires list clicks and the menu through initToTab. A list click opens another screen in a new
 * activity, chosen by the clicked entry's drawable id. The header's phone image shows a
 * single-button dialog whose button closes it. The menu keeps its open state in isAdd and plays
 * six staggered slide-in animations when it opens.
 */
package com.book.trueway.chinatw.fragment.School;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.book.trueway.chinatw.fragment.Teacher.TeacherWarnFragment;
import com.book.trueway.chinatw.fragment.TimeTree.TimeTreefragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ChooseItem;
import com.quarelor.app.uilib.widget.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class SchoolFragment extends BaseAppFragment implements ConfigureTitleBar, AdapterView.OnItemClickListener {
    private HeaderGridView gridView;
    private MaintabAdapter bAdapter;
    private List<ChooseItem> tabData;
    private View view_header;
    private CustomDialog.Builder builder;
    private CustomDialog mDialog;
    private SimpleDraweeView person_img;
    /**
     * True while the floating menu panel is showing. The toggle choice flips it and hideFABMenu
     * clears it, so the next toggle opens the panel again.
     */
    private boolean isAdd = false;
    /**
     * There are six separate sets loaded from one animator resource, one per menu button, because
     * setTarget points a set at a single view and one instance cannot animate six buttons at once.
     */
    private AnimatorSet addBillTranslate1;
    private AnimatorSet addBillTranslate2;
    private AnimatorSet addBillTranslate3;
    private AnimatorSet addBillTranslate4;
    private AnimatorSet addBillTranslate5;
    private AnimatorSet addBillTranslate6;

    @Override
    public void initView(View view) {
        initLoadImg(view.findViewById(R.id.loading));
        // Built once here and reused for every dialog this screen shows.
        builder = new CustomDialog.Builder(getActivity());
        gridView = (HeaderGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        tabData = new ArrayList<>();
        // Each entry holds a title, an icon drawable and a content text. The drawable id is what
        // onItemClick switches on, so each entry needs a distinct icon.
        tabData.add(new ChooseItem("語音接送時間設定", R.drawable.naozhong, "5分鐘"));
        tabData.add(new ChooseItem("特別接送", R.drawable.jiesong, "奶奶"));
        tabData.add(new ChooseItem("接送紀錄瀏覽", R.drawable.jilu, ""));
        // addAll replaces the adapter's list with these three entries and refreshes the grid.
        bAdapter.addAll(tabData);
        // This must run after gridView is assigned above, since headView adds its header to that
        // grid. It also runs here before the adapter is set.
        headView();
        // One column makes the grid behave as a plain list, and the 1-pixel spacing leaves thin
        // gaps between rows.
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
        gridView.setOnItemClickListener(this);
        // Loads the menu animators and registers the floating menu callback on the fragment's root
        // view.
        initToTab(view);
    }

    /**
     * Inflates the header without a parent and attaches it to the grid. Tapping its phone image
     * shows a dialog with an image resource, a message and null button text.
     */
    public void headView() {
        view_header = getActivity().getLayoutInflater().inflate(R.layout.school_headview, null);
        ImageView phone_image = (ImageView) view_header.findViewById(R.id.phone_image);
        phone_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dismiss listener reads mDialog only when clicked, and by then mDialog holds
                // the dialog created by this call.
                showSingleButtonDialog(R.drawable.school_dialog_image, "通知已成功發送至範例幼兒園", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });

            }
        });
        gridView.addHeaderView(view_header);
    }

    /**
     * Builds a single-button dialog from the shared builder with the given image resource,
     * message, button text and listener. It stores the dialog in mDialog so listeners can dismiss
     * it, then shows it. Each call replaces the previous mDialog.
     */
    private void showSingleButtonDialog(int resouse, String alertText, String btnText, View.OnClickListener onClickListener) {
        mDialog = builder.
                setMessage(alertText).
                setSingleButton(btnText, onClickListener).
                createSingleButtonDialog(getActivity(), resouse);
        mDialog.show();
    }

    @Override
    public int layoutId() {
        return R.layout.listview;
    }

    @Override
    public BarItem getLeft() {
        BarItem leftItem = new BarItem();
        leftItem.drawable = R.drawable.back;
        leftItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        };
        return leftItem;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem titleItem = new BarItem();
        titleItem.title = "上學／放學";
        return titleItem;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ChooseItem item = (ChooseItem) adapterView.getItemAtPosition(i + 1);

        // The entry's icon id, not its title, picks the destination screen. An id matching none of
        // the cases below opens nothing.
        switch (item.getDrawable()) {
            case R.drawable.jiesong:
                FragmentUtil.navigateToInNewActivity(getActivity(), SpecialdeliveFragment.class, null);
                break;
            case R.drawable.jilu:
                FragmentUtil.navigateToInNewActivity(getActivity(), SchoolRecordFragment.class, null);
                break;
            case R.drawable.naozhong:
                FragmentUtil.navigateToInNewActivity(getActivity(), TimeSetFragment.class, null);
                break;
        }


    }

    /**
     * Adapter for the entries. It draws each icon to the left of its title and puts the content
     * text in a second view.
     */
    private class MaintabAdapter extends EnhancedAdapter<ChooseItem> {

        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<ChooseItem> datas) {
            if (dataList != null) {
                dataList.clear();
            }
            dataList.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View paramView, Context paramContext,
                                int position) {
            // The tag is the ViewHolder set in newView, so every view bound here must have been
            // created by newView.
            ViewHolder vh = (ViewHolder) paramView.getTag();
            Drawable drawable = mContext.getResources().getDrawable(
                    getItem(position).getDrawable());
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are
            // first sized to its minimum width and height. Without this the icon would have empty
            // bounds and not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            vh.item_title.setText(getItem(position).getTitle());
            vh.item_title.setCompoundDrawables(drawable, null, null, null);
            vh.item_content.setText(getItem(position).getContent());
        }

        class ViewHolder {
            TextView item_title;
            TextView item_content;
        }

        @Override
        protected View newView(Context paramContext, int position,
                               ViewGroup paramViewGroup) {
            // Inflates one row without a parent and caches its two text views in a tagged
            // ViewHolder for bindView.
            LayoutInflater flater = LayoutInflater.from(paramContext);
            View convertView = flater.inflate(R.layout.item_content, null);
            ViewHolder vh = new ViewHolder();
            vh.item_title = (TextView) convertView.findViewById(R.id.item_title);
            vh.item_content = (TextView) convertView.findViewById(R.id.item_content);
            convertView.setTag(vh);
            return convertView;
        }

    }

    /**
     * Loads the six slide-in sets. initToTab calls this before registering the callback that
     * starts them, so none is null when the menu opens.
     */
    private void initAnimater() {
        addBillTranslate1 = (AnimatorSet) AnimatorInflater.loadAnimator(
                getActivity(), R.animator.add_bill_anim);
        addBillTranslate2 = (AnimatorSet) AnimatorInflater.loadAnimator(
                getActivity(), R.animator.add_bill_anim);
        addBillTranslate3 = (AnimatorSet) AnimatorInflater.loadAnimator(
                getActivity(), R.animator.add_bill_anim);
        addBillTranslate4 = (AnimatorSet) AnimatorInflater.loadAnimator(
                getActivity(), R.animator.add_bill_anim);
        addBillTranslate5 = (AnimatorSet) AnimatorInflater.loadAnimator(
                getActivity(), R.animator.add_bill_anim);
        addBillTranslate6 = (AnimatorSet) AnimatorInflater.loadAnimator(
                getActivity(), R.animator.add_bill_anim);

    }

    /**
     * Closes the menu by hiding the button panel, restoring the menu icon and clearing isAdd, so
     * the next toggle opens the panel again.
     */
    private void hideFABMenu(LinearLayout rlAddBill, FloatingActionButton menu) {
        rlAddBill.setVisibility(View.GONE);
        menu.setImageResource(R.drawable.icon_fast_menu);
        isAdd = false;
    }

    /**
     * Registers a callback with addReturnView whose which argument selects the action. 0 toggles
     * the menu panel, 1 only closes it, and 2 through 6 close it and then open a screen in a new
     * activity.
     */
    public void initToTab(View view) {
        initAnimater();
        addReturnView(view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The views are looked up from the fragment root on every callback instead of
                // being cached in fields.
                FloatingActionButton menu = (FloatingActionButton) view.findViewById(R.id.menu);
                ImageView fab_1 = (ImageView) view.findViewById(R.id.fab_1);
                ImageView fab_2 = (ImageView) view.findViewById(R.id.fab_2);
                ImageView fab_3 = (ImageView) view.findViewById(R.id.fab_3);
                ImageView fab_4 = (ImageView) view.findViewById(R.id.fab_4);
                ImageView fab_5 = (ImageView) view.findViewById(R.id.fab_5);
                ImageView fab_6 = (ImageView) view.findViewById(R.id.fab_6);
                LinearLayout rlAddBill = (LinearLayout) view.findViewById(R.id.rlAddBill);
                switch (which) {
                    case 0:
                        if (isAdd) {

                        }
                        menu.setImageResource(R.drawable.icon_fast_menu);
                        // isAdd is flipped first, so both the panel's visibility and whether the
                        // animations below run follow the new state. Closing only hides the panel.
                        isAdd = !isAdd;
                        rlAddBill.setVisibility(isAdd ? View.VISIBLE : View.GONE);
                        if (isAdd) {
                            // staggered start so the menu buttons slide in one after another
                            addBillTranslate1.setTarget(fab_1);
                            addBillTranslate1.start();
                            // The first button starts with no delay set here, and the rest follow
                            // at 150, 250, 350, 450 and 550 ms. The delays stay on each set
                            // instance, so reopening the menu replays the same timing.
                            addBillTranslate2.setTarget(fab_2);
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
                        hideFABMenu(rlAddBill, menu);
                        break;
                    case 2:
                        // The panel is closed before navigating, so it is already shut when this
                        // screen shows again.
                        hideFABMenu(rlAddBill, menu);
                        FragmentUtil.navigateToInNewActivity(getActivity(), MyMessageFragment.class, null);
                        break;
                    case 3:
                        hideFABMenu(rlAddBill, menu);
                        FragmentUtil.navigateToInNewActivity(getActivity(), TeacherWarnFragment.class, null);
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
                }
            }
        });
    }
}
