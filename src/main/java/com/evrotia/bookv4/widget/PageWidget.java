/*
 * Draws a sliding page turn between two page bitmaps: the page underneath stays at x 0 while the
 * moving page is drawn shifted by mScrollDx, with a gradient shadow along its right edge.
 * doTouchEvent either sets mScrollDx directly from the finger offset or starts a Scroller that
 * carries the page the rest of the way, and computeScroll turns each Scroller step back into
 * mScrollDx and redraws. isNextFlag chooses which bitmap moves: forward turns slide the current
 * page off to the left, backward turns slide the other page in from the left. setBitmaps supplies
 * both pages before drawing.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.evrotia.bcggca.R;

@SuppressLint("ViewConstructor")
public class PageWidget extends View {

	private String TAG = "PageWidget";
	private int ANIM_DURATION = 400; // 动画消耗时间
	private int mWidth,mHeight;//全屏宽高
	private Scroller mScroller; // 滚动（动画）
	private int mScrollDx = 0; // 该值是所画区域作为画面中心点偏移部分
	public int mBeginAniX;
	public int mEndAniX;
	private Bitmap mCurPageBitmap = null; // 当前页
	private Bitmap mNextPageBitmap = null;		
	private boolean bAutoScrollAnimal = false; // 自动切换页面动画
	private boolean isNextFlag=false;// 判断翻向哪页
	private GradientDrawable mBackShadowDrawableRL;//右边画页阴影
	public PageWidget(Context context, int w, int h) {
		super(context);
		// Screens 1080 pixels wide or wider get the shorter 300 ms full-turn duration.
		if(w >= 1080)
		{
			ANIM_DURATION = 300;
		}
		else
		{
			ANIM_DURATION = 400;
		}
		mWidth = w; 
		mHeight = h;
		shadowWidth = (int)context.getResources().getDimension(R.dimen.dp_5);
		mScroller = new Scroller(getContext(), new LinearInterpolator());
		int mBackShadowColors[] = new int[]{Color.argb(100, 100, 100, 100), Color.argb(80, 100, 100,100),
				Color.argb(40, 100, 100, 100), Color.argb(20, 100, 100, 100),Color.argb(0, 100, 100, 100) };// 阴影颜色
		
		mBackShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,mBackShadowColors);// 阴影渐变左到右
		mBackShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);// 线性渐变
	}
	/**
	 * @return //事件处理返回值，TRUE表示完全处理完当前事件，False表示由父类onTouchEvent来处理
	 */
	public boolean doTouchEvent(boolean bnextflag,boolean animal,int xmove){	
		Log.d(TAG, "bnextflag:"+bnextflag+",animal:"+animal+",xmove:"+xmove);
		isNextFlag=bnextflag;
		bAutoScrollAnimal = animal;
		if (bAutoScrollAnimal) {
			//自动执行动画	
			startAnimation(bnextflag, xmove);
			invalidate();
			
		} else {
			//滑动执行动画
			if(bnextflag){
				// Forward, an xmove of 200 moves the current page 200 pixels left. Backward, the
				// incoming page starts one width off screen, so on a 1080-wide view an xmove of
				// -200 places it at -880.
				mScrollDx = 0-xmove;
			}
			else{
				mScrollDx = -mWidth - xmove;
			}						
			invalidate();	
		}
		return true;
	}
	
	public void setBitmaps(Bitmap bm1, Bitmap bm2) {
		mCurPageBitmap = bm1;
		mNextPageBitmap = bm2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "PageScrollWidget onDraw");
		try{			
			// With no second bitmap only the current page is drawn, and the shadow is skipped.
			if(mNextPageBitmap == null)
			{
				if(mCurPageBitmap != null)
				{
					Log.d("read","mCurPageBitmap:null");
					canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
				}			
				return;
			}		
			if(isNextFlag){
				canvas.drawBitmap(mNextPageBitmap,0,0, null);
			}
			else{
				canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			}
			if(isNextFlag){
				canvas.drawBitmap(mCurPageBitmap, 0+mScrollDx, 0, null);
			}
			else{
				canvas.drawBitmap(mNextPageBitmap, 0+mScrollDx, 0, null);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		// The shadow is drawn only while at least shadowWidth pixels of the moving page remain
		// visible, just right of its edge at mWidth + mScrollDx.
		if((mWidth - Math.abs(mScrollDx))>=shadowWidth){
			//绘制滑动页右边阴影
			GradientDrawable backShadowDrawable = mBackShadowDrawableRL;
			backShadowDrawable.setBounds(0 + mWidth + mScrollDx, 0,
						0 + mWidth + mScrollDx + shadowWidth, mHeight);
			backShadowDrawable.draw(canvas);
		}
		
	}
	private int shadowWidth;
	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	public boolean getScrollerIsFinish(){
		return mScroller.isFinished();
	}
	
	private void startAnimation(boolean bnextflag,int xmove) {
		mScrollDx=0;
		if(bnextflag){
			// An offset pointing against the turn direction is clamped to 0, so the turn starts
			// from the beginning.
			if(xmove<0){
				xmove=0;
			}
			if(xmove == 0){
				mBeginAniX = 0;
				mEndAniX = mWidth;
			}else{
				mBeginAniX = xmove;
				mEndAniX = mWidth -Math.abs(xmove);
			}
		
		}
		else{
			if(xmove>0){
				xmove=0;
			}
			if(xmove ==0){
				mBeginAniX = 0;
				mEndAniX = mWidth;
			}else{
				mBeginAniX = Math.abs(xmove);
				mEndAniX = mWidth -Math.abs(xmove);
			}

		}
		// Duration scales with the distance left: on 1080 pixels with xmove 270 and a 400 ms base,
		// the turn lasts (1 - 270/1080) * 400 = 300 ms.
		int anim_time = Math.round((1 - (float) mBeginAniX / mWidth) * ANIM_DURATION);
		Log.d(TAG, "mBeginAniX:"+mBeginAniX+",mEndAniX:"+mEndAniX);
		// The third argument is a distance, so the scroll runs from mBeginAniX to mBeginAniX +
		// mEndAniX, which is always mWidth: 270 plus 810 ends at 1080.
		mScroller.startScroll(mBeginAniX, 0, mEndAniX, 0, anim_time);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// Forward turns end at mScrollDx = -mWidth, fully off screen; backward turns end at 0,
		// fully covering it. postInvalidate triggers another draw, which calls this method again
		// until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			if(isNextFlag){
				mScrollDx = 0
						- mScroller.getCurrX();
			}
			else{
				mScrollDx = - mWidth
						+ mScroller.getCurrX();
			}
			
			Log.d(TAG, "computeScroll():"+mScrollDx);
			postInvalidate();
		}
	}
}
