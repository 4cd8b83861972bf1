package com.evrotia.bookv4.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页的ViewPager：侧边用户中心打开时关掉手势翻页(setSlide(false))，收起后再打开。
 */
public class ScrollerViewPager extends ViewPager {
	private boolean slide = true;// 是否可以手势翻页

	public ScrollerViewPager(Context context) {
		super(context);
	}

	public ScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlide(boolean slide) {
		this.slide = slide;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slide && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slide && super.onTouchEvent(ev);
	}
}
