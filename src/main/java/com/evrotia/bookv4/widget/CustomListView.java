package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView: 按全部行的高度测量, 所有行都显示出来, 由外层滚动
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不限, 取全部内容的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size that fits the spec's size bits. With AT_MOST,
		// every row is measured and the list itself never scrolls.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
