/*
 * Presents a two-column grid of six image tiles plus title-bar items, and opens a different screen
 * for each tile. Each tile is a ChooseItem holding only a drawable id, and onItemClick switches on
 * that id to pick the destination, so the drawable doubles as the tile's key. Most tiles open
 * WebFragment in a new activity, passing a title and a URL built from the current student and
 * parent ids held by MyApp; one tile opens TodayDofragment directly. The title bar comes from the
 * ConfigureTitleBar methods, and an app update check runs on creation.
 */
package com.book.trueway.chinatw;

import com.book.quarelor.chinatw.ApiUtil;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.book.trueway.chinatw.fragment.MyMessage.MyInfoFragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.fragment.WebFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.book.trueway.chinatw.tools.UpdateApk;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ChooseItem;
import com.quarelor.app.uilib.tool.Utils;
import com.quarelor.app.uilib.widget.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends BaseActivity implements ConfigureTitleBar, AdapterView.OnItemClickListener {
    private HeaderGridView gridView;
    private MaintabAdapter bAdapter;
    private List<ChooseItem> tabData;
    private View frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initFragmet();

        checkApp();

    }


    private void checkApp() {
        String url = ApiUtil.UpdateAPK;
        UpdateApk _upApk = new UpdateApk(this, url);
        _upApk.xmlCheckAPP();

    }

    public void initView() {
        gridView = (HeaderGridView) findViewById(R.id.listView);
        bAdapter = new MaintabAdapter(this);

        tabData = new ArrayList<>();
        ChooseItem consultItem;
        // Array order is the display order in the grid. Every icon here also needs a matching case
        // in onItemClick, or its tile does nothing when tapped.
        Integer[] icons = new Integer[]{
                R.drawable.main_baby,
                R.drawable.main_tree, R.drawable.main_today,
                R.drawable.main_teacher, R.drawable.main_message,
                R.drawable.main_school
        };
        for (Integer icon : icons) {
            consultItem = new ChooseItem();
            consultItem.setDrawable(icon);
            tabData.add(consultItem);
        }
        bAdapter.addAll(tabData);
        // Two columns with 1-pixel gaps lay the six tiles out as three rows.
        gridView.setNumColumns(2);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setAdapter(bAdapter);
        gridView.setOnItemClickListener(this);

    }

    public void initFragmet() {
        frameLayout = findViewById(R.id.frame);

    }

    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.main_person;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(MainTabActivity.this, MyInfoFragment.class, null);
            }
        };
        return barItem;
    }

    @Override
    public BarItem getBarTitle() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.main_title;
        return barItem;
    }

    @Override
    public BarItem getRight() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.main_more;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(MainTabActivity.this, OtherUserFragment.class, null);

            }
        };
        return barItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChooseItem chooseItem = (ChooseItem) parent.getItemAtPosition(position);
        // Both ids come from the MyApp accounts filled at login and are substituted into the URL
        // format strings below. TimeTreeUrl and schoolUrl take studentId alone; messageUrl and
        // teacherUrl take studentId, then parentId.
        String studentId = MyApp.getInstance().getChildAccount().getStudentId();
        String parentId = MyApp.getInstance().getAccount().getParentsId();

        if (chooseItem != null) {
            final Bundle bundle = new Bundle();
            // Dispatch is by drawable resource id, so changing an icon in initView also requires
            // changing the matching case here.
            switch (chooseItem.getDrawable()) {
                case R.drawable.main_baby://宝宝一日
                    bundle.putString("title", "寶寶一日");
                    bundle.putString("url", ApiUtil.bbyrUrl);
                    FragmentUtil.navigateToInNewActivity(this, WebFragment.class, bundle);
                    break;
                case R.drawable.main_tree://时光森林
                    bundle.putString("title", "時光森林");
                    bundle.putString("url", String.format(ApiUtil.TimeTreeUrl, studentId));
                    FragmentUtil.navigateToInNewActivity(this, WebFragment.class, bundle);
                    break;
                case R.drawable.main_today://今日作业
                    // Opens the native homework screen with no arguments instead of a web page.
                    FragmentUtil.navigateToInNewActivity(this, TodayDofragment.class, null);
                    break;
                case R.drawable.main_message:
                    //我的讯息
                    bundle.putString("title", "我的訊息");
                    bundle.putString("url", String.format(ApiUtil.messageUrl, studentId, parentId));
                    FragmentUtil.navigateToInNewActivity(this, WebFragment.class, bundle);

                    break;
                case R.drawable.main_teacher://老师叮咛
                    bundle.putString("title", "老師叮嚀");
                    bundle.putString("url", String.format(ApiUtil.teacherUrl, studentId, parentId));
                    FragmentUtil.navigateToInNewActivity(this, WebFragment.class, bundle);
                    break;
                case R.drawable.main_school://上学/放学
                    bundle.putString("title", "上學/放學");
                    bundle.putString("url", String.format(ApiUtil.schoolUrl, studentId));
                    FragmentUtil.navigateToInNewActivity(this, WebFragment.class, bundle);
                    break;
                default:
                    break;
           }
        }
    }

    /**
     * Adapter whose items are plain ImageViews, each showing its ChooseItem's drawable.
     */
    private class MaintabAdapter extends EnhancedAdapter<ChooseItem> {

        public MaintabAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<ChooseItem> items) {
            if (dataList != null) {
                dataList.clear();
            }
            this.dataList.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ImageView imageView = (ImageView) view;
            ChooseItem consultItem = getItem(position);
            imageView.setImageResource(consultItem.getDrawable());
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            ImageView imageView = new ImageView(MainTabActivity.this);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int padding = Utils.convertDIP2PX(MainTabActivity.this, 5);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }
    }
}
