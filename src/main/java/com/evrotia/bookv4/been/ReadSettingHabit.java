/*
 * Pairs a reading habit label with a selected flag. The public fields are also wrapped by getters
 * and setters.
 */
package com.evrotia.bookv4.been;

public class ReadSettingHabit {
	public String habit; // 阅读习惯
	public boolean isSelect;
	public String getHabit() {
		return habit;
	}
	public void setHabit(String habit) {
		this.habit = habit;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	
}
