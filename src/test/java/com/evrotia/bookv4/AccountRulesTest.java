package com.evrotia.bookv4;

import static com.evrotia.bookv4.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.logic.AttendUtil;
import com.evrotia.bookv4.logic.LoginUtil;
import com.evrotia.bookv4.ui.UserRegistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.State;

/** The rules the account rests on: the verification code, the password, one sign-in a day. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	private StandInServer server;
	private final List<Object> replies = new ArrayList<Object>();
	/**
	 * Replies from LoginUtil and AttendUtil arrive as messages on the main looper, so they are
	 * only collected while the looper is settled; reply() does that.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), msg -> replies.add(msg.obj));

	@Before
	public void startServer() throws Exception {
		StartApp.freshDevice();
		server = new StandInServer().start();
		// The domain is static and outlives a test, so each test points it at its own server after
		// start.
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void registeringNeedsTheCodeSentToThatPhone() throws Exception {
		UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class).setup().get();
		type(regist, R.id.ed_regist_username, "13800000041");
		regist.findViewById(R.id.get_verification_code).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		String code = server.state.codes.get("13800000041").code;
		type(regist, R.id.ed_regist_password, AccountSteps.PASSWORD);
		// The typed code can never match the sent one: if the sent code is 123456, 654321 is typed
		// instead.
		type(regist, R.id.ed_regist_verification_code, code.equals("123456") ? "654321" : "123456");
		regist.findViewById(R.id.bt_regist).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// the right code, for a phone it was not sent to
		type(regist, R.id.ed_regist_username, "13800000042");
		type(regist, R.id.ed_regist_verification_code, code);
		regist.findViewById(R.id.bt_regist).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals("请先获取这个手机号的验证码", ShadowToast.getTextOfLatestToast());
		// Neither the wrong code nor a code sent to another phone may create an account.
		assertTrue(server.state.users.isEmpty());
	}

	@Test
	public void loginNeedsTheRightPasswordAndOneSignInADayIsKept() throws Exception {
		State.User user = server.state.register("13800000043", AccountSteps.PASSWORD);
		Result refused = login("13800000043", "wrong-pass");
		assertFalse(refused.Success);
		assertEquals("402", refused.ErrorMsg);
		// A phone with no account gets a different code from a wrong password.
		assertEquals("403", login("13800000049", AccountSteps.PASSWORD).ErrorMsg);
		assertTrue(login("13800000043", AccountSteps.PASSWORD).Success);

		String today = LocalDate.now().toString();
		assertTrue(signIn(today).Success);
		Result again = signIn(today);
		assertFalse(again.Success);
		assertEquals("1", again.ErrorMsg);
		// Only the first sign-in pays: 5 doudou and one recorded day, after the repeat was
		// refused.
		assertEquals(5, user.doudou);
		assertEquals(1, user.signs.size());
		// A date after the server's today is refused with its own code.
		assertEquals("3", signIn(LocalDate.now().plusDays(1).toString()).ErrorMsg);
	}

	private Result login(String name, String password) throws Exception {
		new LoginUtil(RuntimeEnvironment.getApplication(), handler).execute(name, password);
		return reply();
	}

	private Result signIn(String date) throws Exception {
		new AttendUtil(RuntimeEnvironment.getApplication(), handler).execute(date);
		return reply();
	}

	private Result reply() throws Exception {
		// Waits at most 50 × 100 ms = 5 s. Each call must produce exactly one reply, so a second
		// message fails the assertion.
		for (int i = 0; i < 50 && replies.isEmpty(); i++)
			StartApp.settle(Duration.ofMillis(100));
		assertEquals(1, replies.size());
		return (Result) replies.remove(0);
	}
}
