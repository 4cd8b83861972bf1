package com.evrotia.bookv4;

import static com.evrotia.bookv4.MoneySteps.chapterFile;
import static com.evrotia.bookv4.MoneySteps.openMenu;
import static com.evrotia.bookv4.MoneySteps.orderChapter;
import static com.evrotia.bookv4.MoneySteps.text;
import static com.evrotia.bookv4.StartApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BooOrderInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookMenuActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.StandInServer;
import standin.State;

/** Native graphics: the reader's page factory measures real text widths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest {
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
	 * A paid chapter of the chapter list opens the order: with no balance its tiers are priced from the
	 * catalogue and the button sends the user to top up; with balance the order is placed, the balance falls
	 * and the chapter opens in the reader, its content decrypted.
	 */
	@Test
	public void paidChapterIsOrderedFromTheBalanceAndOpens() throws Exception {
		MoneySteps.rewardFirstBook(server);
		Activity home = StartApp.launch();
		State.User user = AccountSteps.logIn(server, home, "13800000001");
		home.findViewById(R.id.iv_index_linearL1).performClick();
		BookDetailActivity detail = next(BookDetailActivity.class);
		int bookId = detail.bookInfo.BookId;
		// Index 3 is the same row that orderChapter(menu, 3) clicks, so the list and the catalogue
		// must keep one order.
		int menuId = server.catalogue.chapters(bookId).get(3).get("MenuId").getAsInt();
		String text = server.catalogue.chapters(bookId).get(3).get("text").getAsString();

		// no balance: one chapter costs 10, ten hold the two paid chapters (20), fifty no more than ten
		BookMenuActivity menu = openMenu(detail);
		OrderActivity order = orderChapter(menu, 3);
		assertEquals("1章，需10咕噜，余额0咕噜", text(order, R.id.order_tip));
		assertEquals(order.getString(R.string.offline_pay_tip), text(order, R.id.btn_order));
		order.findViewById(R.id.rb_load2).performClick();
		// The ten tier charges only the paid chapters it holds: 2 × 10 = 20.
		assertEquals("2章，需20咕噜，余额0咕噜", text(order, R.id.order_tip));
		assertFalse(order.findViewById(R.id.rb_load3).isEnabled());
		// With no balance the button opens the pay page and places no order.
		order.findViewById(R.id.btn_order).performClick();
		WebActivity pay = next(WebActivity.class);
		// The pay page's address is the server, then the pay path, then the user's ggid.
		assertTrue(shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl()
						.startsWith(server.url() + ApiUrl.url_webview_pay + user.ggid));
		assertTrue(order.isFinishing());
		assertEquals(0, user.orders.size());

		// with balance given by the test: the order is placed and the chapter opens
		server.state.recharge(user, 100);
		// The earlier order screen finished, so this is a new one that reads the new balance.
		order = orderChapter(menu, 3);
		assertEquals("1章，需10咕噜，余额100咕噜", text(order, R.id.order_tip));
		assertEquals(order.getString(R.string.order_btn), text(order, R.id.btn_order));
		order.findViewById(R.id.btn_order).performClick();
		StartApp.settle(Duration.ofSeconds(3));
		assertTrue(order.isFinishing());
		assertEquals(OrderActivity.FINISH_BOOKREAD, shadowOf(order).getResultCode());
		// 100 − 10 = 90.
		assertEquals(90, user.balance);
		assertEquals(1, user.orders.size());
		assertEquals(menuId, user.orders.get(0).menuId);

		// Robolectric does not deliver activity results by itself. Handing FINISH_BOOKREAD to the
		// chapter list is what makes it open the reader.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent,
						OrderActivity.FINISH_BOOKREAD, null);
		next(BookReadActivity.class);
		ReadingSteps.until("the chapter shows", () -> BookHistoryUtil.GetBookId(bookId) != null);
		assertEquals(menuId, BookHistoryUtil.GetBookId(bookId).menu_id);
		// The saved file holds the decrypted text, equal to the catalogue's.
		assertEquals(text, FileUtils.ReadTxtFile(chapterFile(bookId, menuId)));
	}

	/** An order the balance can't pay is refused and changes nothing; a smaller one it can pay goes through. */
	@Test
	public void orderBeyondTheBalanceIsRefused() throws Exception {
		State.User user = server.state.addUser("g1");
		// 15 pays for one chapter at 10 but not for the whole book.
		server.state.recharge(user, 15);
		Result all = order(user, 4, "all");
		assertFalse(all.Success);
		assertEquals("no_money", all.Content);
		assertEquals(15, user.balance);
		assertEquals(0, user.orders.size());
		// 15 − 10 = 5.
		assertTrue(order(user, 4, "1").Success);
		assertEquals(5, user.balance);
		assertEquals(1, user.orders.size());
	}

	/** A chapter is bought once: a later order holding it charges only the others, and the tiers leave it out. */
	@Test
	public void chapterIsBoughtOnce() throws Exception {
		State.User user = server.state.addUser("g1");
		server.state.recharge(user, 100);
		assertTrue(order(user, 4, "1").Success);
		// The ten tier from chapter 4 holds chapter 4 again, so only the other chapter is charged:
		// 100 − 10 − 10 = 80.
		assertTrue(order(user, 4, "10").Success);
		assertEquals(80, user.balance);
		assertEquals(2, user.orders.size());
		// Every paid chapter is already bought, so ordering all from chapter 1 costs nothing and
		// adds no order.
		assertTrue(order(user, 1, "all").Success);
		assertEquals(80, user.balance);
		assertEquals(2, user.orders.size());
		// With nothing left to buy, every tier that has data must cost "0".
		for (BooOrderInfo tier : new BooVipOrderUtil(RuntimeEnvironment.getApplication(), new Handler(), null)
						.getVipInfo("g1", "1006", "1", "0"))
			if (!tier.data.equals("no_data"))
				assertEquals(tier.type, "0", tier.guli);
	}

	/** Chapter menuId of book 1006 (a book numbers its chapters 1, 2, ...). */
	static Result order(State.User user, int menuId, String type) {
		return new BooVipOrderUtil(RuntimeEnvironment.getApplication(), new Handler(), null).getOrder(user.ggid,
						"1006", String.valueOf(menuId), type, "1");
	}
}
