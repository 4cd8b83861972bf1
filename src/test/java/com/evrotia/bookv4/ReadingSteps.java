package com.evrotia.bookv4;

import static com.evrotia.bookv4.StartApp.next;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What a user does in the book detail and reading tests: follows the screen the app starts, finds views
 * on it, draws it.
 */
final class ReadingSteps {
	/**
	 * Static steps only.
	 */
	private ReadingSteps() {
	}

	/** On the home screen, the first limited-free book opens its detail. */
	static BookDetailActivity openFeaturedBook(Activity home) throws Exception {
		home.findViewById(R.id.iv_index_linearL1).performClick();
		return next(BookDetailActivity.class);
	}

	/** Lets the app work until the condition holds (at most 10 s). */
	static void until(String what, BooleanSupplier condition) throws Exception {
		// A wall-clock deadline, checked every 200 ms of settling. The failure names what was
		// awaited.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited in vain: " + what, System.currentTimeMillis() < end);
			StartApp.settle(Duration.ofMillis(200));
		}
	}

	/** A tap on the screen at (x, y); then a page turn runs to its end and the screen is drawn. */
	static void tap(Activity activity, float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Both events are at the same point, 80 ms apart, so the gesture is a tap with no
		// movement.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		// The settle lets the turn run, and the looper then runs what it posted. The screen is
		// drawn twice, because a widget that advances its scroller while drawing shows the moved
		// state only on the next frame.
		StartApp.settle(Duration.ofMillis(600));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		draw(activity);
		draw(activity);
	}

	/** The first view under root of this class. */
	@SuppressWarnings("unchecked")
	static <V extends View> V find(View root, Class<V> cls) {
		// Depth first, and root itself counts. Returns null when no view matches.
		if (cls.isInstance(root))
			return (V) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), cls);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The nearest view above v of this class. */
	static <V extends View> V ancestor(View v, Class<V> cls) {
		// Stops at the top of the hierarchy, where the parent is no longer a View.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (cls.isInstance(p))
				return cls.cast(p);
		return null;
	}

	/** The first view under root with this id that shows (a list may hold several). */
	@SuppressWarnings("unchecked")
	static <V extends View> V find(View root, int id) {
		// Only the matching view's own visibility counts: children of a hidden group are still
		// searched. The cast is unchecked, so a wrong V fails at the caller.
		if (root.getId() == id && root.getVisibility() == View.VISIBLE)
			return (V) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), id);
				if (v != null)
					return v;
			}
		return null;
	}

	static String text(View root, int id) {
		TextView tv = find(root, id);
		// Null when no visible view has the id.
		return tv == null ? null : tv.getText().toString();
	}

	static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Draws the screen once, as a frame would (the page turn widgets advance their scrollers then). */
	static void draw(Activity activity) {
		View root = screen(activity);
		// The screen must be laid out: a zero width or height makes createBitmap throw.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
