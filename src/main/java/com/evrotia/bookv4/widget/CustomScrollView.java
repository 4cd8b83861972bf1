package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 放在左右翻页的首页中的 ScrollView: 只拦截以上下为主的滑动, 横向滑动留给外层翻页
 */
public class CustomScrollView extends ScrollView {

	private float xDistance, yDistance, xLast, yLast;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Distances are summed per gesture, starting from each ACTION_DOWN.
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Accumulated path length, not net displacement, so back-and-forth movement still
			// counts.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			// 横向移动多于纵向时不拦截
			if (xDistance > yDistance) {
				// Not intercepting lets the child or an outer view take the horizontal swipe.
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
