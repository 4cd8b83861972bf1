/*
 * Shows the user's monthly sign-in calendar, signs the user in for the current day on the first
 * load, and offers buying a doll. Work is started through helper objects that are all given the
 * one handler, and the handler branches on message codes 1000 (calendar info), 1001 (sign-in
 * result), 10001 (doll list) and 10011 (purchase result). The handler updates the calendar, tip
 * text, doll panel and dialogs. attendanceInfo, position, dollList and readerDialog are shared
 * between the request methods and the handler.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.CalendarAdpter;
import com.evrotia.bookv4.been.AttendResult;
import com.evrotia.bookv4.been.AttendanceInfo;
import com.evrotia.bookv4.been.Doll;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.AttendUtil;
import com.evrotia.bookv4.logic.AttendanceInfoUtil;
import com.evrotia.bookv4.logic.DollBuyUtil;
import com.evrotia.bookv4.logic.UserDollUtil;
import com.evrotia.bookv4.widget.DollGridView;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.util.List;

/**
 * 用户签到
 */
public class UserAttendanceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIv;
	/**
	 * One field reused for the loading, result and failure dialogs; each show replaces the
	 * reference, so a later dismiss only reaches the newest dialog.
	 */
	private ReaderDialog readerDialog;
	private TextView tv_doll_name;
	private ImageView iv_doll;
	private RelativeLayout rl_doll;
	private TextView tv_doll_tip;
	private TextView tv_doll_tip1;
	private TextView attend_tip;
	private DollGridView calendarGridView;
	private CalendarAdpter calendarAdpter;
	private ProgressBar progressBar;
	private BitmapDisplayConfig bitmapDisplayConfig;
	private FinalBitmap fb;
	private AttendanceInfo attendanceInfo;
	private List<Doll> dollList;
	/**
	 * Parses the JSON text in a successful sign-in Result's Content into an AttendResult.
	 */
	private Gson gson = new GsonBuilder().create();
	/**
	 * Lets the automatic sign-in run only for the first calendar load; a successful sign-in
	 * reloads the calendar and delivers code 1000 again.
	 */
	private boolean firstFlag = true;
	private ReaderDialog rconfirmDialog;
	/**
	 * Index into attendanceInfo.attendanceCalendars of the day being signed; it is set before each
	 * sign-in request and read when code 1001 arrives.
	 */
	private int position;
	private AttendResult attendResult;
	private LinearLayout allview;
	/**
	 * initUI must run before the two requests, because the handler touches the views as soon as
	 * any reply arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		fb = FinalBitmap.create(this);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		// No animation; doll1 is used both as the placeholder while loading and when loading
		// fails.
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.doll1));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.doll1));
		initUI();
		getUserAttenInfo(false);
		getData(false);
	}

	private void initUI() {
		allview= (LinearLayout) findViewById(R.id.attend_lo_allview);
		backIv = (ImageView) findViewById(R.id.iv_back_attendance);
		iv_doll = (ImageView) findViewById(R.id.iv_doll);
		rl_doll = (RelativeLayout) findViewById(R.id.rl_doll);
		tv_doll_name = (TextView) findViewById(R.id.tv_doll_name);
		attend_tip = (TextView) findViewById(R.id.attend_tip);
		tv_doll_tip = (TextView) findViewById(R.id.tv_doll_tip);
		tv_doll_tip1 = (TextView) findViewById(R.id.tv_doll_tip1);
		calendarGridView = (DollGridView) findViewById(R.id.gv_calendar);
		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
		calendarGridView.clearFocus();
		calendarGridView.setFocusable(false);
		rl_doll.setOnClickListener(this);
		iv_doll.setOnClickListener(this);
		backIv.setOnClickListener(this);
		// Content stays hidden until the handler receives its first message, which hides the
		// progress bar and shows this layout.
		allview.setVisibility(View.GONE);
	}

	private void getData(boolean flag) {
		new UserDollUtil(this, handler, flag).execute();
	}

	/**
	 * Used for taps on a calendar day and shows a loading dialog; attendance1 sends the same
	 * request without a dialog for the automatic sign-in.
	 */
	private void attendance(String date) {
		showLoadingDialog();
		new AttendUtil(this, handler).execute(date);
	}

	private void attendance1(String date) {
		new AttendUtil(this, handler).execute(date);
	}

	private void getUserAttenInfo(boolean flag) {
		// The request argument is the value cached on disk under the key "ggid".
		new AttendanceInfoUtil(this, handler, flag).execute(CacheUtils.getInstance().getDiskCache("ggid"));
	}

	private void showLoadingDialog() {
		readerDialog = new ReaderDialog(this, R.style.readerDialog, 1, getString(R.string.user_attendence_loading));
		readerDialog.show();
	}

	private void showAttendOKResult(String info) {
		readerDialog = new ReaderDialog(this, R.style.readerDialog, 2, getString(R.string.attendance), info);
		readerDialog.show();
	}

	public void cancelLoadingDialog() {
		if (readerDialog != null) {
			readerDialog.dismiss();
		}
	}

	/**
	 * Callback passed to the calendar adapter; position is the tapped day's index in
	 * attendanceCalendars.
	 */
	public interface CalendarOnClickListener {
		void onCalendarClick(int position, String date);
	}

	private class CalendarClick implements CalendarOnClickListener {

		@Override
		public void onCalendarClick(int position, String date) {
			// Stored before the request so the 1001 reply can mark that same day as signed.
			UserAttendanceActivity.this.position = position;
			attendance(date);
		}
	}

	private void refreshAttenInfo() {
		// A reload brings a new AttendanceInfo, so the calendar is given its days each time.
		calendarAdpter = new CalendarAdpter(this, attendanceInfo, new CalendarClick());
		calendarGridView.setAdapter(calendarAdpter);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every message, whatever its code, hides the progress bar and reveals the content.
			progressBar.setVisibility(View.GONE);
			allview.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case 1000: {
				if (msg.obj != null) {
					attendanceInfo = (AttendanceInfo) msg.obj;
					if (attendanceInfo.attendanceCalendars != null && !attendanceInfo.attendanceCalendars.isEmpty()) {
						refreshAttenInfo();
						if (firstFlag) {
							// The digits from index 8 of month are read as a 1-based day number,
							// so "12" there gives index 11. An unsigned day ("0") is signed in
							// automatically; otherwise the attend_failed_2 tip is shown.
							if (attendanceInfo.attendanceCalendars.get(Integer.parseInt(attendanceInfo.month.substring(8)) - 1).is_sign.equals("0")) {
								position = Integer.parseInt(attendanceInfo.month.substring(8)) - 1;
								attendance1(attendanceInfo.attendanceCalendars.get(Integer.parseInt(attendanceInfo.month.substring(8)) - 1).date);
							} else {
								attend_tip.setText(getResources().getString(R.string.attend_failed_2));
							}
							// Cleared after the first non-empty calendar, so later 1000 messages
							// only redraw the calendar.
							firstFlag = false;
						}
					}
				}
				break;
			}
			case 1001: {// 签到
				if (readerDialog != null) {
					readerDialog.dismiss();
				}
				if (msg.obj != null) {
					Result result = (Result) msg.obj;
					if (result.Success) {
						// The day is marked locally and redrawn at once; getUserAttenInfo(true)
						// then fetches fresh info from the same source.
						attendanceInfo.attendanceCalendars.get(position).is_sign = "1";
						refreshAttenInfo();
						getUserAttenInfo(true);
						// A parse failure is only printed, so the calendar update stays but no tip
						// is shown and no result is set.
						try {
							if (result.Content != null) {
								attendResult = gson.fromJson(result.Content, new TypeToken<AttendResult>() {
								}.getType());
								if (attendResult != null) {
									String kind = "";
									// Unit 1 names money_guli and any other unit names
									// money_doudou. In the result Intent, money_kind is set only
									// for units 1 and 2.
									if (attendResult.unit == 1) {
										kind = getString(R.string.money_guli);
									} else {
										kind = getString(R.string.money_doudou);
									}
									String str = getString(R.string.attend_success) + attendResult.gift + kind + "!";
									attend_tip.setText(str);
									Intent i = new Intent();
									if (attendResult.unit == 1) {
										i.putExtra("money_kind", 1);
									} else if (attendResult.unit == 2) {
										i.putExtra("money_kind", 2);
									}
									i.putExtra("money_count", attendResult.gift);
									// Returns result code 1000 with the kind and gift count to the
									// activity that started this one.
									setResult(1000, i);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						cancelLoadingDialog();
						// ErrorMsg "2" only changes the inline tip. "1" and "3" open their own
						// dialogs, and any other value opens the attend_failed_4 dialog.
						if (result.ErrorMsg.equals("1")) {
							showAttendOKResult(getString(R.string.attend_failed_1));
						} else if (result.ErrorMsg.equals("2")) {
							attend_tip.setText(getResources().getString(R.string.attend_failed_2));
						} else if (result.ErrorMsg.equals("3")) {
							showAttendOKResult(getString(R.string.attend_failed_3));
						} else {
							showAttendOKResult(getString(R.string.attend_failed_4));
						}
					}
				}
				break;
			}
			case 10001: {// 玩偶
				// Only the last doll in the list drives the panel. A null or empty list leaves the
				// panel unchanged.
				if (msg.obj != null && !((List<Doll>) msg.obj).isEmpty()) {
					dollList = (List<Doll>) msg.obj;
					// has_doll "1" shows the owned state and disables the button. Otherwise the
					// last doll's money is formatted into doll_tip2, and the button opens a
					// purchase confirmation.
					if (dollList.get(dollList.size() - 1).has_doll.equals("1")) {
						tv_doll_name.setText(getResources().getString(R.string.doll_tip));
						tv_doll_tip.setText(getResources().getString(R.string.doll_tip0));
						tv_doll_tip1.setText(getResources().getString(R.string.doll_tip3));
						iv_doll.setBackgroundResource(R.color.doll_status_bg);
						iv_doll.setEnabled(false);
					} else {
						tv_doll_name.setText(getResources().getString(R.string.doll_tip1));
						String tip = getResources().getString(R.string.doll_tip2);
						tv_doll_tip.setText(String.format(tip, dollList.get(dollList.size() - 1).money));
						tv_doll_tip1.setText(getResources().getString(R.string.doll_tip3));
						iv_doll.setBackgroundResource(R.drawable.selector_bt_buy_doll);
						iv_doll.setEnabled(true);
						// This listener replaces the activity listener that initUI set on iv_doll.
						iv_doll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showConfirmDialog(UserAttendanceActivity.this.getResources().getString(R.string.user_doll_confir_mtip));
							}
						});
					}
					fb.display(iv_doll, dollList.get(dollList.size() - 1).doll_pic);
				}
				break;
			}
			case 10011: {
				if (readerDialog != null) {
					readerDialog.dismiss();
				}
				// A successful purchase reloads the doll list so the panel switches to the owned
				// state. ErrorMsg values outside "2" to "5" show nothing, and a null reply shows
				// the system-error dialog.
				if (msg.obj != null && ((Result) msg.obj).Success) {
					getData(true);
					Toast.makeText(UserAttendanceActivity.this, R.string.doll_buy_success, Toast.LENGTH_LONG).show();
				} else if (msg.obj != null && !((Result) msg.obj).Success) {
					Result result = (Result) msg.obj;
					if (result.ErrorMsg.equals("2")) {
						showAttendFailedResult(getString(R.string.doll_buy_no_money));
					} else if (result.ErrorMsg.equals("3")) {
						showAttendFailedResult(getString(R.string.doll_buy_had_buy));
					} else if (result.ErrorMsg.equals("4")) {
						showAttendFailedResult(getString(R.string.doll_buy_pay_failed));
					} else if (result.ErrorMsg.equals("5")) {
						showAttendFailedResult(getString(R.string.doll_buy_system_error));
					}
				} else {
					showAttendFailedResult(getString(R.string.doll_buy_system_error));
				}
				break;
			}
			}
			// Returning false lets the Handler's own handleMessage run as well; for this plain
			// Handler that does nothing.
			return false;
		}

	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_attendance:
			onBackPressed();
			break;
		case R.id.rl_doll:// 签到书城说明
			// Held in a local variable rather than the readerDialog field, so onBackPressed does
			// not see this dialog.
			ReaderDialog readerDialog = new ReaderDialog(this, R.style.select_dialog, 11, this.getResources().getString(
					R.string.dialog_attend_title_tip), this.getResources().getString(R.string.dialog_attend_tip));
			readerDialog.show();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first. Then the dialog in readerDialog is dismissed if it is
		// showing; otherwise finish runs with a fade-in and push-right-out transition.
		super.onBackPressed();
		if (readerDialog != null && readerDialog.isShowing()) {
			readerDialog.dismiss();
		} else {
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}

	private void showConfirmDialog(String str) {
		// Dialog type 4 with confirm and cancel buttons; the choice is reported to clickListener.
		rconfirmDialog = new ReaderDialog(this, R.style.readerDialog, 4, getString(R.string.info_str), str, getString(R.string.sure), getString(R.string.cancle),
				clickListener);
		rconfirmDialog.show();
	}

	ReaderDialog.OnDialogClickListener clickListener = new ReaderDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int type) {
			// Only type 10001 starts a purchase. dollList is set by then, because this dialog
			// opens only from the button wired in the 10001 branch.
			if (10001 == type) {
				showLoadingDialogDoll();
				// The purchase request is sent with the last doll's month, the same doll the panel
				// shows.
				new DollBuyUtil(UserAttendanceActivity.this, handler).execute(dollList.get(dollList.size() - 1).month);
			}

		}
	};

	private void showLoadingDialogDoll() {
		// Stored in readerDialog so the 10011 branch can dismiss it.
		readerDialog = new ReaderDialog(this, R.style.readerDialog, 1, getString(R.string.doll_buy_loading));
		readerDialog.show();
	}

	private void showAttendFailedResult(String info) {
		// Used for purchase failures, under the generic tips title.
		readerDialog = new ReaderDialog(this, R.style.readerDialog, 2, getString(R.string.tips), info);
		readerDialog.show();
	}

}
