/*
 * Lets a signed-in user tip a book an amount of guli and cast recommendation votes for it.
 * onCreate reads bookId and bookInfo from the intent and binds every option to onClick.
 * getUserInfo then fetches the user's balance and vote count into userGuli and userRecommendNum.
 * Tip options set guli and redraw the choice through changeCheck, submit runs reward(), and vote
 * options run reCommend. Both background tasks report to the shared handler, which handles what
 * codes 1003, 1004 and 10001 by updating dialogs, the cached BookUser balance and the vote
 * counter.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookUserUtil;
import com.evrotia.bookv4.logic.RecommendUtil;
import com.evrotia.bookv4.logic.RewardUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RewardActivity
 * @Description: 打赏界面
 */
public class RewardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed on to the login screen when no ggid is cached, and its BookId is the book that votes
	 * go to.
	 */
	private BookInfo bookInfo;
	/**
	 * Stays 0 when the intent has no "bookId" extra, and reward() then sends no request.
	 */
	private int bookId;

	private ReaderApplication readerApplication;
	private ReaderDialog readerDialog;
	private RewardUtil rewardUtil;

	private TextView commend_num;
	private Button submitBt;
	private RadioButton reward1Bt, reward2Bt, reward3Bt, reward4Bt, reward5Bt, reward6Bt;
	private RadioButton rb_commend_1, rb_commend_2, rb_commend_3, rb_commend_4;
	private View reward_above;

	/**
	 * The default is 88, matching the first option that initUI shows as checked.
	 */
	private int guli = 88;
	/**
	 * Read from the disk cache on each submit; a null or empty value sends the user to the login
	 * screen.
	 */
	private String ggid;
	// 用户目前推荐票的数量；
	private int userRecommendNum = 0;
	// 用户谷粒数的数量；
	private int userGuli = 0;

	// 当前投出的票数；
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);
		// The window fills the screen width but is only as tall as its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		readerApplication = (ReaderApplication) getApplication();
		bookId = getIntent().getIntExtra("bookId", 0);
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");

		// initUI must run first because the getUserInfo callback writes commend_num and calls
		// setEnable, which both need the bound views.
		initUI();

		getUserInfo();
	}

	private void initUI() {
		commend_num = (TextView) findViewById(R.id.commend_num);
		reward_above = findViewById(R.id.reward_above);
		rb_commend_1 = (RadioButton) findViewById(R.id.rb_commend_1);
		rb_commend_2 = (RadioButton) findViewById(R.id.rb_commend_2);
		rb_commend_3 = (RadioButton) findViewById(R.id.rb_commend_3);
		rb_commend_4 = (RadioButton) findViewById(R.id.rb_commend_4);
		reward1Bt = (RadioButton) findViewById(R.id.bt_reward_1);
		reward2Bt = (RadioButton) findViewById(R.id.bt_reward_2);
		reward3Bt = (RadioButton) findViewById(R.id.bt_reward_3);
		reward4Bt = (RadioButton) findViewById(R.id.bt_reward_4);
		reward5Bt = (RadioButton) findViewById(R.id.bt_reward_5);
		reward6Bt = (RadioButton) findViewById(R.id.bt_reward_6);
		submitBt = (Button) findViewById(R.id.bt_reward_submit);

		reward6Bt.setOnClickListener(this);
		reward5Bt.setOnClickListener(this);
		reward4Bt.setOnClickListener(this);
		reward3Bt.setOnClickListener(this);
		reward2Bt.setOnClickListener(this);
		reward1Bt.setOnClickListener(this);
		reward_above.setOnClickListener(this);
		rb_commend_1.setOnClickListener(this);
		rb_commend_2.setOnClickListener(this);
		rb_commend_3.setOnClickListener(this);
		rb_commend_4.setOnClickListener(this);
		submitBt.setOnClickListener(this);

		// Marks option 0 as selected so the screen agrees with the default guli of 88.
		changeCheck(0);
	}

	/**
	 * 获取用户的信息；
	 */
	private void getUserInfo() {
		// This local ggid hides the field of the same name; with no cached id, no request is made,
		// the counters stay 0 and setEnable is never called.
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		if (ggid != null && !ggid.equals("")) {
			BookUserUtil bookUserUtil = new BookUserUtil(this, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1001:
						if (msg.obj != null) {
							// The user is also stored on the application object, where the reward
							// handler later lowers its balance and the user center view reads it.
							readerApplication.bookUser = (BookUser) msg.obj;
							BookUser mbookUser = (BookUser) msg.obj;
							userGuli = mbookUser.balance;
							userRecommendNum = mbookUser.userRecommendNum;
							// For example, 3 votes show as "3" followed by the rank_commend_tip
							// text.
							commend_num.setText(userRecommendNum + getResources().getString(R.string.rank_commend_tip));
							setEnable(userRecommendNum);
						}
						break;

					default:
						break;
					}
					return false;
				}
			}), true);
			bookUserUtil.execute(ggid, "");
		}
	}

	/**
	 * Enables vote options by count. With num 2, options 1, 2 and 4 are enabled and option 3 is
	 * not. Num 0 disables all four.
	 */
	private void setEnable(int num) {
		rb_commend_1.setEnabled(num >= 1);
		rb_commend_2.setEnabled(num >= 2);
		rb_commend_3.setEnabled(num >= 3);
		rb_commend_4.setEnabled(num > 0);
	}

	/**
	 * Index 0 to 5 picks reward1Bt to reward6Bt. That button gets the option_select drawable on
	 * its right and is checked, and all the others get opt_def and are unchecked. Any index
	 * outside 0 to 5 unchecks all six.
	 */
	private void changeCheck(int num) {
		reward1Bt.setCompoundDrawablesWithIntrinsicBounds(null, null, num == 0 ? getResources().getDrawable(R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		reward2Bt.setCompoundDrawablesWithIntrinsicBounds(null, null, num == 1 ? getResources().getDrawable(R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		reward3Bt.setCompoundDrawablesWithIntrinsicBounds(null, null, num == 2 ? getResources().getDrawable(R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		reward4Bt.setCompoundDrawablesWithIntrinsicBounds(null, null, num == 3 ? getResources().getDrawable(R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		reward5Bt.setCompoundDrawablesWithIntrinsicBounds(null, null, num == 4 ? getResources().getDrawable(R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		reward6Bt.setCompoundDrawablesWithIntrinsicBounds(null, null, num == 5 ? getResources().getDrawable(R.drawable.option_select) : getResources().getDrawable(R.drawable.opt_def), null);
		reward1Bt.setChecked(num == 0 ? true : false);
		reward2Bt.setChecked(num == 1 ? true : false);
		reward3Bt.setChecked(num == 2 ? true : false);
		reward4Bt.setChecked(num == 3 ? true : false);
		reward5Bt.setChecked(num == 4 ? true : false);
		reward6Bt.setChecked(num == 5 ? true : false);
	}

	private void reward() {
		String content = getResources().getString(R.string.reward_ing);
		// Style 1 dialog showing the reward_ing text while the request runs.
		readerDialog = new ReaderDialog(RewardActivity.this, R.style.readerDialog, 1, content);
		readerDialog.show();
		// A bookId of 0, which is the default when the extra is absent, sends no request. The
		// dialog is then cancelled and submit stays enabled.
		if (bookId != 0) {
			ggid = CacheUtils.getInstance().getDiskCache("ggid");
			if (ggid != null && !ggid.equals("")) {
				// Sends whatever guli holds at the moment of the click. The dialog stays open
				// until handler code 1003 or 1004 cancels it.
				rewardUtil = new RewardUtil(this, handler, bookId, guli, ggid);
				rewardUtil.execute();
				// Blocks repeat submits until the handler turns the button back on.
				submitBt.setEnabled(false);
				// Returns early so the progress dialog is not cancelled before the result arrives.
				return;
			} else {
				// No cached ggid: opens login with bookInfo and frompage "reward".
				Intent intent = new Intent(RewardActivity.this, UserLoginActivity.class);
				intent.putExtra("bookInfo", bookInfo);
				intent.putExtra("frompage", "reward");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}
		// Reached on the login redirect and when bookId is 0, so the progress dialog only flashes.
		readerDialog.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_commend_1:
			// Stored so that handler code 10001 can subtract it from userRecommendNum after a
			// successful vote.
			num = 1;
			reCommend(1);
			break;
		case R.id.rb_commend_2:
			num = 2;
			reCommend(2);
			break;
		case R.id.rb_commend_3:
			num = 3;
			reCommend(3);
			break;
		case R.id.rb_commend_4:
			// Spends every remaining vote.
			num = userRecommendNum;
			reCommend(userRecommendNum);
			break;
		case R.id.bt_reward_1:
			guli = 88;
			changeCheck(0);
			break;
		case R.id.bt_reward_2:
			guli = 188;
			changeCheck(1);
			break;
		case R.id.bt_reward_3:
			guli = 1000;
			changeCheck(2);
			break;
		case R.id.bt_reward_4:
			guli = 10000;
			changeCheck(3);
			break;
		case R.id.bt_reward_5:
			guli = 50000;
			changeCheck(4);
			break;
		case R.id.bt_reward_6:
			// Tips the whole balance, which is still 0 if getUserInfo has not yet answered.
			guli = userGuli;
			changeCheck(5);
			break;
		case R.id.bt_reward_submit:
			reward();
			break;
		case R.id.reward_above:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param num 投票的数量；
	 */
	@SuppressLint("NewApi")
	private void reCommend(int num) {
		// The task gets the book id and the vote count as its two Integer arguments.
		Integer[] params = new Integer[] { bookInfo.BookId, num };
		RecommendUtil commentUtil = new RecommendUtil(RewardActivity.this, handler);
		commentUtil.execute(params);
	}

	/**
	 * Shared by RewardUtil and RecommendUtil. Code 1003 is a reward result, 1004 leads to the
	 * top-up dialog, and 10001 is a vote result.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1003:
				readerDialog.cancel();
				// Success only when obj is a Boolean true; null or false takes the failure branch.
				if (msg.obj != null && (Boolean) msg.obj) {
					String str = getResources().getString(R.string.reward_success);
					readerDialog = new ReaderDialog(RewardActivity.this, R.style.readerDialog, 2, getString(R.string.reward_dialog_tips), str);
					readerDialog.show();
					if (readerApplication.bookUser != null) {
						// The balance is lowered locally rather than fetched again; for example,
						// 500 minus a 188 tip leaves 312.
						readerApplication.bookUser.balance = readerApplication.bookUser.balance - guli;
						if (readerApplication.userCenterView != null) {
							readerApplication.userCenterView.refreshUI();
						}
					}
					// After a success the first option shows as selected, and guli matches it.
					guli = 88;
					changeCheck(0);
				} else {
					String str = getResources().getString(R.string.reward_failed);
					readerDialog = new ReaderDialog(RewardActivity.this, R.style.readerDialog, 2, getString(R.string.reward_dialog_tips), str);
					readerDialog.show();
				}
				// Re-enabled after both success and failure so that another tip can be sent.
				submitBt.setEnabled(true);
				break;
			case 1004:
				if (readerDialog != null) {
					readerDialog.cancel();
				}
				submitBt.setEnabled(true);
				String str = getResources().getString(R.string.reward_nomoney_failed);
				// Style 4 dialog with a top-up button and a cancel button, both handled by
				// no_moneyListener.
				readerDialog = new ReaderDialog(RewardActivity.this, R.style.readerDialog, 4, getResources().getString(R.string.reward_dialog_tips), str, getResources().getString(R.string.reward_nomoney_btn),
						getResources().getString(R.string.cancle), no_moneyListener);
				readerDialog.show();
				break;

			case 10001:
				if (msg.obj != null) {
					Result result = (Result) msg.obj;
					String content = "";
					String commend_num = "";
					// Chooses the toast text from ErrorMsg. An ErrorMsg that matches none of the
					// three leaves content as an empty string.
					if (result.ErrorMsg.equals("no_commend")) {
						content = getResources().getString(R.string.no_commend);
					} else if (result.ErrorMsg.equals("recommend_true")) {
						try {
							// Content is JSON carrying "commend_num". If parsing fails,
							// commend_num stays "" and the message is still formatted.
							JSONObject jb = new JSONObject(result.Content);
							commend_num = jb.getString("commend_num");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						content = String.format(getResources().getString(R.string.recommend_true), commend_num);
						// For example, 5 votes left and num 2 leaves 3, and setEnable then updates
						// which options can be tapped.
						RewardActivity.this.userRecommendNum = RewardActivity.this.userRecommendNum - RewardActivity.this.num;
						RewardActivity.this.commend_num.setText(RewardActivity.this.userRecommendNum + getResources().getString(R.string.rank_commend_tip));
						setEnable(userRecommendNum);
					} else if (result.ErrorMsg.equals("recommend_error")) {
						content = getResources().getString(R.string.recommend_faied);
					}
					Toast.makeText(RewardActivity.this, content, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	ReaderDialog.OnDialogClickListener no_moneyListener = new ReaderDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int whichButton) {
			// Button id 10001 opens WebActivity with pageid 4 and this bookId, then closes this
			// screen; any other button acts like back.
			if (whichButton == 10001) {
				Intent intent = new Intent(RewardActivity.this, WebActivity.class);
				intent.putExtra("pageid", 4);
				intent.putExtra("bookid", bookId);
				RewardActivity.this.startActivity(intent);
				RewardActivity.this.finish();
				RewardActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				onBackPressed();
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancels any open dialog so it does not outlive the activity, then plays the slide-down
		// exit animation.
		if (readerDialog != null && readerDialog.isShowing()) {
			readerDialog.cancel();
		}
		finish();
		RewardActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}
}
