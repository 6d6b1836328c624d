package com.book.trueway.chinatw.model;

/**
 * showOrHideKeyBoard toggles the keyboard, and canBack reports whether going back may proceed.
 */
public interface KeyBoardOperation {
	public abstract void showOrHideKeyBoard();
	public abstract boolean canBack();
}
