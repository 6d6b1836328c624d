/*
 * Single callback for a back event, handed to ActionBarListener.addBaclListener.
 */
package com.book.trueway.chinatw.listener;

public interface BackListener {
    void onBackListener();
}
