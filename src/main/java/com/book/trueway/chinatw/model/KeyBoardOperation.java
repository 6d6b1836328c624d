/*
 * Two-method contract: one toggles the soft keyboard, the other reports whether going back may
 * proceed.
 */
package com.book.trueway.chinatw.model;

public interface KeyBoardOperation {
	void showOrHideKeyBoard();
	boolean canBack();
}
