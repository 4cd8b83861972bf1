/*
 * A view that draws whatever the last supplied page factory renders; doTouchEvent stores the
 * factory and requests a redraw, and onDraw draws nothing of its own until one is given.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ReadVerticalBgView extends View {
	
	BookPageFactoryVertical factory;
	public ReadVerticalBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReadVerticalBgView(Context context) {
		super(context);
	}
	
	public boolean doTouchEvent(BookPageFactoryVertical factorys){
		factory = factorys;
		invalidate();
		return true;
		
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// The factory draws before the base View's onDraw runs.
		if(factory!=null)
		factory.drawBitmap(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
}
