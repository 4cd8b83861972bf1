package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrotia.bookv4.common.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.time.Duration;

/** What a user does in the home tab tests: follows the screens the app starts, leaves and comes back. */
final class ShelfSteps {
	private ShelfSteps() {
	}

	/**
	 * Empties the app's folder on the external storage (shelves, caches, the signed-in ggid, labels).
	 * AppConfig.SDPATH is fixed when the class first loads, so later tests share the first test's folder.
	 */
	static void clearDevice() {
		delete(new File(AppConfig.SDPATH));
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}

	/** The activity the app started last: checks its class, starts it as Android would and lets it load. */
	static <T extends Activity> T next(Class<T> cls) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		StartApp.settle(Duration.ofSeconds(2));
		return activity;
	}

	/** The screen goes behind the one it started. */
	static void leave(Activity activity) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
	}

	/** The screen shows again after the one on top of it went. */
	static void back(Activity activity) throws Exception {
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		StartApp.settle(Duration.ofSeconds(2));
	}
}
