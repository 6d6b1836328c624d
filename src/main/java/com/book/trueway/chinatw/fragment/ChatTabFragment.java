/*
 * Maps a tab position to its page fragment. Positions 0 to 3 give the home, second home, today and
 * my-info pages. Any other position gives null.
 */
package com.book.trueway.chinatw.fragment;

import android.support.v4.app.Fragment;

import com.book.trueway.chinatw.fragment.MyMessage.MyInfoFragment;
import com.book.trueway.chinatw.fragment.Today.TodayDofragment;
import com.book.trueway.chinatw.fragment2.Home1Fragment;
import com.book.trueway.chinatw.fragment2.HomeFragment;

public class ChatTabFragment extends Fragment {
    /**
     * A new fragment is created on every call, so callers own the returned instance.
     */
    public static Fragment newInstance(int position) {
        BaseAppFragment frag;
        switch (position){
            case 0:
                frag = new HomeFragment();
                break;
            case 1:
                frag = new Home1Fragment();
                break;
            case 2:
                frag = new TodayDofragment();
                break;
            case 3:
                frag = new MyInfoFragment();
                break;
            default:
                frag = null;
        }
        return  frag;
    }
}
