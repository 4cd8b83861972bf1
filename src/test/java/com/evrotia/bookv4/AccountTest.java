package com.evrotia.bookv4;

import static com.evrotia.bookv4.StartApp.next;
import static com.evrotia.bookv4.AccountSteps.text;
import static com.evrotia.bookv4.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.ui.BindPhoneActivity;
import com.evrotia.bookv4.ui.IndexActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.UserRegistActivity;
import com.evrotia.bookv4.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.StandInServer;
import standin.State;

/** The account: register with a verification code, log out, log in, bind a phone, third-party log-in pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Two different phones, so the bound phone can be told apart from the login name.
	 */
	private static final String PHONE = "13800000001", OTHER_PHONE = "13900000002";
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

	@Test
	public void registerLogOutLogInBindAPhoneAndOpenTheQQPage() throws Exception {
		Activity home = StartApp.launch();
		assertEquals("游客", text(home, R.id.tv_username));

		// register: the code "sent" to the phone is read from the server's state, as from an SMS
		home.findViewById(R.id.tv_username).performClick();
		UserLoginActivity login = next(UserLoginActivity.class);
		login.findViewById(R.id.bt_to_regist).performClick();
		UserRegistActivity regist = next(UserRegistActivity.class);
		type(regist, R.id.ed_regist_username, PHONE);
		regist.findViewById(R.id.get_verification_code).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.ed_regist_password, AccountSteps.PASSWORD);
		type(regist, R.id.ed_regist_verification_code, server.state.codes.get(PHONE).code);
		regist.findViewById(R.id.bt_regist).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		State.User user = server.state.byLoginName(PHONE);
		assertNotNull(user);
		assertTrue(text(regist, R.id.tv_regist_tips).contains(user.ggid));
		// The home screen updates in place, without being reopened: the panel name is 书友 followed
		// by the ggid.
		assertEquals("书友" + user.ggid, text(home, R.id.tv_username));
		assertEquals("0", text(home, R.id.tv_guli));
		// the success note shows a while, then the app goes home
		StartApp.settle(Duration.ofSeconds(3));
		assertTrue(regist.isFinishing());
		// getNextStartedActivity takes the queued intent off the list, so the later null check
		// sees only activities started after this point.
		assertEquals(IndexActivity.class.getName(),
						shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// log out: back to the visitor
		home.findViewById(R.id.lo_exit).performClick();
		assertEquals("游客", text(home, R.id.tv_username));
		// Logging out must also clear the cached ggid on disk, not only the panel.
		assertTrue(StringUtils.isEmpty(CacheUtils.getInstance().getDiskCache("ggid")));

		// a wrong password is refused with the server's message; the right one logs in
		home.findViewById(R.id.tv_username).performClick();
		login = next(UserLoginActivity.class);
		type(login, R.id.ed_username, PHONE);
		type(login, R.id.ed_password, "wrong-pass");
		login.findViewById(R.id.bt_bogin).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// After a refused login the screen stays open for another try with the same fields.
		assertFalse(login.isFinishing());
		type(login, R.id.ed_password, AccountSteps.PASSWORD);
		login.findViewById(R.id.bt_bogin).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertTrue(login.isFinishing());
		assertNull("logging in from the panel leads back to the same home screen",
						shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("书友" + user.ggid, text(home, R.id.tv_username));

		// bind a phone with a code sent to it
		View bind = home.findViewById(R.id.bind_phone);
		assertEquals(View.VISIBLE, bind.getVisibility());
		bind.performClick();
		// The intent is peeked rather than taken, so next() can still start the screen from it. It
		// is kept to hand the result back to home.
		Intent bindIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		BindPhoneActivity bindPhone = next(BindPhoneActivity.class);
		type(bindPhone, R.id.ed_bind_username, OTHER_PHONE);
		bindPhone.findViewById(R.id.get_verification_code).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		type(bindPhone, R.id.ed_bind_verification_code, server.state.codes.get(OTHER_PHONE).code);
		bindPhone.findViewById(R.id.bt_bind).performClick();
		StartApp.settle(Duration.ofSeconds(4));
		assertEquals(OTHER_PHONE, user.boundPhone);
		assertTrue(bindPhone.isFinishing());
		// Robolectric does not deliver activity results by itself. Home gets the result by hand,
		// and only then hides the bind entry.
		shadowOf(home).receiveResult(bindIntent, shadowOf(bindPhone).getResultCode(), shadowOf(bindPhone).getResultIntent());
		assertEquals(View.INVISIBLE, bind.getVisibility());

		// third-party log-in opens the server's page, which says sign-in is not rebuilt
		home.findViewById(R.id.lo_exit).performClick();
		home.findViewById(R.id.tv_username).performClick();
		login = next(UserLoginActivity.class);
		login.findViewById(R.id.bt_qq).performClick();
		WebActivity qq = next(WebActivity.class);
		String url = shadowOf((WebView) qq.findViewById(R.id.webView)).getLastLoadedUrl();
		// The page's url starts with this server's address and the QQ path, so fetch below reaches
		// this server.
		assertTrue(url, url.startsWith(server.url() + ApiUrl.url_qq_login_web));
		assertTrue(fetch(url).contains("没有重建第三方登录"));
	}

	/** The page a web view shows at this url. */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
