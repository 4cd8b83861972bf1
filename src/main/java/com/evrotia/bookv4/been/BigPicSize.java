/*
 * Holds a large-image size percentage, as a string, together with a change flag.
 */
package com.evrotia.bookv4.been;

/**
 * 大图尺寸大小信息
 */
public class BigPicSize {
	/**
	 * 尺寸大小（%）
	 */
	public String size;
	public boolean isChange;
}
