package com.book.trueway.chinatw.fragment.School;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TimePicker;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.facebook.drawee.view.SimpleDraweeView;

public class TimeSetFragment extends BaseAppFragment implements ConfigureTitleBar {
    private TimePicker timePick1;
    private SimpleDraweeView person_img;

    @Override
    public void initView(View view) {
        person_img= (SimpleDraweeView) view.findViewById(R.id.person_img);
        if(TextUtils.isEmpty("")){
            Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);

            person_img.setImageURI(uri);
        }else{
            String url= "";
            Uri uri = Uri.parse(url);
            person_img.setImageURI(uri);
        }
        timePick1= (TimePicker) view.findViewById(R.id.timePic1);
        // In 24-hour mode the picker shows hours 0 to 23 and no AM/PM selector; the listener gets
        // hourOfDay in 0 to 23 in either mode.
        timePick1.setIs24HourView(true);
        TimeListener times=new TimeListener();
        // The listener fires on each hour or minute change as the user scrolls, not just once when
        // the user finishes.
        timePick1.setOnTimeChangedListener(times);
    }

    @Override
    public int layoutId() {
        return R.layout.timeset_layout;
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
        item.title = "語音接送時間設定";
        return item;
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.title = "完成";
        return item;
    }
    class TimeListener implements TimePicker.OnTimeChangedListener{

        /**
         * Each change of the hour of day or the minute is only written to standard output.
         */
        @Override
        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
            // Minutes are not zero-padded: 7:05 in the evening prints h:19 m:5.
            System.out.println("h:"+hourOfDay+" m:"+minute);
        }
    }
}
