/*
 * Draws a crop overlay: a centered square whose side is the view width minus twice a margin
 * dimension. Four crop_bg rectangles shade the area around the square, and a white 2-pixel outline
 * marks the square itself.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.bcggca.R;

public class CropImage extends View {
	private Paint mPaint1;
	private Paint mPaint2;
	private Paint mCropPaint;
	private Rect mBounds = new Rect();
	private Context context;
	private int mCount;

	public CropImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.context = context;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Square side; for example a width of 720 and a margin of 30 give 660, so the square spans
		// x from 30 to 690.
		int mwidth = getWidth()
				- (int) getResources().getDimension(
						R.dimen.bookuser_iv_margin_30) * 2;
		int mMiginTop=(int)getResources().getDimension(R.dimen.dp_44);
		mPaint1.setColor(context.getResources().getColor(R.color.crop_bg));
		// The top band starts dp_44 below the view's top, leaving that strip unshaded.
		canvas.drawRect(0, mMiginTop, getWidth(),
				getHeight() / 2 - mwidth / 2, mPaint1);
		// The left and right bands cover only the square's height, and the bottom band runs down
		// to the view's bottom.
		canvas.drawRect(0, getHeight() / 2 - mwidth / 2, getWidth() / 2
				- mwidth / 2, getHeight() / 2 + mwidth / 2, mPaint1);
		canvas.drawRect(getWidth() / 2 + mwidth / 2, getHeight() / 2 - mwidth
				/ 2, getWidth(), getHeight() / 2 + mwidth / 2, mPaint1);
		canvas.drawRect(0, getHeight() / 2 + mwidth / 2, getWidth(),
				getHeight(), mPaint1);

		mPaint2.setStyle(Paint.Style.STROKE);
		mPaint2.setAntiAlias(true);
		mPaint2.setColor(Color.WHITE);
		mPaint2.setStrokeWidth(2f);

		canvas.drawRect(getWidth() / 2 - mwidth / 2, getHeight() / 2 - mwidth
				/ 2, getWidth() / 2 + mwidth / 2, getHeight() / 2 + mwidth / 2,
				mPaint2);

	}

}
