/*
 * Lets the user choose between simplified and traditional Chinese. The stored "language"
 * preference ("zh_cn" by default) decides which check mark shows. Tapping a row saves "zh_cn" or
 * "zh_tw", moves the check mark, then switches the resources' locale, posts a LanguageEvent on the
 * default EventBus and closes the activity. HomeFragment passes the same stored value to its page.
 */
package com.book.trueway.chinatw.fragment2;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.book.trueway.chinatw.Event.LanguageEvent;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.util.ShareUtils;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class LanguageFragment extends BaseAppFragment implements ConfigureTitleBar {
    private LinearLayout china_j;
    private LinearLayout china_f;
    ImageView xuanze_f,xuanze_j;
    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.back;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
        return barItem;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem barItem = new BarItem();
        barItem.title = getResources().getString(R.string.qiehuanyuyan);
        return barItem;
    }

    /**
     * Null means the bar shows no right item.
     */
    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public void initView(View view) {
        xuanze_f= (ImageView) view.findViewById(R.id.xuanze_f);
        xuanze_j= (ImageView) view.findViewById(R.id.xuanze_j);
        // Any stored value other than "zh_cn", including "zh_tw", shows the traditional mark.
        if(ShareUtils.getString(getActivity(),"language","zh_cn").equals("zh_cn")){
            xuanze_f.setVisibility(View.GONE);
            xuanze_j.setVisibility(View.VISIBLE);
        }else {
            xuanze_f.setVisibility(View.VISIBLE);
            xuanze_j.setVisibility(View.GONE);
        }
        //简体中文
        china_j= (LinearLayout) view.findViewById(R.id.china_j);
        //繁体中文
        china_f= (LinearLayout) view.findViewById(R.id.china_f);
        china_j.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.setString(getActivity(),"language","zh_cn");
                xuanze_f.setVisibility(View.GONE);
                xuanze_j.setVisibility(View.VISIBLE);
                initI18(Locale.CHINESE);
            }
        });

        china_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.setString(getActivity(),"language","zh_tw");
                xuanze_f.setVisibility(View.VISIBLE);
                xuanze_j.setVisibility(View.GONE);
                initI18(Locale.TAIWAN);
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.language_layout;
    }

    /**
     * Changes the locale of the Configuration returned by getResources in place and applies it
     * with updateConfiguration. The stored strings differ from the Locale objects: "zh_cn" goes
     * with Locale.CHINESE, which has no country, and "zh_tw" with Locale.TAIWAN. No views are
     * reinflated here, and the activity is finished right after the event is posted.
     */
    private void initI18(Locale loc){
        Resources resources = getResources(); // 获得res资源对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得设置对象
        Configuration config = resources.getConfiguration();// 获得配置对象
        config.locale = loc;// 根据自己的需求切换汉字
        resources.updateConfiguration(config, dm);
        EventBus.getDefault().post(new LanguageEvent(loc));
        getActivity().finish();
    }
}
