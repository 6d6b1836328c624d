/*
 * Hosts the main screen as four swipeable tabs in a ViewPager driven by a TabPageIndicator, with
 * tab titles taken from string resources. The pager adapter keeps references to the first three
 * tab fragments it creates. The back key and tab-click handlers use those references, together
 * with tabPosition, to act on the current tab. The activity registers with EventBus for
 * LanguageEvent and recreates itself so new locale strings apply. Pressing back twice within two
 * seconds closes it, and the app update check runs on every resume.
 */
package com.book.trueway.chinatw;

import com.book.quarelor.chinatw.ApiUtil;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.book.trueway.chinatw.Event.LanguageEvent;
import com.book.trueway.chinatw.fragment.ChatTabFragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.fragment2.Home1Fragment;
import com.book.trueway.chinatw.fragment2.HomeFragment;
import com.book.trueway.chinatw.tools.UpdateApk;
import com.loopj.android.http.AsyncHttpClient;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class Maintab1Activity extends BaseActivity {
    private RelativeLayout main_tab;
    /**
     * Placeholder titles that onCreate replaces with localized strings; the array's length sets
     * the tab count.
     */
    private String[] CONTENT = new String[]{"首  頁", "育  兒", "上  學", "我  的"};
    /**
     * Indexed directly by tab position, so it must have as many entries as CONTENT.
     */
    private int[] ICONS = new int[]{
            R.drawable.perm_group_calendar,
            R.drawable.perm_group_camera,
            R.drawable.perm_group_application,
            R.drawable.perm_group_person
    };
    /**
     * Value returned by showRedCircle for each tab; all entries are zero here.
     */
    private int[] NEWS = new int[]{
            0,0,0,0
    };

    private AsyncHttpClient httpClient;

    private TabPageIndicator indicator;
    private ProgressBar processBar;

    Fragment fragmentHome,fragmentHome1,fragmentTodayDo;

    public static boolean KEEPFLAG = false;
    /**
     * Updated only by the tab click callback, not by swiping, so it holds the last clicked tab.
     */
    int tabPosition = 0;

    private void checkApp() {
        String url = ApiUtil.UpdateAPK;
        UpdateApk _upApk=new UpdateApk(this, url);
        _upApk.xmlCheckAPP();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears all notifications posted by this app when the tab screen opens.
        nm.cancelAll();
        setContentView(R.layout.activity_maintab);
        CONTENT = new String[]{
                getResources().getString(R.string.home_1),
                getResources().getString(R.string.home_2),
                getResources().getString(R.string.home_3),
                getResources().getString(R.string.home_5)};
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000);
        main_tab = (RelativeLayout) findViewById(R.id.main_tab);
        GoogleMusicAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {

            }

            @Override
            public void click(int position) {
                tabPosition = position;
                // Clicking tab 2 reloads its fragment, but only once the adapter has created it.
                if (position == 2&&fragmentTodayDo!=null) {
                    ((TodayDofragment) fragmentTodayDo).reload();
                }
            }
        });
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages moves focus to the indicator and hides the soft keyboard, so the
                // keyboard does not carry over from the previous tab.
                indicator.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(indicator.getWindowToken(), 0); //强制隐藏键盘
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }



    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long firstTime = 0;

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            // On tab 0 or 1, back first goes to that tab's fragment and is consumed, provided the
            // fragment is a HomeFragment or Home1Fragment. Otherwise the exit-tip logic runs.
            if (fragmentHome != null&&fragmentHome instanceof HomeFragment&&tabPosition==0) {
                ((HomeFragment) fragmentHome).cancleSelect(); // 回复UI
                return true;
            }
            if (fragmentHome1 != null&&fragmentHome1 instanceof Home1Fragment&&tabPosition==1) {
                ((Home1Fragment) fragmentHome1).cancleSelect(); // 回复UI
                return true;
            }
            showExitTips();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 两次返回键退出程序
     */
    private void showExitTips() {
        long secondTime = System.currentTimeMillis();
        // Example: a first press at 10000 ms stores 10000 and shows the toast. A second press at
        // 11500 ms is 1500 ms later, under 2000, so the activity finishes. A second press at 12500
        // ms would instead show the toast again and restart the window.
        if (secondTime - firstTime < 2000) {

            this.finish();

        } else {
            ToastUtil.showMessage(this, getResources().getString(R.string.out_app));
            firstTime = System.currentTimeMillis();
        }
    }

    class GoogleMusicAdapter extends FragmentPagerAdapter
            implements IconPagerAdapter {

        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the title lookup in range even for a position past the end.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getIconResId(int index) {
            return ICONS[index];
        }

        @Override
        public int showRedCircle(int index) {
            return NEWS[index];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet. The stored references therefore stay null until then, and also after the
            // fragment manager restores fragments itself, which is why callers check them for
            // null.
            Fragment fragment = null;
            if (position==0) {
                fragmentHome = ChatTabFragment.newInstance(0);
                fragment = fragmentHome;
            }else if(position==1){
                fragmentHome1 = ChatTabFragment.newInstance(1);
                fragment = fragmentHome1;
            }else if(position==2){
                fragmentTodayDo = ChatTabFragment.newInstance(2);
                fragment = fragmentTodayDo;
            }else{
                try {
                    fragment = ChatTabFragment.newInstance(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            return fragment;
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs the update check every time the activity returns to the foreground, not only on
        // first creation.
        checkApp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (KEEPFLAG) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (KEEPFLAG) {
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Hides the main_tab layout; ButtonVisible shows it again.
     */
    public void ButtonGone(){
        main_tab.setVisibility(View.GONE);
    }
    public void ButtonVisible(){
        main_tab.setVisibility(View.VISIBLE);
    }
    /**
     * Delivered on the main thread. recreate rebuilds the activity and its tabs with the current
     * resources, and any exception it throws is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(LanguageEvent event) {
        try {
            recreate();
        } catch (Exception e) {
        }
    }


}
