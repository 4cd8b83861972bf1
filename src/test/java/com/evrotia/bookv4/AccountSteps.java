package com.evrotia.bookv4;

import static com.evrotia.bookv4.StartApp.next;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.ui.UserLoginActivity;

import java.time.Duration;

import standin.StandInServer;
import standin.State;

/**
 * What a user does in the account tests: follows the screen the app starts, types, and logs in from the home
 * screen's user panel. Other tests that need a logged-in user call logIn.
 */
final class AccountSteps {
	static final String PASSWORD = "secret1";

	private AccountSteps() {
	}

	/**
	 * setText replaces what the field held, so a field can be typed into again, as a second phone
	 * is in AccountRulesTest.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in from the home screen (StartApp.launch()) as a user would: an account with this phone and
	 * PASSWORD is made on the server (as registering would), then the panel's name opens the login screen,
	 * where the phone and password are typed. Returns the server's user (e.g. to give it balance).
	 */
	static State.User logIn(StandInServer server, Activity home, String phone) throws Exception {
		// The account is made directly in the server's state, without the verification code steps.
		State.User user = server.state.register(phone, PASSWORD);
		home.findViewById(R.id.tv_username).performClick();
		UserLoginActivity login = next(UserLoginActivity.class);
		type(login, R.id.ed_username, phone);
		type(login, R.id.ed_password, PASSWORD);
		login.findViewById(R.id.bt_bogin).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		// A finished login screen is the only sign of success here; a refused login leaves it
		// open.
		assertTrue("the login screen stays open", login.isFinishing());
		return user;
	}
}
