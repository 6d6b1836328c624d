/*
 * Builds a child's one-day dashboard. It has a three-item status grid, a two-item study list, a
 * looping stack of ten swipe cards, three "more" links that each open another screen in a new
 * activity, and a floating action menu. initView first loads six AnimatorSets through
 * initAnimater, and the menu's click listener later uses them to fan out the menu buttons. The
 * isAdd flag is shared by the menu toggle and hideFABMenu to track whether the panel is open. When
 * the card stack runs out, the fling listener posts a message to mHandler, which restarts the
 * stack.
 */
package com.book.trueway.chinatw.fragment.BabyFragment;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarelor.app.uilib.widget.ScollGridView;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.adapter.CardsAdapter;
import com.book.trueway.chinatw.adapter.ConservationAdapter;
import com.book.trueway.chinatw.adapter.StudyAdapter;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.fragment.MyInfo.MyMessageFragment;
import com.book.trueway.chinatw.fragment.School.SchoolFragment;
import com.book.trueway.chinatw.fragment.Teacher.TeacherWarnFragment;
import com.book.trueway.chinatw.fragment.TimeTree.TimeTreefragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.model.CardBean;
import com.book.trueway.chinatw.model.ConservationBean;
import com.book.trueway.chinatw.model.StudyBean;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.quarelor.app.uilib.widget.swipecardlib.SwipeCardView;

/**
 * @Description: 宝贝一日
 */
public class BaByOnedayFragment extends BaseAppFragment implements ConfigureTitleBar {
    private ScollGridView gridView,listView;
    private SwipeCardView cardView;
    private StudyAdapter studyAdapter;
    private ConservationAdapter adapter;
    private CardsAdapter cardsAdapter;
    private TextView moreBtn,moreBtn_by,moreBtn_photo;//查看更多
    /**
     * There is one AnimatorSet per menu button so all six can run at the same time with their own
     * target and start delay.
     */
    private AnimatorSet addBillTranslate1,addBillTranslate2,addBillTranslate3,addBillTranslate4,addBillTranslate5,addBillTranslate6;//浮动框动画
    /**
     * True while the floating menu panel is shown. A which value of 0 toggles it, and hideFABMenu
     * clears it.
     */
    private boolean isAdd = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(final View view) {
        initAnimater();
        //右下角浮动框
        addReturnView(view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The views are looked up again on every click from the captured root view rather
                // than being kept in fields.
                FloatingActionButton menu = (FloatingActionButton) view.findViewById(R.id.menu);
                ImageView fab_1 = (ImageView) view.findViewById(R.id.fab_1);
                ImageView fab_2 = (ImageView) view.findViewById(R.id.fab_2);
                ImageView fab_3 = (ImageView) view.findViewById(R.id.fab_3);
                ImageView fab_4 = (ImageView) view.findViewById(R.id.fab_4);
                ImageView fab_5 = (ImageView) view.findViewById(R.id.fab_5);
                ImageView fab_6 = (ImageView) view.findViewById(R.id.fab_6);
                LinearLayout rlAddBill = (LinearLayout) view.findViewById(R.id.rlAddBill);
                switch (which){
                    case 0:
                        if(isAdd){
                        }
                        // The menu icon is set to the same image whether the panel is opening or
                        // closing.
                        menu.setImageResource(R.drawable.icon_fast_menu);
                        isAdd = !isAdd;
                        // Opening shows the panel and animates the buttons, while closing only
                        // hides the panel with no reverse animation.
                        rlAddBill.setVisibility(isAdd ? View.VISIBLE : View.GONE);
                        if(isAdd){
                            // The start delays of 0, 150, 250, 350, 450 and 550 ms stagger the
                            // buttons, so the sixth starts about half a second after the first.
                            addBillTranslate1.setTarget(fab_1);
                            addBillTranslate1.start();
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
                        // The menu is collapsed before navigating, so it is already closed when
                        // this screen is seen again.
                        hideFABMenu(rlAddBill, menu);
                        FragmentUtil.navigateToInNewActivity(getActivity(), SchoolFragment.class, null);
                        break;
                    case 2:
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
                        break;
                    default:
                        break;
                }
            }
        });
        //噗浪墙查看更多
        moreBtn= (TextView) view.findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), EveryDayEvent2Fragment.class, null);
            }
        });
        //宝宝事件查看更多
        moreBtn_by= (TextView) view.findViewById(R.id.moreBtn_by);
        moreBtn_by.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), EveryDayEventFragment.class, null);
            }
        });
        //照片墙查看更多
        moreBtn_photo= (TextView) view.findViewById(R.id.moreBtn_photo);
        moreBtn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), PhotoFragment.class, null);
            }
        });
        //公共视图
        gridView= (ScollGridView) view.findViewById(R.id.gridView);
        listView= (ScollGridView) view.findViewById(R.id.listView);
        cardView=(SwipeCardView)view.findViewById(R.id.cardView);
        //添数据
        adapter = new ConservationAdapter(getActivity());
        // Three status entries, each pairing an icon with a circle background and a label from
        // string resources.
        adapter.addItem(generateBean(R.drawable.icon_appetite_normal, R.drawable.icon_blue_circle, getResources().getString(R.string.shiliang)));
        adapter.addItem(generateBean(R.drawable.icon_defecation_normal, R.drawable.icon_blue_circle, getResources().getString(R.string.paibian)));
        adapter.addItem(generateBean(R.drawable.icon_temperature_abnormal, R.drawable.icon_red_circle, getResources().getString(R.string.tiwen)));
        gridView.setAdapter(adapter);

        studyAdapter= new StudyAdapter(getActivity());
        StudyBean  bean1= new StudyBean();
        bean1.setResId(R.drawable.icon_huiben);
        bean1.setName("繪本簡介");
        bean1.setContent("適合3-6歲兒童閱讀。你有寵物？你想養寵物嗎？如果你想養寵物的話，就讀這本書吧！");
        StudyBean  bean2= new StudyBean();
        bean2.setResId(R.drawable.icon_huiben);
        bean2.setName("教案簡介");
        bean2.setContent("適合3-6歲兒童閱讀。你有寵物？你想養寵物嗎？如果你想養寵物的話，就讀這本書吧！");
        studyAdapter.addItem(bean1);
        studyAdapter.addItem(bean2);
        listView.setAdapter(studyAdapter);

        cardsAdapter= new CardsAdapter(getActivity());
        // Ten cards with the same image fill the swipe stack.
        for (int i=0;i<10;i++){
            CardBean cardBean=new CardBean();
            cardBean.imageId = R.drawable.icon_zhaoliao;
            cardsAdapter.addItem(cardBean);
        }
        cardView.setAdapter(cardsAdapter);
        cardView.setFlingListener(new SwipeCardView.OnCardFlingListener() {
            @Override
            public void onCardExitLeft(Object dataObject) {

            }
            @Override
            public void onCardExitRight(Object dataObject) {

            }
            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                // Called as the stack runs low. A restart is requested only when the count reaches
                // 0, so all ten cards can be swiped before the stack starts over.
                Log.d("aaaaa","num"+itemsInAdapter);
               if (itemsInAdapter==0){
                   // The restart goes through mHandler instead of being called here, so it runs on
                   // a later message-loop pass after this callback has returned.
                   Message message= new Message();
                   message.what=1;
                   mHandler.sendMessage(message);
               }
            }
            @Override
            public void onScroll(float scrollProgressPercent) {

            }
            @Override
            public void onCardExitTop(Object dataObject) {

            }
            @Override
            public void onCardExitBottom(Object dataObject) {

            }
        });
        cardView.setOnItemClickListener(new SwipeCardView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {

            }
        });
    }
    /**
     * Uses the looper of the thread that creates the fragment. A message with what 1 restarts the
     * card stack, and any other value is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    cardView.restart();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Wraps an icon, a circle background and a label into one entry for the status grid adapter.
     */
    private ConservationBean generateBean(int imgId, int imgCircleId, String name) {
        ConservationBean bean = new ConservationBean(imgId, imgCircleId, name);
        return bean;
    }
    //初始化动画
    private void initAnimater(){
        // Each call loads a separate AnimatorSet instance from the same resource, so the six
        // buttons share one motion but not one animator.
        addBillTranslate1 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
        addBillTranslate2 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
        addBillTranslate3 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
        addBillTranslate4 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
        addBillTranslate5 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
        addBillTranslate6 = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.add_bill_anim);
    }
    private void hideFABMenu(LinearLayout rlAddBill, FloatingActionButton menu) {
        // Returns the menu to its closed state, with the panel hidden, the icon reset and isAdd
        // false, so the next which-0 click opens it again.
        rlAddBill.setVisibility(View.GONE);
        menu.setImageResource(R.drawable.icon_fast_menu);
        isAdd = false;
    }
    @Override
    public int layoutId() {
        return R.layout.baby_oneday_layout;
    }
    @Override
    public BarItem getLeft() {
        // The back arrow finishes the hosting activity.
        BarItem item= new BarItem();
        item.drawable=R.drawable.back;
        item.listener=new View.OnClickListener() {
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
        item.title=getResources().getString(R.string.baobaoyiri);
        return item;
    }

    @Override
    public BarItem getRight() {
        return null;
    }
}
