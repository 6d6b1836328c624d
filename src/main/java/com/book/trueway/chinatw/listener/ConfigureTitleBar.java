/*
 * Supplies the left, title and right BarItem read by ActionBarService; a null return hides that
 * slot.
 */
package com.book.trueway.chinatw.listener;

import com.book.trueway.chinatw.model.BarItem;

public interface ConfigureTitleBar {
    BarItem getLeft();

    BarItem getBarTitle();

    BarItem getRight();

}
