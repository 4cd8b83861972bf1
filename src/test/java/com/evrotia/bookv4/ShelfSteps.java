package com.evrotia.bookv4;

import android.app.Activity;

import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;

/** What a user does in the home tab tests: leaves a screen and comes back. */
final class ShelfSteps {
	private ShelfSteps() {
	}

	/** The screen goes behind the one it started. */
	static void leave(Activity activity) {
		// Only the pause happens here: the screen on top is built separately, by StartApp.next.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
	}

	/** The screen shows again after the one on top of it went. */
	static void back(Activity activity) throws Exception {
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		// Resuming may start loads; two seconds of settling lets them finish before the caller
		// reads the screen.
		StartApp.settle(Duration.ofSeconds(2));
	}
}
