/*
 * Pairs a reading background value with a selected flag. The public fields are also reachable
 * through getters and setters.
 */
package com.evrotia.bookv4.been;

public class ReadSettingBg {
	public int bg; // 阅读背景
	public boolean isSelect;
	public int getBg() {
		return bg;
	}
	public void setBg(int bg) {
		this.bg = bg;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
