/*
 * Describes a sub-type label: its name, its id, its selected state as an int, and a delete flag.
 */
package com.evrotia.bookv4.been;

public class UserLabel {
	public String StypeName;
	public String StypeId;
	/**
	 * 该标签有没有选中
	 */
	public int  selected;
	/**
	 * 是否要删除
	 */
	public boolean delete; 
}
