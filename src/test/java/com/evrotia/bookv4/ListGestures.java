package com.evrotia.bookv4;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.time.Duration;

/** What a finger does to a list in the search and rank tests: drags it to its end, pulls it down at its top. */
final class ListGestures {
	private ListGestures() {
	}

	/** Drags the list up, at least once, until its last row shows or more rows came; then lets the next page come. */
	static void scrollToEnd(ListView list) throws InterruptedException {
		int rows = list.getCount();
		// At most 20 drags, so a list that never reaches its end stops instead of looping.
		for (int i = 0; i < 20; i++) {
			// Each drag moves half the list's height: a list 800 high is dragged from 600 to 200.
			drag(list, list.getHeight() * 3 / 4, list.getHeight() / 4);
			if (list.getCount() != rows || list.getLastVisiblePosition() >= rows - 1)
				break;
		}
		StartApp.settle(Duration.ofSeconds(2));
	}

	/** Pulls the list down from its top, far, and lets go; then lets the reply come. */
	static void pull(ListView list) throws InterruptedException {
		// Starts 10 below the top and ends 10 above the bottom.
		drag(list, 10, list.getHeight() - 10);
		StartApp.settle(Duration.ofSeconds(2));
	}

	static void drag(ListView list, int fromY, int toY) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Ten moves 20 ms apart, then the up at 220 ms, so the event times always rise.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x,
							fromY + (toY - fromY) * i / 10f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, toY, 0));
		StartApp.settle(Duration.ofMillis(300));
	}
}
