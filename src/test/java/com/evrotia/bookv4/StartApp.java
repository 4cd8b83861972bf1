package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The start: runs the app as Android does, from the manifest's application and its MAIN/LAUNCHER activity,
 * against the stand-in server, follows it to the home screen, prints the texts on it and saves a PNG of it.
 * Run it with the README's start command (it is not part of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
		try {
			Activity screen = launch();
			System.out.println("== screen: " + screen.getClass().getName());
			System.out.println("== texts on it:");
			for (String text : texts(screen.getWindow().getDecorView()))
				System.out.println("   " + text);
			File png = new File("target/start-screen.png").getAbsoluteFile();
			save(screen, png);
			System.out.println("== picture of the screen: " + png);
		} finally {
			server.stop();
		}
	}

	/**
	 * Starts the launcher activity (ApiUrl.url_domain set to the stand-in first) and follows the activities
	 * and services it starts; returns the last screen.
	 */
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the domain list's absolute address, pointed at the stand-in too (same path and query)
		URI domainList = URI.create(ApiUrl.url_get_domain_list);
		ApiUrl.url_get_domain_list = URI.create(ApiUrl.url_domain)
						.resolve(domainList.getRawPath() + "?" + domainList.getRawQuery()).toString();
		// Robolectric's native graphics look up their Java classes on first use of a file descriptor; done
		// here, on the main thread, before the image loader's threads decode their files
		File png = new File(app.getCacheDir(), "warm-up.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 1×1 image is enough to make the lookups happen.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		BitmapFactory.decodeFile(png.getPath());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// Each started screen is built in turn until one starts no other; the last one built is
		// returned.
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Services are run the way Android would run them, created and given a start command;
			// otherwise the work they start never happens.
			for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app)
							.getNextStartedService()) {
				Class<? extends Service> sc = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
				// Flags 0 and start id 1, the first start of the service.
				Robolectric.buildService(sc, service).create().startCommand(0, 1);
			}
			// Lets the screen's requests answer and any next screen be started before the queue is
			// read.
			settle(Duration.ofSeconds(3));
			intent = shadowOf(app).getNextStartedActivity();
		}
		// Null if the package has no launch intent.
		return activity;
	}

	/** The activity the app started last: checks its class, starts it as Android would and lets it load. */
	static <T extends Activity> T next(Class<T> cls) throws Exception {
		// This takes the intent off the queue, so a second call sees the next started screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle(Duration.ofSeconds(2));
		return activity;
	}

	/**
	 * As on a device the app never ran on: no files of the app (history, bookmarks, chapters, shelves, the
	 * cached ggid) and no reading settings. Tests share one process, where the app's statics outlive a test:
	 * its files folder (AppConfig.SDPATH, fixed at the first test) and the settings object kept with the
	 * first test's context.
	 */
	static void freshDevice() throws Exception {
		delete(new File(AppConfig.SDPATH));
		Field config = AppConfig.class.getDeclaredField("appConfig");
		config.setAccessible(true);
		// With the static cleared, the next getAppConfig builds the settings again with the
		// current test's context.
		config.set(null, null);
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}

	/** Lets the app's background work and main-thread messages run for a while. */
	static void settle(Duration time) throws InterruptedException {
		// Background threads run in real time, so the loop is timed by the clock: the main looper
		// idles in 100 ms steps and the sleep gives the threads time to post.
		long end = System.currentTimeMillis() + time.toMillis();
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		// A hidden view's children are skipped along with it.
		if (view.getVisibility() != View.VISIBLE)
			return list;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			list.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				list.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return list;
	}

	static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Needs a laid-out window: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// the first draw starts the covers' fade-in, the second draws them after it
		root.draw(new Canvas(bitmap));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
