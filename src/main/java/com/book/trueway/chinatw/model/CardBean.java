/*
 * Plain data holder pairing a name string with an int image id.
 */
package com.book.trueway.chinatw.model;

public class CardBean {

	public String name;
	public int imageId;
}
