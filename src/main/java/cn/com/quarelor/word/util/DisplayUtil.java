package cn.com.quarelor.word.util;

import cn.com.quarelor.word.activity.MyApplication;

/**
 * Converts dp to pixels with the density of the application given to MyApplication.init.
 */
public class DisplayUtil {

    public static int convertDIP2PX(int dip) {
        float scale = MyApplication.getApplication().getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
