package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.ui.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launcherLeadsToHomeWithFeaturedBooks() throws Exception {
		Activity home = StartApp.launch();
		assertEquals(IndexActivity.class, home.getClass());
		List<String> texts = StartApp.texts(home.getWindow().getDecorView());
		// the featured tab's limited-free block lists the catalogue's first "limited" book
		String limited = server.catalogue.book(server.catalogue.root.getAsJsonArray("limited").get(0).getAsInt())
						.get("BookName").getAsString();
		// The message lists every text found, to show what the screen held.
		assertTrue(texts.toString(), texts.contains(limited));
	}
}
