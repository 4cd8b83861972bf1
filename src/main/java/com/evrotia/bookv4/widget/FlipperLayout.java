package com.evrotia.bookv4.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.evrotia.bookv4.ui.IndexActivity;

/**
 * 首页滑动框架：第一个子View(用户中心)铺在底层，第二个子View(首页)在上层。
 * 打开时上层向右滑开，只在右边留出一条；点这一条或向左拖动即收回。
 * 收起时从左边缘向右拖动也能拉开。
 */
public class FlipperLayout extends ViewGroup {
	/** 屏幕状态：0 收起(首页铺满)，1 打开(露出用户中心) */
	private static final int SCREEN_STATE_CLOSE = 0;
	private static final int SCREEN_STATE_OPEN = 1;
	private static final int DURATION = 300;// 滑动动画时长
	private static final int FRAME_DELAY = 16;// 每帧间隔
	private static final int VISIBLE_WIDTH_DIP = 60;// 打开后上层露出的宽度
	private static final int EDGE_WIDTH_DIP = 20;// 收起时能拉开的左边缘宽度

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mVisibleWidth;
	private int mEdgeWidth;
	private int mScreenState = SCREEN_STATE_CLOSE;
	/** 上层子View当前的左边位置，0为收起 */
	private int mContentLeft;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;

	private OnOpenListener mOnOpenListener;
	private IndexActivity.SlideListen mSlideListener;

	public FlipperLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		float density = context.getResources().getDisplayMetrics().density;
		mVisibleWidth = (int) (VISIBLE_WIDTH_DIP * density);
		mEdgeWidth = (int) (EDGE_WIDTH_DIP * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// Exactly two children are expected; a missing second child throws here.
		getChildAt(0).layout(0, 0, width, height);
		// mContentLeft keeps the open or dragged position across relayouts.
		getChildAt(1).layout(mContentLeft, 0, mContentLeft + width, height);
	}

	/** 打开后上层左边所在的位置 */
	private int getOpenLeft() {
		// Depends on getWidth(), so it is meaningful only after layout.
		return getWidth() - mVisibleWidth;
	}

	/** 把上层移到left处 */
	private void moveContentTo(int left) {
		// Clamped to the range 0 to getOpenLeft().
		if (left < 0) {
			left = 0;
		} else if (left > getOpenLeft()) {
			left = getOpenLeft();
		}
		View content = getChildAt(1);
		// Moved without a relayout; mContentLeft lets the next onLayout put it at the same place.
		content.offsetLeftAndRight(left - content.getLeft());
		mContentLeft = left;
		invalidate();
	}

	/** 逐帧推进Scroller，直到滑动结束 */
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				moveContentTo(mScroller.getCurrX());
				// Frames are driven by postDelayed roughly every 16ms rather than by
				// computeScroll.
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	private void startScroll(int from, int to) {
		// Stops any running animation and drops the pending runnable, so only one frame chain runs
		// at a time.
		mScroller.abortAnimation();
		mScroller.startScroll(from, 0, to - from, 0, DURATION);
		removeCallbacks(mScrollRunnable);
		post(mScrollRunnable);
	}

	public int getScreenState() {
		return mScreenState;
	}

	/**
	 * 打开：上层滑到右边
	 */
	public void open() {
		mScreenState = SCREEN_STATE_OPEN;
		startScroll(mContentLeft, getOpenLeft());
	}

	/**
	 * 收起：把滑开的view滑回原处，并通知首页的pager重新接受滑动
	 */
	public void close(View view) {
		mScreenState = SCREEN_STATE_CLOSE;
		// Starts from the view's current position, which may be mid-drag.
		startScroll(view.getLeft(), 0);
		// Requires setSlideListener to have been called, or this throws.
		mSlideListener.slide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLastX = x;
			mDragging = false;
			// 打开时，露出的那一条上的触摸都由这里处理
			if (mScreenState == SCREEN_STATE_OPEN && x >= mContentLeft) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 收起时，从左边缘开始的向右拖动由这里接管
			if (mScreenState == SCREEN_STATE_CLOSE && mDownX <= mEdgeWidth) {
				float dx = x - mDownX;
				// The finger must move right beyond the touch slop, and more horizontally than
				// vertically.
				if (dx > mTouchSlop && dx > Math.abs(y - mDownY)) {
					mDragging = true;
					// onTouchEvent receives no DOWN for an intercepted gesture, so drag state is
					// set here.
					mLastX = x;
					return true;
				}
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mLastX = x;
			mDragging = false;
			// Returning false for a DOWN outside these areas means this view gets no more events
			// from that gesture.
			return (mScreenState == SCREEN_STATE_OPEN && x >= mContentLeft)
					|| (mScreenState == SCREEN_STATE_CLOSE && x <= mEdgeWidth);
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mScroller.abortAnimation();
				// Moves by the change since the last event, so the layer follows the finger.
				moveContentTo(mContentLeft + (int) (x - mLastX));
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Velocity in pixels per second, to compare with mMinimumVelocity.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				// 快速甩动按方向定，慢慢拖动按是否过了一半定
				boolean toOpen = Math.abs(velocity) > mMinimumVelocity ? velocity > 0
						: mContentLeft > getOpenLeft() / 2;
				if (!toOpen) {
					close(getChildAt(1));
				} else if (mScreenState == SCREEN_STATE_CLOSE) {
					// 由监听者(IndexActivity)决定打开，它会再调用open()
					mOnOpenListener.open();
				} else {
					open();
				}
			} else if (mScreenState == SCREEN_STATE_OPEN) {
				// 点了露出的那一条
				close(getChildAt(1));
			}
			mDragging = false;
			// The tracker is recycled at the end of every gesture and obtained again at the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	public void setOnOpenListener(OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}

	public void setSlideListener(IndexActivity.SlideListen slideListener) {
		mSlideListener = slideListener;
	}

	public interface OnOpenListener {
		void open();
	}

	public interface OnCloseListener {
		void close();
	}
}
