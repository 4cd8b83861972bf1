/*
 * A TextView used only as a drawing surface. doTouchEvent stores a factory, percent text and
 * electricity value and then invalidates. onDraw hands these values, with the Context, to
 * factory.drawReadPercent. onDraw never calls super, so the TextView's own text is not drawn.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ReadVerticalBottomView extends TextView {
    BookPageFactoryVertical factory;
    private String percent;
    private float electricity;
    private Context context;

    public ReadVerticalBottomView(Context context, AttributeSet attrs) {
        super(context, attrs); 
        this.context = context;
    }

    public ReadVerticalBottomView(Context context) {
        super(context);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.context = context;
    }
    
    public boolean doTouchEvent(BookPageFactoryVertical factory,String percent,float electricity){
        this.factory = factory;
        this.percent = percent;
        this.electricity = electricity;
        this.invalidate();
        return true;
    }
    
  @Override
  protected void onDraw(Canvas canvas) {
      // The view stays blank until doTouchEvent supplies a non-null factory.
      if(factory!=null){
          factory.drawReadPercent(canvas,percent,electricity,context);
      }
  }
}
