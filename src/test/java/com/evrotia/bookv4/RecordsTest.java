package com.evrotia.bookv4;

import static com.evrotia.bookv4.MoneySteps.texts;
import static com.evrotia.bookv4.StartApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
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
	 * The user panel's records show the user's spending (the sum of three months and each chapter bought)
	 * and recharges (the balance the test gave).
	 */
	@Test
	public void recordsShowPurchasesAndRecharges() throws Exception {
		Activity home = StartApp.launch();
		State.User user = AccountSteps.logIn(server, home, "13800000003");
		// The recharge gives both the "100咕噜" count and the "充值100咕噜" row.
		server.state.recharge(user, 100);
		// two chapters of the first limited book, ordered as the order screen does
		int bookId = server.catalogue.root.getAsJsonArray("limited").get(0).getAsInt();
		String name = server.catalogue.book(bookId).get("BookName").getAsString();
		// The order buys chapters 4 and 5 at 10 each, so 20 is spent and shown beside the 100
		// recharged.
		assertTrue(new BooVipOrderUtil(home, new Handler(), null).getOrder(user.ggid, String.valueOf(bookId), "4", "10", "1").Success);

		home.findViewById(R.id.bt_consumer).performClick();
		ConsumerRechargeActivity records = next(ConsumerRechargeActivity.class);
		View screen = ReadingSteps.screen(records);
		List<String> counts = texts(screen, R.id.tv_consumer_count);
		// The counts must include the 20 spent and the 100 recharged.
		assertTrue(counts.toString(), counts.contains("20咕噜") && counts.contains("100咕噜"));
		List<String> rows = texts(screen, R.id.tv_consumer_records);
		assertTrue(rows.toString(), rows.contains("订阅《" + name + "》第4章，10咕噜"));
		assertTrue(rows.toString(), rows.contains("订阅《" + name + "》第5章，10咕噜"));
		assertTrue(rows.toString(), rows.contains("充值100咕噜"));
		// Two chapter rows and one recharge row, with nothing else listed.
		assertEquals(3, rows.size());
	}
}
