package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.evrotia.bookv4.ui.BookReadActivity;

/**
 * 仿真翻页：上面一页沿折线翻起，折起的部分画成纸的背面，露出下面一页。
 * 折线是触摸点与翻页角连线的垂直平分线。触摸状态放在静态字段里，由 BookReadActivity 直接写。
 * 翻下一页时上面是当前页（mCurPageBitmap），往左翻走；翻上一页时上面是上一页（mNextPageBitmap），从左边翻回来。
 */
@SuppressLint("ViewConstructor")
public class PageWidget3D extends View {
	public static PointF mTouch = new PointF(); // 手指位置
	public static boolean pointFlag = true; // true 拖的是角，false 拖的是边（竖直折线）
	public static boolean directionFlag = true; // true 下一页，false 上一页
	public static float mTouchToCornerDis = 0; // 按下点到翻页角的距离

	private int mWidth, mHeight;
	private int mCornerX, mCornerY; // 按下时最近的角
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private boolean mTurned = false; // 翻页动画已走完，停在新页
	private int mBackColor = Color.WHITE;
	private Scroller mScroller;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();

	public PageWidget3D(Context context, int w, int h) {
		super(context);
		mWidth = w;
		mHeight = h;
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	/**
	 * 纸背面的颜色，同阅读背景
	 */
	public void setCurreBackbgColor(int color) {
		mBackColor = color;
	}

	/**
	 * bm1 为翻走的页，bm2 为翻到的页；设好后先停在 bm1
	 */
	public void setBitmaps(Bitmap bm1, Bitmap bm2) {
		mCurPageBitmap = bm1;
		mNextPageBitmap = bm2;
		mTurned = false;
	}

	/**
	 * 取按下点最近的角，并算出到角的距离
	 */
	public void calcCornerXY(float x, float y) {
		mCornerX = x <= mWidth / 2 ? 0 : mWidth;
		mCornerY = y <= mHeight / 2 ? 0 : mHeight;
		mTouchToCornerDis = (float) Math.hypot(x - mCornerX, y - mCornerY);
	}

	/**
	 * 按在左半边，往右拖，是翻上一页
	 */
	public boolean DragToRight() {
		return mCornerX == 0;
	}

	/**
	 * 拖得够远才翻页
	 */
	public boolean canDragOver() {
		return mTouchToCornerDis > mWidth / 10;
	}

	public boolean getScrollerIsFinish() {
		return mScroller.isFinished();
	}

	/**
	 * 从手指当前位置把页翻完
	 */
	public void startAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int targetX = directionFlag ? -mWidth : mWidth;
		int targetY = pointFlag ? mCornerY : (int) mTouch.y;
		int dx = targetX - (int) mTouch.x;
		mScroller.startScroll((int) mTouch.x, (int) mTouch.y, dx,
				targetY - (int) mTouch.y, Math.abs(dx) * 600 / (mWidth * 2) + 100);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mTouch.x = mScroller.getCurrX();
			mTouch.y = mScroller.getCurrY();
			if (mScroller.isFinished()) {
				mTurned = true;
			}
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null || mCurPageBitmap.isRecycled()
				|| (mNextPageBitmap != null && mNextPageBitmap.isRecycled())) {
			return;
		}
		boolean turning = !mScroller.isFinished() || BookReadActivity.onMoveFlag;
		if (mNextPageBitmap == null || mNextPageBitmap == mCurPageBitmap || !turning) {
			Bitmap page = mTurned && mNextPageBitmap != null ? mNextPageBitmap : mCurPageBitmap;
			canvas.drawBitmap(page, 0, 0, null);
			return;
		}
		Bitmap top = directionFlag ? mCurPageBitmap : mNextPageBitmap;
		Bitmap under = directionFlag ? mNextPageBitmap : mCurPageBitmap;
		// 翻页角固定在右边；翻上一页时手指从左到右，对应上面一页从翻走到放平
		float cy = mCornerY == 0 ? 0 : mHeight;
		float px = directionFlag ? mTouch.x : mTouch.x * 2 - mWidth;
		float py = pointFlag ? mTouch.y : cy;
		drawCurl(canvas, top, under, px, py, mWidth, cy);
	}

	/**
	 * 把 top 的角 (cx, cy) 折到 (px, py)
	 */
	private void drawCurl(Canvas canvas, Bitmap top, Bitmap under, float px,
			float py, float cx, float cy) {
		float len = (float) Math.hypot(cx - px, cy - py);
		if (len < 1 || px >= cx) {
			canvas.drawBitmap(top, 0, 0, null);
			return;
		}
		// d 为指向角的单位向量，m 为折线上一点
		float dx = (cx - px) / len, dy = (cy - py) / len;
		float mx = (cx + px) / 2, my = (cy + py) / 2;
		Path keep = clipPage(-dx, -dy, mx, my); // 留下不动的部分
		Path fold = clipPage(dx, dy, mx, my); // 翻起的部分

		canvas.drawBitmap(under, 0, 0, null);
		canvas.save();
		canvas.clipPath(keep);
		canvas.drawBitmap(top, 0, 0, null);
		canvas.restore();

		// 下面一页靠折线处的阴影
		canvas.save();
		canvas.clipPath(fold);
		mPaint.setShader(new LinearGradient(mx, my, mx + dx * mWidth / 8, my + dy * mWidth / 8,
				0x66000000, 0x00000000, Shader.TileMode.CLAMP));
		canvas.drawPaint(mPaint);
		mPaint.setShader(null);
		canvas.restore();

		// 纸背面：翻起部分沿折线对称过去，背景色上透出一点反着的字
		float k = 2 * (mx * dx + my * dy);
		mMatrix.setValues(new float[] { 1 - 2 * dx * dx, -2 * dx * dy, k * dx,
				-2 * dx * dy, 1 - 2 * dy * dy, k * dy, 0, 0, 1 });
		Path back = new Path();
		fold.transform(mMatrix, back);
		canvas.save();
		canvas.clipPath(back);
		canvas.drawColor(mBackColor);
		canvas.concat(mMatrix);
		mPaint.setAlpha(50);
		canvas.drawBitmap(top, 0, 0, mPaint);
		mPaint.setAlpha(255);
		canvas.restore();
	}

	/**
	 * 页面矩形在半平面 (X - m)·n >= 0 里的部分
	 */
	private Path clipPage(float nx, float ny, float mx, float my) {
		float[][] rect = { { 0, 0 }, { mWidth, 0 }, { mWidth, mHeight }, { 0, mHeight } };
		Path path = new Path();
		boolean first = true;
		for (int i = 0; i < 4; i++) {
			float[] a = rect[i], b = rect[(i + 1) % 4];
			float sa = (a[0] - mx) * nx + (a[1] - my) * ny;
			float sb = (b[0] - mx) * nx + (b[1] - my) * ny;
			if (sa >= 0) {
				first = addPoint(path, first, a[0], a[1]);
			}
			if ((sa >= 0) != (sb >= 0)) {
				float t = sa / (sa - sb);
				first = addPoint(path, first, a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1]));
			}
		}
		path.close();
		return path;
	}

	private boolean addPoint(Path path, boolean first, float x, float y) {
		if (first) {
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
		}
		return false;
	}
}
