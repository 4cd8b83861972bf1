/*
 * A TextView that skips super in onDraw and draws a list of lines through a factory instead.
 * doTouchEvent replaces the factory, lines, refresh flag and index, then invalidates so the view
 * redraws.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

public class ReadVerticalTextView extends TextView {
    BookPageFactoryVertical factory;
    private final String namespace = "rong.android.TextView";
    private List<String> m_lines = new Vector<String>();
    private boolean refresh = false;
    int index = 0;

    public ReadVerticalTextView(Context context) {
        super(context);
    }

    public ReadVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs); 
    }

    
    public boolean doTouchEvent(BookPageFactoryVertical factory,List<String> m_lines,boolean refresh,int index){    
        this.factory = factory;
        this.m_lines = m_lines;
        this.refresh = refresh;
        this.index = index;
        this.invalidate();
        return true;
    }
    
  @Override
  protected void onDraw(Canvas canvas) { 
    // An empty list draws nothing; otherwise factory must already be set. Draw runs only when
    // refresh is false and index is 0. For example, refresh=false with index=3 still goes to
    // DrawRefresh.
    if(m_lines.size()>0){
    	if(refresh){
    		factory.DrawRefresh(canvas, m_lines);
    	}else{
          if(index==0)
              factory.Draw(canvas, m_lines);
          else
        	  factory.DrawRefresh(canvas, m_lines);
    	}
    }
  }
}
