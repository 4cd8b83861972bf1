package com.evrotia.bookv4;

import static com.evrotia.bookv4.ReadingSteps.find;
import static com.evrotia.bookv4.StartApp.next;
import static com.evrotia.bookv4.ReadingSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.RewardActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {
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
	 * A reward to a book's author: its login returns to the reward; with no balance it is refused, with
	 * balance it spends it and the giver then shows in the book's fans rank. After a restart the user panel's
	 * gifts list the activity gifts: the one the user may have is received, the others say why not.
	 */
	@Test
	public void rewardShowsInFansRankAndGiftIsReceived() throws Exception {
		MoneySteps.rewardFirstBook(server);
		Activity home = StartApp.launch();
		State.User user = server.state.register("13800000004", AccountSteps.PASSWORD);
		home.findViewById(R.id.iv_index_linearL1).performClick();
		BookDetailActivity detail = next(BookDetailActivity.class);
		int bookId = detail.bookInfo.BookId;
		View intro = detail.bookIntroduceFgm.getView();
		find(intro, R.id.rl_trend).performClick();
		RewardActivity reward = next(RewardActivity.class);
		reward.findViewById(R.id.bt_reward_submit).performClick();
		UserLoginActivity login = next(UserLoginActivity.class);
		AccountSteps.type(login, R.id.ed_username, user.phone);
		AccountSteps.type(login, R.id.ed_password, AccountSteps.PASSWORD);
		login.findViewById(R.id.bt_bogin).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertTrue(login.isFinishing());
		assertNull("the login goes back to the reward", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		reward.onBackPressed();

		find(intro, R.id.rl_trend).performClick();
		reward = next(RewardActivity.class);
		reward.findViewById(R.id.bt_reward_1).performClick();
		reward.findViewById(R.id.bt_reward_submit).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertTrue(dialogTexts().contains(reward.getString(R.string.reward_nomoney_failed)));
		assertEquals(1, server.state.rewards.size());

		server.state.recharge(user, 200);
		reward.findViewById(R.id.bt_reward_1).performClick();
		reward.findViewById(R.id.bt_reward_submit).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertTrue(dialogTexts().contains(reward.getString(R.string.reward_success)));
		assertEquals(112, user.balance);
		assertEquals(user.ggid, server.state.rewards.get(1).ggid);
		assertEquals(88, server.state.rewards.get(1).amount);
		// the third amount, picked after a reward, sends its own 1000
		server.state.recharge(user, 1000);
		reward.findViewById(R.id.bt_reward_3).performClick();
		reward.findViewById(R.id.bt_reward_submit).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals(1000, server.state.rewards.get(2).amount);
		assertEquals(112, user.balance);
		// after a reward the first amount shows as picked, and is the one sent
		server.state.recharge(user, 88);
		reward.findViewById(R.id.bt_reward_submit).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals(88, server.state.rewards.get(3).amount);

		// the book's detail, opened again once the fans rank it keeps for ten minutes is old, lists the giver
		// first among the fans
		new File(AppConfig.SDPATH + "cache/cache_intro_reward_rank_" + bookId + ".data")
						.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		reward.onBackPressed();
		detail.onBackPressed();
		home.findViewById(R.id.iv_index_linearL1).performClick();
		detail = next(BookDetailActivity.class);
		assertEquals(bookId, detail.bookInfo.BookId);
		find(ReadingSteps.screen(detail), R.id.bt_book_related).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals(user.ggid, text(detail.bookRelatedFgm.getView(), R.id.tv_reward_name_1));

		// the app started again: the panel lists the gifts
		home = StartApp.launch();
		home.findViewById(R.id.gift_layout).performClick();
		ListView gifts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_gift_List);
		ListAdapter adapter = gifts.getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals(home.getString(R.string.gift_list_btn_condition), button(adapter, gifts, 1).getText().toString());
		assertEquals(home.getString(R.string.gift_list_btn_time), button(adapter, gifts, 2).getText().toString());
		button(adapter, gifts, 0).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertTrue(user.gifts.contains("1"));
		assertTrue(dialogTexts().toString().contains(home.getString(R.string.activity_gift_get_success)));
	}

	static Button button(ListAdapter adapter, ListView list, int position) {
		return (Button) adapter.getView(position, null, list).findViewById(R.id.gift_btn);
	}

	static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return StartApp.texts(dialog.getWindow().getDecorView());
	}
}
