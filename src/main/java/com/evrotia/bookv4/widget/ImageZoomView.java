package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.bookv4.logic.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * 按ZoomState的缩放和平移画出图片，状态变化时重绘
 */
public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	/** 图片宽高比与控件宽高比之比，zoom为1时图片正好完整显示 */
	public float getAspectQuotient() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return 1f;
		}
		return ((float) mBitmap.getWidth() / mBitmap.getHeight())
				/ ((float) getWidth() / getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float aspectQuotient = getAspectQuotient();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();

		float panX = mState.getPanX();
		float panY = mState.getPanY();
		// 图片一个像素在屏幕上的大小
		float zoomX = mState.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
		float zoomY = mState.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;

		// 以平移位置为中心，取图片上落在控件里的部分
		mRectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
		mRectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
		mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
		mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
		mRectDst.left = 0;
		mRectDst.top = 0;
		mRectDst.right = viewWidth;
		mRectDst.bottom = viewHeight;

		// 超出图片边界的部分不画，目标区域随之收窄
		if (mRectSrc.left < 0) {
			mRectDst.left += -mRectSrc.left * zoomX;
			mRectSrc.left = 0;
		}
		if (mRectSrc.right > bitmapWidth) {
			mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
			mRectSrc.right = bitmapWidth;
		}
		if (mRectSrc.top < 0) {
			mRectDst.top += -mRectSrc.top * zoomY;
			mRectSrc.top = 0;
		}
		if (mRectSrc.bottom > bitmapHeight) {
			mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
			mRectSrc.bottom = bitmapHeight;
		}

		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
