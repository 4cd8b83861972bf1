/*
 * A TextView drawn entirely by a factory. doTouchEvent stores the factory, chapter name and
 * currnetMenuId and invalidates, and onDraw then makes three factory draw calls.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReadVerticalTitleView extends TextView {
    BookPageFactoryVertical factory;
    private int currnetMenuId;
    private String name;

    public ReadVerticalTitleView(Context context, AttributeSet attrs) {
        super(context, attrs); 
    }

    public ReadVerticalTitleView(Context context) {
        super(context);
    }
    
    
    public boolean doTouchEvent(BookPageFactoryVertical factory,String name,int currnetMenuId){    
        this.factory = factory;
        this.name = name;
        this.currnetMenuId = currnetMenuId;
        this.invalidate();
        return true;
    }
    
  @Override
  protected void onDraw(Canvas canvas) {
      // Nothing is drawn until a factory is supplied. The three calls share one canvas, so a later
      // call paints over an earlier one wherever they overlap.
      if(factory!=null){
          factory.drawChapterMenu(canvas,name);
          factory.drawIndexChapter(canvas,currnetMenuId);
          factory.drawDividerLine(canvas);
      }
      
  }
}
