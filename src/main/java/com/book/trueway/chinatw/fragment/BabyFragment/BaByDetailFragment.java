/*
 * Shows a child's daily detail record as a single-column list of six fixed cards: temperature,
 * feeding, diapers, sleep, health and medication. initView builds the ChooseDetailItem data and
 * hands it to the inner MaintabAdapter. newView inflates each row and caches its child views in a
 * ViewHolder tag, and bindView then fills the row and shows or hides its optional sections. The
 * title bar gets a back item that finishes the activity, a title string and no right item.
 */
package com.book.trueway.chinatw.fragment.BabyFragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.ChooseDetailItem;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.widget.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 宝宝详情
 */
public class BaByDetailFragment extends BaseAppFragment implements ConfigureTitleBar {

    private HeaderGridView gridView;
    private MaintabAdapter bAdapter;
    private List<ChooseDetailItem> tabData;
    @Override
    public void initView(View view) {
        // The shared listview layout contains a search_main bar that this screen hides, so only
        // the grid remains.
        LinearLayout layout= (LinearLayout)view.findViewById(R.id.search_main);
        layout.setVisibility(View.GONE);
        gridView = (HeaderGridView) view.findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(getActivity());
        tabData= new ArrayList<>();
        // Six cards are built in display order. Each carries a main title and icon plus up to
        // three title and content pairs, and bindView hides a second or third section whose title
        // is empty.
        tabData.add(new ChooseDetailItem("36.5度","36.5度","36.5度",0, R.drawable.baby_detail_wendu
                ,"體溫狀況",0,
                "寶寶到托兒中心時的體溫",
                "中午體溫","下午體溫",0,0));
        tabData.add(new ChooseDetailItem("09時23分 喝120cc\n09時23分 喝120cc\n09時23分 喝120cc","09時23分 法國小麵包","正常",
                0, R.drawable.baby_detail_naiping,"飲食方面",0,
                "配方奶","副食品","食量", R.drawable.baby_detail_mianbao,0));
        tabData.add(new ChooseDetailItem("6次","無","正常\n14時19分 16時20分",
                0,R.drawable.baby_detail_niaobu,"換尿布",0,
                "在中心拖育時段共更換尿布","紅屁股","排便",0,0));
        tabData.add(new ChooseDetailItem("10:30~11:42 10:30~11:42","不安穩","",
                0,R.drawable.baby_detail_sleep,"睡眠情形",0,
                "時間","狀況","",0,0));
        tabData.add(new ChooseDetailItem("精神佳","流鼻涕","無",
                0,R.drawable.baby_detail_health,"健康情形",
                0,"身體狀況","不敵症狀","意外與處理",0,0));
        tabData.add(new ChooseDetailItem("早餐後 午餐後",
                "藥粉 一次一包\n藥水 一次6cc","", 0,
                R.drawable.baby_detail_yao,"用藥需求",0,"用藥時間","藥品與數量",
                "",0,0));
        bAdapter.addAll(tabData);
        // One column makes the HeaderGridView act as a vertical list, and the 1-pixel spacings
        // leave thin gaps between cards.
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
    }

    @Override
    public int layoutId() {
        return R.layout.listview;
    }
    @Override
    public BarItem getLeft() {
        // The back icon finishes the whole hosting activity rather than popping a fragment.
        BarItem item= new BarItem();
        item.drawable= R.drawable.back;
        item.listener= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
        return item;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem item= new BarItem();
        item.title=getResources().getString(R.string.lifefiles);
        return item;
    }



    @Override
    public BarItem getRight() {
        return null;
    }
    private class MaintabAdapter extends EnhancedAdapter<ChooseDetailItem> {
        public MaintabAdapter(Context context) {
            super(context);
        }
        @Override
        public void addAll(List<ChooseDetailItem> list) {
            if(dataList!=null){
                dataList.clear();
            }
            dataList.addAll(list);
            notifyDataSetChanged();
        }
        @Override
        protected void bindView(View v, Context context, int position) {
            final ChooseDetailItem temp = getItem(position);
            final ViewHolder holder = (ViewHolder) v.getTag();
            holder.baby_maintitle.setText(temp.getMaintitle());
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first. Without bounds the icon would have zero size and not appear.
            Drawable drawable= getResources().getDrawable(temp.getMaindrawable());
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.baby_maintitle.setCompoundDrawables(drawable,null,null,null);
            holder.title1.setText(temp.getTitle1());
            holder.content1.setText(temp.getContent1());
            // One value, getDrawable(), drives the image in all three sections, and 0 means the
            // section shows no image.
            if(temp.getDrawable()!=0){
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageResource(temp.getDrawable());
            }else{
                holder.image.setVisibility(View.GONE);
            }
            // An empty or null second title collapses the whole item_2 block, and its title, image
            // and content are filled only when it is shown. The third section follows the same
            // rule.
            if(!TextUtils.isEmpty(temp.getTitle2())){
                holder.item_2.setVisibility(View.VISIBLE);
                holder.title2.setText(temp.getTitle2());
                if(temp.getDrawable()!=0){
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image2.setImageResource(temp.getDrawable());
                }else{
                    holder.image2.setVisibility(View.GONE);
                }
                holder.content2.setText(temp.getContent2());
            }else{
                holder.item_2.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(temp.getTitle3())){
                holder.item_3.setVisibility(View.VISIBLE);
                holder.title3.setText(temp.getTitle3());
                if(temp.getDrawable()!=0){
                    holder.image3.setVisibility(View.VISIBLE);
                    holder.image3.setImageResource(temp.getDrawable());
                }else{
                    holder.image3.setVisibility(View.GONE);
                }
                holder.content3.setText(temp.getContent3());
            }else{
                holder.item_3.setVisibility(View.GONE);
            }
        }
        @Override
        protected View newView(final Context context, final int position, final ViewGroup parent) {
            // Each row repeats one sub-layout three times, as itemview_1 to itemview_3.
            View v= LayoutInflater.from(mContext).inflate(R.layout.item_baby_detail,null);
            ViewHolder holder= new ViewHolder();
            holder.baby_maintitle= (TextView)v.findViewById(R.id.baby_maintitle);
            holder.itemview_1= v.findViewById(R.id.itemview_1);
            holder.itemview_2= v.findViewById(R.id.itemview_2);
            holder.itemview_3= v.findViewById(R.id.itemview_3);
            holder.item_2= (LinearLayout)v.findViewById(R.id.item_2);
            holder.item_3= (LinearLayout)v.findViewById(R.id.item_3);
            // The ids title1, content1 and image are searched inside each itemview container,
            // because a search from v alone would return only the first copy of each id.
            holder.title1= (TextView)holder.itemview_1.findViewById(R.id.title1);
            holder.title2= (TextView)holder.itemview_2.findViewById(R.id.title1);
            holder.title3= (TextView)holder.itemview_3.findViewById(R.id.title1);
            holder.content1= (TextView)holder.itemview_1.findViewById(R.id.content1);
            holder.content2= (TextView)holder.itemview_2.findViewById(R.id.content1);
            holder.content3= (TextView)holder.itemview_3.findViewById(R.id.content1);
            holder.image=(ImageView)holder.itemview_1.findViewById(R.id.image);
            holder.image2=(ImageView)holder.itemview_2.findViewById(R.id.image);
            holder.image3=(ImageView)holder.itemview_3.findViewById(R.id.image);
            // The holder is stored as the view's tag so bindView can reach the child views without
            // looking them up again.
            v.setTag(holder);
            return v;
        }
        class ViewHolder {
            TextView baby_maintitle,title1,title2,title3,content1,content2,content3;
            ImageView image,image2,image3;
            LinearLayout item_2,item_3;
            View itemview_1,itemview_2,itemview_3;
        }
    }
}
