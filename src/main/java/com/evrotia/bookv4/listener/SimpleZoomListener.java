package com.evrotia.bookv4.listener;

import android.view.MotionEvent;
import android.view.View;

import com.evrotia.bookv4.logic.ZoomState;
import com.evrotia.bookv4.widget.ImageZoomView;

/**
 * 单指拖动平移，双指捏合缩放，改动ZoomState并通知重绘
 */
public class SimpleZoomListener implements View.OnTouchListener {
	private static final int MODE_NONE = 0;
	private static final int MODE_PAN = 1;
	private static final int MODE_ZOOM = 2;

	private ZoomState mState;
	private int mMode = MODE_NONE;
	// 上一次触点位置
	private float mX;
	private float mY;
	// 上一次两指间距
	private float mDistance;

	/**
	 * Must be set before the first touch; onTouch uses it without a null check.
	 */
	public void setZoomState(ZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getX();
			mY = event.getY();
			mMode = MODE_PAN;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts zooming; a third finger changes nothing.
			if (event.getPointerCount() == 2) {
				mDistance = spacing(event);
				mMode = MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_ZOOM && event.getPointerCount() >= 2) {
				float distance = spacing(event);
				// A zero spacing is skipped to avoid dividing by zero; spacing going from 100 to
				// 150 multiplies the zoom by 1.5.
				if (mDistance > 0 && distance > 0) {
					mState.setZoom(mState.getZoom() * distance / mDistance);
					mState.notifyObservers();
				}
				// Stored on every move, so each step scales relative to the previous one.
				mDistance = distance;
			} else if (mMode == MODE_PAN) {
				// Panning casts v to ImageZoomView below, so this listener only works on that
				// view.
				float x = event.getX();
				float y = event.getY();
				// 手指移动的距离换算成图片上的比例
				float aspectQuotient = ((ImageZoomView) v).getAspectQuotient();
				// With a 1000 px wide view and zoomX 2, a 100 px drag moves the pan by 0.05;
				// subtracting makes the image follow the finger.
				float dx = (x - mX) / (v.getWidth() * mState.getZoomX(aspectQuotient));
				float dy = (y - mY) / (v.getHeight() * mState.getZoomY(aspectQuotient));
				mState.setPanX(mState.getPanX() - dx);
				mState.setPanY(mState.getPanY() - dy);
				mState.notifyObservers();
				mX = x;
				mY = y;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 抬起手指后要重新按下才继续拖动，免得图片跳动
			mMode = MODE_NONE;
			break;
		}
		// Consumes every event so the view keeps receiving the moves of this gesture.
		return true;
	}

	/** 两指间距 */
	private float spacing(MotionEvent event) {
		// Reads pointer indexes 0 and 1; callers check that there are at least two.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
