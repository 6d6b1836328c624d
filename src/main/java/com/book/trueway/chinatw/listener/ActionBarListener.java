/*
 * Contract for whatever hosts the action bar: screens use it to register or clear a BackListener,
 * change the title, add home, search or right-side actions, and open a menu.
 */
package com.book.trueway.chinatw.listener;

import android.widget.EditText;

import com.book.trueway.chinatw.widgets.ActionBar;

public interface ActionBarListener {
    void addBaclListener(BackListener l);

    void removeBaclListener();

    void changeTitle(String s);

    void addRightAction(ActionBar.Action action);

    void setHomeAction(ActionBar.Action action);

    EditText setSearch(ActionBar.Action action);

    void removeRightActions();

    void openMenu();
}
