package cn.com.quarelor.word.listener;

import android.view.View;

/**
 * What EnhanceMoveButton reports: the menu opening or closing, and a tap on a sub-button.
 */
public interface BarListener {
    void showBar(boolean isMenuOpened);

    void onToolBarClick(View view);
}
