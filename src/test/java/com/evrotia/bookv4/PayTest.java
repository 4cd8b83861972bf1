package com.evrotia.bookv4;

import static com.evrotia.bookv4.StartApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.ui.PayResultActivity;
import com.evrotia.bookv4.ui.QifuWebActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import standin.StandInServer;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Each test starts from a fresh device, so no log-in or cache from another test carries
		// over.
		StartApp.freshDevice();
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The user panel's recharge opens the pay page; its UnionPay button opens UnionPay's pay screen, which
	 * answers unpaid, and the app says the payment failed. The other billing screens (the 360 pay page of
	 * platforms 100 and 116, and its result screen, which only a paid order would open) end unpaid too.
	 * Nothing gives balance.
	 */
	@Test
	public void payingEndsUnpaid() throws Exception {
		Activity home = StartApp.launch();
		State.User user = AccountSteps.logIn(server, home, "13800000002");
		home.findViewById(R.id.bt_recharge).performClick();
		WebActivity web = next(WebActivity.class);
		WebView page = (WebView) web.findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + ApiUrl.url_webview_pay + user.ggid));

		// the page's button hands its order to the app, which opens UnionPay
		call(shadowOf(page).getJavascriptInterface("pay"), "payTCL", "PN1", "PN2");
		StartApp.settle(Duration.ofSeconds(1));
		Intent payIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
		// The activity is built by hand from the app's intent; it must finish at once, unpaid.
		PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
		assertTrue(unionPay.isFinishing());
		// Robolectric does not return results by itself, so UnionPay's result code and intent are
		// handed to the pay page here.
		shadowOf(web).receiveResult(payIntent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(web.getString(R.string.pay_fail), shadowOf(dialog).getMessage().toString());

		// the 360 pay page: its order gets no payment parameters from the server
		Intent qifuIntent = new Intent(home, QifuWebActivity.class).putExtra("pageid", 4);
		QifuWebActivity qifu = Robolectric.buildActivity(QifuWebActivity.class, qifuIntent).setup().get();
		page = (WebView) qifu.findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + ApiUrl.url_webview_360pay));
		call(shadowOf(page).getJavascriptInterface("pay"), "clickToOrder", 10);
		StartApp.settle(Duration.ofSeconds(2));
		// The progress bar is hidden again and no screen starts, so the order went no further.
		assertEquals(View.GONE, qifu.findViewById(R.id.pb_attendance).getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// a page that fails to load leaves the error message in its place
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, qifu.findViewById(R.id.errmsg).getVisibility());

		// the result screen asks for the order's status: not paid
		Intent resultIntent = new Intent(qifu, PayResultActivity.class).putExtra("ggid", user.ggid)
						.putExtra("money", "10").putExtra("mer_trade_code", "PN3");
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, resultIntent).setup().get();
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals(result.getString(R.string.pay_order_refresh_noorder),
						((TextView) result.findViewById(R.id.tv_pay_num)).getText().toString());

		// No billing screen changed the server's balance or recorded a recharge.
		assertEquals(0, user.balance);
		assertEquals(0, user.recharges.size());
	}

	/** What the page's script does: calls a method of the app's "pay" interface. */
	static void call(Object js, String name, Object... args) throws Exception {
		// Every public method with this name is invoked; arguments that do not fit its parameters
		// throw IllegalArgumentException.
		for (Method m : js.getClass().getMethods())
			if (m.getName().equals(name)) {
				// Needed when the interface's class is not public, even though its methods are.
				m.setAccessible(true);
				m.invoke(js, args);
			}
	}
}
