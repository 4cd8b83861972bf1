package com.evrotia.bookv4;

import static com.evrotia.bookv4.StartApp.next;
import static com.evrotia.bookv4.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.widget.DollGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Collections;

import standin.StandInServer;
import standin.State;

/**
 * The sign-in calendar: today's sign-in, kept once and marked; earlier days signed for balance, marked at once; this
 * month's doll, bought with balance only.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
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
	public void signsInTodayOnceAndBuysTheMonthsDollOnlyWithBalance() throws Exception {
		Activity home = StartApp.launch();
		State.User user = AccountSteps.logIn(server, home, "13800000021");
		// the server's today: the middle of this month, so that there are earlier days to sign
		LocalDate day = LocalDate.now().withDayOfMonth(14);
		// Noon in the system zone keeps the fixed instant well inside day 14 for the server's
		// clock.
		server.state.clock = Clock.fixed(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
		String today = day.toString();

		// opening the calendar signs today in: 5 doudou, the day marked, the panel told
		home.findViewById(R.id.bt_user_attendence).performClick();
		// Peeked, not taken, so next() can start the calendar and the intent can carry the result
		// back to home.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		UserAttendanceActivity attendance = next(UserAttendanceActivity.class);
		assertEquals(Collections.singleton(today), user.signs);
		assertEquals(5, user.doudou);
		assertEquals("签到成功，获得5豆豆!", text(attendance, R.id.attend_tip));
		assertEquals("已签", status(attendance, day.getDayOfMonth()));
		attendance.onBackPressed();
		// The result is handed over by hand; the panel reads the new doudou from it.
		shadowOf(home).receiveResult(started, shadowOf(attendance).getResultCode(), shadowOf(attendance).getResultIntent());
		assertEquals("5", text(home, R.id.tv_doudou));

		// opened again: today is signed already, nothing more is given
		home.findViewById(R.id.bt_user_attendence).performClick();
		attendance = next(UserAttendanceActivity.class);
		assertEquals("今日已签到", text(attendance, R.id.attend_tip));
		assertEquals(5, user.doudou);

		// this month's doll: refused without balance, bought once the user has it
		assertEquals("购买需要50咕噜", text(attendance, R.id.tv_doll_tip));
		buyDoll(attendance);
		// Without balance the purchase is refused in a dialog, and no doll is recorded.
		assertEquals("余额不足，请先充值", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog2_content)).getText().toString());
		assertTrue(user.dolls.isEmpty());
		// 60 covers the price of 50, leaving 60 − 50 = 10.
		user.balance = 60;
		buyDoll(attendance);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singleton(YearMonth.from(day).toString()), user.dolls);
		assertEquals(10, user.balance);
		assertEquals("已拥有本月玩偶", text(attendance, R.id.tv_doll_name));

		// earlier days are signed for balance, each marked at once, also after the calendar was loaded again
		user.balance = 20;
		for (int earlier = 13; earlier >= 12; earlier--) {
			assertEquals("补签", status(attendance, earlier));
			cell(attendance, earlier).findViewById(R.id.content).performClick();
			// Each sign must mark its cell without the calendar being reopened.
			StartApp.settle(Duration.ofSeconds(2));
			assertTrue(user.signs.contains(day.withDayOfMonth(earlier).toString()));
			assertEquals("已签", status(attendance, earlier));
		}
		assertEquals(0, user.balance);
	}

	/**
	 * Taps the doll, confirms the dialog and waits for the server's answer.
	 */
	private static void buyDoll(Activity attendance) throws Exception {
		attendance.findViewById(R.id.iv_doll).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.bt_dialog3_confirm).performClick();
		StartApp.settle(Duration.ofSeconds(2));
	}

	/** The status shown under this day of the month on the calendar. */
	private static String status(Activity attendance, int day) {
		return ((TextView) cell(attendance, day).findViewById(R.id.bt_attendance_status)).getText().toString();
	}

	/** The calendar's cell of this day of the month. */
	private static android.view.View cell(Activity attendance, int day) {
		// Every cell is built fresh from the adapter, so the status reflects the adapter's current
		// data after a reload.
		DollGridView grid = attendance.findViewById(R.id.gv_calendar);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			android.view.View cell = grid.getAdapter().getView(i, null, grid);
			// Cells are matched by their date text, not their position, so the grid's week layout
			// does not matter. Returns null when no cell shows that day.
			if (String.valueOf(day).equals(((TextView) cell.findViewById(R.id.tv_attendance_date)).getText().toString()))
				return cell;
		}
		return null;
	}
}
