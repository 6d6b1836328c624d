/*
 * Shows a list of people allowed to do special pickups, with a profile header and an add button in
 * the footer. initView fills a one-column HeaderGridView with two fixed ChooseItem rows, adds the
 * header and footer, and only then sets the adapter. Tapping the header's profile area opens
 * personDetailFragment, and the footer button opens AddDeliveFragment, each in a new activity with
 * no arguments. The inner adapter builds each row in newView, keeps its looked-up children in a
 * ViewHolder stored as the view's tag, and fills them in bindView. The title bar has a back arrow
 * that finishes the activity, a fixed title and no right item.
 */
package com.book.trueway.chinatw.fragment.School;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.word.util.DisplayUtil;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.fragment.MyMessage.personDetailFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.widgets.DrawableCenterTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ChooseItem;
import com.quarelor.app.uilib.widget.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊接送名单
 */
public class SpecialdeliveFragment extends BaseAppFragment implements ConfigureTitleBar{
    private HeaderGridView gridView;
    private MaintabAdapter bAdapter;
    private List<ChooseItem> tabData;
    private SimpleDraweeView person_img;
    private View view_header;

    @Override
    public void initView(View view) {
        initLoadImg(view.findViewById(R.id.loading));

        // The grid is the AbsListView that later receives the header view, the footer view and the
        // adapter, so it must be found before headView and footView run.
        gridView = (HeaderGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());

        tabData = new ArrayList<>();
        tabData.add(new ChooseItem("陳大文", "10000000001", 1, R.drawable.head));
        tabData.add(new ChooseItem("林小美", "10000000002", 1, R.drawable.head));

        // The adapter's addAll clears its own list before copying, so calling it again replaces
        // the rows rather than appending to them.
        bAdapter.addAll(tabData);


        // Header and footer are attached before setAdapter below, and they read gridView, so they
        // must come after it is assigned; keep this order when moving code.
        headView();
        footView();

        // One column makes the grid lay out like a list, with one item per row and 1 pixel between
        // rows.
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
    }
    /**
     * 上方内容
     */
    public void headView(){
        // Inflating with a null parent means any layout_ attributes on the root of the header
        // layout are not applied; the grid gives the view default layout params when it is added.
        view_header = getActivity().getLayoutInflater().inflate(R.layout.headview, null);
        gridView.addHeaderView(view_header);
        person_img= (SimpleDraweeView) view_header.findViewById(R.id.person_img);
        if(TextUtils.isEmpty("")){
            Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);

            person_img.setImageURI(uri);
        }else{
            String url= "";
            Uri uri = Uri.parse(url);
            person_img.setImageURI(uri);
        }
        LinearLayout person_icon= (LinearLayout) view_header.findViewById(R.id.person_icon);
        // The click is set on the whole profile container, so a tap anywhere in it, not just on
        // the image, opens the profile detail screen.
        person_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtil.navigateToInNewActivity(getActivity(), personDetailFragment.class,
                        null);
            }
        });
    }

    public void footView(){
        // AbsListView.LayoutParams is used because this row becomes a child of the grid; its
        // height is 70 dp converted to pixels for the current screen density.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(70));
        LinearLayout parentView = new LinearLayout(getActivity());
        parentView.setLayoutParams(params);

        // add button
        DrawableCenterTextView addButton = new DrawableCenterTextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Drawable drawable= getActivity().getResources().getDrawable(R.drawable.special_add);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // A 10 dp margin on every side of the 70 dp footer leaves the button about 50 dp tall and
        // inset from both edges.
        int margin = DisplayUtil.convertDIP2PX(10);
        lp.setMargins(margin, margin, margin, margin);
        addButton.setLayoutParams(lp);
        addButton.setTextColor(Color.WHITE);
        addButton.setText("新增名單");
        addButton.setGravity(Gravity.CENTER_VERTICAL);
        // setCompoundDrawables draws the icon at its current bounds, which is why setBounds is
        // called above; the left slot puts the icon before the text.
        addButton.setCompoundDrawables(drawable,null,null,null);
        // This padding between icon and text is given in pixels, not dp.
        addButton.setCompoundDrawablePadding(5);
        addButton.setBackgroundResource(R.drawable.btn_green);
        // The unit is given explicitly, so the 18 sp text scales with the user's font-size
        // setting.
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtil.navigateToInNewActivity(getActivity(), AddDeliveFragment.class,
                        null);
            }
        });
        parentView.addView(addButton);
        gridView.addFooterView(parentView);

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
        item.title ="家長接送名單";
        return item;
    }

    @Override
    public BarItem getRight() {
        return null;
    }


    private class MaintabAdapter extends EnhancedAdapter<ChooseItem> {

        public MaintabAdapter(Context context) {
            super(context);
        }

        /**
         * Replaces the adapter's contents with the given list and tells the grid to redraw.
         */
        @Override
        public void addAll(List<ChooseItem> list) {
            if (dataList != null)
                dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();

        }

        @Override
        protected void bindView(View view, Context context, int i) {
            // The ViewHolder was stored as the tag when newView created this row, so bindView does
            // no view lookups.
            ViewHolder holder = (ViewHolder) view.getTag();
            final ChooseItem anno = getItem(i);
            // Type 1 shows the parent badge; any other type uses INVISIBLE instead of GONE, so the
            // badge keeps its space and rows stay aligned.
            if (anno.getType()==1){
                holder.type.setImageResource(R.drawable.jiazhang);
                holder.type.setVisibility(View.VISIBLE);
            }else {
                holder.type.setVisibility(View.INVISIBLE);
            }
            holder.name.setText(anno.getTitle());
            // The content view is hidden and takes no space; the item's content string is shown in
            // the text view instead.
            holder.content.setVisibility(View.GONE);
            holder.text.setText(anno.getContent());
            Uri uri = Uri.parse("res:///" + anno.getDrawable());
                holder.person_img.setImageURI(uri);
        }

        @Override
        protected View newView(Context context, int i, ViewGroup viewGroup) {
            // The row is inflated with no parent, so any layout_ attributes on the row's root are
            // not applied.
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_other_user, null);
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.person_img= (SimpleDraweeView) view.findViewById(R.id.person_img);
            holder.type = (ImageView) view.findViewById(R.id.type);
            view.setTag(holder);
            return view;
        }

        /**
         * Holds the row's child views so they are found once, in newView, and reused each time
         * bindView fills the row.
         */
        class ViewHolder {
            TextView name;
            TextView content;
            TextView text;
            SimpleDraweeView person_img;
            ImageView type;
        }
    }
}
