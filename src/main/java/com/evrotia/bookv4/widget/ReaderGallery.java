/*
 * A Gallery that moves one item per fling and shares touches with an enclosing ViewPager. Each
 * fling becomes a left or right D-pad key press. During a touch the ViewPager is told not to
 * intercept, and it is released on ACTION_UP. Mostly horizontal moves are intercepted by the
 * Gallery.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ReaderGallery extends Gallery
{

    private float gTouchStartX;
    private float gTouchStartY;

    private ViewPager viewPager;

    public void setViewPager(ViewPager viewPager){
        this.viewPager = viewPager;
    }

    public ReaderGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ReaderGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2)
    {
        // True when the finger moved right (e2 x greater than e1 x); onFling maps that to
        // DPAD_LEFT, the previous item.
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {

        int keyCode;
        if (isScrollingLeft(e1, e2))
        {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else
        {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // onKeyDown with a D-pad code moves the selection by one item; the event argument is null.
        onKeyDown(keyCode, null);
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(viewPager != null){
            viewPager.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean returnValue = true;
        if(viewPager != null){
            viewPager.requestDisallowInterceptTouchEvent(true);
        }
        final int action = ev.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                gTouchStartX = ev.getX();
                gTouchStartY = ev.getY();
                // The DOWN is also fed to onTouchEvent so the Gallery has its starting state if it
                // later intercepts a move, since it would not otherwise receive this DOWN.
                super.onTouchEvent(ev);
                returnValue = super.onInterceptTouchEvent(ev);
            }
            break;
            case MotionEvent.ACTION_MOVE:
            {
                // For example, dx 30 and dy 10 gives 20 < 30, so the move is intercepted; dx 30
                // and dy 15 gives 30 >= 30, so it is not.
                final float distanceX = Math.abs(ev.getX() - gTouchStartX);
                final float distanceY = Math.abs(ev.getY() - gTouchStartY);
                // mostly vertical moves are left to the children
                if (distanceY * 2 >= distanceX)
                {
                    returnValue = false;
                }
            }
            break;
            default:
                returnValue = super.onInterceptTouchEvent(ev);
                break;
        }


        return returnValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 1 is ACTION_UP, the only action that lets the ViewPager intercept again.
        if(1 == event.getAction()){
            if(viewPager != null){
                viewPager.requestDisallowInterceptTouchEvent(false);
            }
        }else{
            if(viewPager != null){
                viewPager.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(event);
    }
}
