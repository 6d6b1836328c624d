package com.book.trueway.chinatw.widgets;

/**
 * The action bar that ActionBarListener describes. The screens use the title bar of
 * ActionBarService instead, so nothing calls this yet; it provides the Action type the
 * listener interface names.
 */
public class ActionBar {

    /**
     * Something the user can do from the action bar (home, a right-hand action, search).
     */
    public interface Action {
    }
}
