package com.evrotia.bookv4;

import static com.evrotia.bookv4.ReadingSteps.find;
import static com.evrotia.bookv4.ReadingSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.VoiceData;
import com.evrotia.bookv4.service.MusicService;
import com.evrotia.bookv4.ui.BookDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		StartApp.freshDevice();
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * A featured book opens its detail with the server's data and rewards; "add to bookshelf" puts it on
	 * the shelf; the related tab lists its fans and related books, a related book opens in the intro, and
	 * an audio reading plays through MusicService.
	 */
	@Test
	public void detailShowsBookAddsToShelfOpensRelatedAndPlaysAudio() throws Exception {
		int bookId = server.catalogue.root.getAsJsonArray("limited").get(0).getAsInt();
		String name = server.catalogue.book(bookId).get("BookName").getAsString();
		server.state.rewards.add(new State.Reward(bookId, "g1", "书友甲", 1200));
		server.state.rewards.add(new State.Reward(bookId, "g2", "书友乙", 300));
		server.state.rewards.add(new State.Reward(bookId, "g1", "书友甲", 100));

		BookDetailActivity detail = ReadingSteps.openFeaturedBook(StartApp.launch());
		View intro = detail.bookIntroduceFgm.getView();
		assertEquals(name, text(intro, R.id.tv_intro_book_name));
		assertEquals(server.catalogue.book(bookId).get("Detail").getAsString(), text(intro, R.id.tv_intro_detail));
		assertEquals("书友甲 打赏 100咕噜", text(intro, R.id.tv_intro_reward1));

		// sharing the book, whose cover address has no size suffix, offers its name
		find(ReadingSteps.screen(detail), R.id.iv_intro_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(name));

		// add to bookshelf: on the server's shelf of the visitor
		find(intro, R.id.bt_intro_add_to_bookself).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals(detail.getString(R.string.book_had_collected), text(intro, R.id.bt_intro_add_to_bookself));
		assertEquals(List.of(bookId), server.state.shelf(""));

		// related tab: fans by their total, then a related book opens in the intro
		find(detail.getWindow().getDecorView(), R.id.bt_book_related).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		View related = detail.bookRelatedFgm.getView();
		assertEquals("书友甲", text(related, R.id.tv_reward_name_1));
		assertEquals("堂主", text(related, R.id.tv_fans_key_1));
		assertEquals("书友乙", text(related, R.id.tv_reward_name_2));
		String other = text(related, R.id.tv_book_relate1);
		assertNotEquals(name, other);
		find(related, R.id.iv_book_realte1).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals(1, detail.viewPager.getCurrentItem());
		assertEquals(other, text(intro, R.id.tv_intro_book_name));
		assertEquals(other, detail.bookInfo.BookName);

		// an audio reading of the first book plays through the music service
		ListView audios = find(related, R.id.lv_informal);
		VoiceData audio = (VoiceData) audios.getAdapter().getItem(1);
		assertEquals(bookId, audio.BookId);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.AudioUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
		audios.performItemClick(audios.getChildAt(1), 1, 1);
		Application app = RuntimeEnvironment.getApplication();
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
		Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
		StartApp.settle(Duration.ofSeconds(2));
		assertTrue(MusicService.mp.isPlaying());
		assertTrue(audio.isPlay);
	}
}
