package com.evrotia.bookv4.been;

import java.util.List;

/**
 * 竖向阅读列表的一项：一屏的文字行及其所在节、起位置、进度
 */
public class ReadVerticalListData {
	public List<String> content; // 这一屏的文字行
	public int begin; // 在本节文字中的起位置
	/**
	 * Kept as text exactly as it will be displayed.
	 */
	public String percent;
	/**
	 * The section this screen belongs to. begin is an offset into this section's text.
	 */
	public int currnetMenuId;
	public String MenuName;

	public List<String> getContent() {
		return content;
	}

	public int getBegin() {
		return begin;
	}

	public String getPercent() {
		return percent;
	}

	public int getCurrnetMenuId() {
		return currnetMenuId;
	}

	public String getMenuName() {
		return MenuName;
	}
}
