/*
 * Holds one popup option: its text and whether it is selected.
 */
package com.evrotia.bookv4.been;

public class BookSelfPopData {
	public boolean isSelect;
	public String text;
}
