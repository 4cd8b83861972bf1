/*
 * Lets the user pick how many chapters of a book to download for offline reading (100, 200, 500 or
 * all), then starts, pauses or resumes a background download worker. When no paused download is
 * saved, it loads fresh book details and per-tier order info through async helpers that report
 * back to the Handler (1001 book, 1003 order list, -2 error, -1 finished). Progress arrives as
 * broadcasts on the action "download" + BookId and is shown and saved as a preference under the
 * book id in the form "downStart/downAllCount/begin". On a later open that string restores the
 * progress and locks the options. The worker is kept in an application-wide map keyed by BookId,
 * so a reopened screen can find a download that is still running.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BooOrderInfo;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookv4.logic.BookOfflineDownLoadUtil;

import java.util.List;

public class OfflineDnldChapterActvity extends Activity implements View.OnClickListener {
	private BookInfo bookInfo;
	/**
	 * Chapter id the screen was opened from, passed on to the pay and login screens; a saved pause
	 * overwrites it with the first saved field.
	 */
	private int menuid = 1;
	private BookOfflineDownLoadUtil bookOfflineDownLoadUtil = null;
	/**
	 * An empty value means no logged-in user, so the download button leads to the login screen
	 * instead.
	 */
	private String ggid = "";
	/**
	 * Order list from message 1003, read by position in changeCheck (i - 1) and by type in
	 * caculateOrder, so its order is expected to match the four options.
	 */
	private List<BooOrderInfo> model = null;
	/**
	 * Tier key "100", "200", "500" or "all"; it selects the order entry by type and is passed to
	 * the download worker.
	 */
	private String downcount = "100";
	/**
	 * "1" means the chosen tier must be paid for first; caculateOrder only overwrites it when an
	 * entry has a non-empty no_money.
	 */
	private String nomoney = "0";
	/**
	 * True while the button shows pause, meaning a worker is believed to be running.
	 */
	private boolean downloadFlag = false;

	private TextView download_progress;
	private TextView download_tip;
	private Button btn_download;
	private ProgressBar pb_loading;
	private ProgressBar pb_download;
	private View download_above;
	private GetMessage mGetMessage = null;
	/**
	 * Offset of the next chapter relative to begin; the download starts at downStart + begin, e.g.
	 * begin 10 and downStart 1 give chapter 11.
	 */
	private int downStart = 1;
	private int begin = 1;
	private String pauseString = "";
	/**
	 * Number of chapters in the chosen tier, and the upper offset: the download ends at begin +
	 * downAllCount.
	 */
	private int downAllCount = 100;
	// 记录所选章节是否已包月的标记（1表示已包月，2表示未包月）
	private String orderFlag = "1";
	private RadioButton rb_download1, rb_download2, rb_download3, rb_download4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_download);
		// Full width and content height make the layout sit like a bottom sheet rather than a full
		// screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initUI();
		// Created here but only registered in onResume.
		mGetMessage = new GetMessage();
	}

	private void initUI() {
		ggid = CacheUtils.getInstance().getDiskCache("ggid");
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// bookInfo is required from here on, since BookId is read below without a check.
			bookInfo = (BookInfo) bundle.getSerializable("bookInfo");
			menuid = bundle.getInt("menuid", 1);
			begin = menuid;
		}
		download_progress = (TextView) this
				.findViewById(R.id.download_progress);
		download_tip = (TextView) this.findViewById(R.id.download_tip);
		btn_download = (Button) this.findViewById(R.id.btn_download);
		pb_loading = (ProgressBar) this.findViewById(R.id.pb_loading);
		pb_download = (ProgressBar) this.findViewById(R.id.pb_download);
		download_above = this.findViewById(R.id.download_above);

		rb_download1 = (RadioButton) this.findViewById(R.id.rb_download1);
		rb_download2 = (RadioButton) this.findViewById(R.id.rb_download2);
		rb_download3 = (RadioButton) this.findViewById(R.id.rb_download3);
		rb_download4 = (RadioButton) this.findViewById(R.id.rb_download4);

		download_above.setOnClickListener(this);
		rb_download1.setOnClickListener(this);
		rb_download2.setOnClickListener(this);
		rb_download3.setOnClickListener(this);
		rb_download4.setOnClickListener(this);
		btn_download.setOnClickListener(this);
		download_tip.setOnClickListener(this);
		pb_loading.setVisibility(View.VISIBLE);
		btn_download.setEnabled(false);
		// Preselects "all", which sets downcount, the progress maximum and downAllCount to
		// MaxMenuId; model is still null, so orderFlag becomes "2".
		changeCheck(4);
		// 判断是否有暂停的变量
		pauseString = AppConfig.getAppConfig(this).getPref(
				bookInfo.BookId + "", "");
		System.out.println(StringUtils.isEmpty(pauseString)
				+ "---------pauseString");
		if (StringUtils.isEmpty(pauseString)) {
			//没有暂停记录，则加载书籍信息和订购信息
			initData();
		} else {
			//判断有暂停的下載，则把下載的選項置灰
			orderFlag = "2";
			// Fields are downStart/downAllCount/begin, e.g. "30/100/5" gives downStart 30, menuid
			// 30, downAllCount 100 and begin 5.
			String[] str = pauseString.split("/");
			downStart = Integer.valueOf(str[0]);
			menuid = Integer.valueOf(str[0]);
			begin = Integer.valueOf(str[2]);
			downAllCount = Integer.valueOf(str[1]);
			// A paused download keeps its tier, so all options are locked and drawn with the
			// greyed icon.
			rb_download1.setEnabled(false);
			rb_download2.setEnabled(false);
			rb_download3.setEnabled(false);
			rb_download4.setEnabled(false);
			rb_download1.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.opt_enable), null);
			rb_download2.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.opt_enable), null);
			rb_download3.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.opt_enable), null);
			rb_download4.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.opt_enable), null);
			download_progress.setText((downStart) + "/" + downAllCount);
			pb_download.setMax(downAllCount);
			pb_download.setProgress(downStart);
			// The order info is never requested in this branch, so the button is enabled directly
			// and nomoney stays "0".
			btn_download.setEnabled(true);
			pb_loading.setVisibility(View.GONE);
		}
		bookOfflineDownLoadUtil = (BookOfflineDownLoadUtil) ReaderApplication.getInstance().gethashMap()
				.get(bookInfo.BookId);
		// 如果该书的下载线程仍在运行，按钮显示为暂停下载
		if (bookOfflineDownLoadUtil != null
				&& bookOfflineDownLoadUtil.iscancle() == false) {
			downloadFlag = true;
			btn_download.setText(getResources().getString(
					R.string.download_btn_pause));
			btn_download.setTextColor(getResources().getColor(R.color._737373));
			btn_download.setBackgroundColor(getResources().getColor(
					R.color._bfbfbf));
			btn_download.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.btn_download_pause), null, null,
					null);
			btn_download.setEnabled(true);
		}
	}

	private void setButtonEnable() {
		// For each tier marked "no_data", disables that option and shows the tip for the next
		// larger tier; the "all" tier has no such branch.
		for (BooOrderInfo info : model) {
			// 该档位没有数据时，禁用对应选项
			if (info.data.equals("no_data")) {
				if (info.type.equals("100")) {
					caculateOrder("200");
					rb_download1.setEnabled(false);
					rb_download1
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null,
									getResources().getDrawable(
											R.drawable.opt_enable), null);
				} else if (info.type.equals("200")) {
					caculateOrder("500");
					rb_download2.setEnabled(false);
					rb_download2
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null,
									getResources().getDrawable(
											R.drawable.opt_enable), null);
				} else if (info.type.equals("500")) {
					caculateOrder("all");
					rb_download3.setEnabled(false);
					rb_download3
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null,
									getResources().getDrawable(
											R.drawable.opt_enable), null);
				}
			}
		}
	}

	// 计算章节费用
	private void caculateOrder(String index) {
		// Shows the data of the first entry whose type equals index, or an empty tip if none
		// matches, then styles the button as pay or start; with no model loaded it does nothing.
		String tip = "";
		if (model != null) {
			for (BooOrderInfo info : model) {
				if (info.type.equals(index)) {
					tip = info.data;
					if (!StringUtils.isEmpty(info.no_money)) {
						nomoney = info.no_money;
					}
					break;
				}
			}
			download_tip.setText(tip);
			if (nomoney.equals("1")) {
				btn_download.setText(getResources().getString(
						R.string.offline_pay_tip));
				btn_download.setTextColor(getResources().getColor(R.color.white));
				btn_download.setBackgroundColor(getResources().getColor(
						R.color._ff8126));
				btn_download.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
			} else {
				btn_download.setTextColor(getResources().getColor(R.color.white));
				btn_download.setBackgroundColor(getResources().getColor(
						R.color._ff8126));
				btn_download.setText(getResources().getString(
						R.string.download_btn_start));
				btn_download
						.setCompoundDrawablesWithIntrinsicBounds(getResources()
								.getDrawable(R.drawable.btn_download_start),
								null, null, null);
			}
		}
	}

	private void initData() {
		// Two requests run in parallel: book details come back as 1001 and order info as 1003.
		new BookInfoUtil(this, bookInfo.BookId, handler)
				.execute(new Boolean[] { false });
		// The chapter sent is downStart + begin - 1, which on a fresh open is menuid, e.g. begin
		// 10 and downStart 1 give "10".
		String[] params = { "down_info", String.valueOf(ggid),
				String.valueOf(bookInfo.BookId),
				String.valueOf(downStart + begin - 1), "1" };
		new BooVipOrderUtil(this, handler, bookInfo).execute(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		// Must match the action used by the download worker's progress broadcast.
		filter.addAction("download" + bookInfo.BookId);
		registerReceiver(mGetMessage, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume, so progress broadcasts sent while this screen is paused are not
		// received here.
		unregisterReceiver(mGetMessage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_above:
			onBackPressed();
			break;
		case R.id.rb_download1:
			changeCheck(1);
			// changeCheck updates downcount first, so caculateOrder reads the newly chosen tier.
			caculateOrder(downcount);
			break;
		case R.id.rb_download2:
			changeCheck(2);
			caculateOrder(downcount);
			break;
		case R.id.rb_download3:
			changeCheck(3);
			caculateOrder(downcount);
			break;
		case R.id.rb_download4:
			changeCheck(4);
			caculateOrder(downcount);
			break;
		case R.id.download_tip:
			// The tip only acts as a link when the tier still needs payment.
			if (nomoney.equals("1")) {
				OnUserMoney();
			}
			break;
		case R.id.btn_download:
			if (StringUtils.isEmpty(ggid)) {
				OnBackLogin();
			} else {
				if (nomoney.equals("1")) {
					OnUserMoney();
				} else {
					// The button toggles: a first tap starts the worker and locks the options, the
					// next tap pauses it.
					if (downloadFlag == false) {
						downloadFlag = true;
						downloadChapter();
						rb_download1.setEnabled(false);
						rb_download2.setEnabled(false);
						rb_download3.setEnabled(false);
						rb_download4.setEnabled(false);
						btn_download.setText(getResources().getString(
								R.string.download_btn_pause));
						btn_download.setTextColor(getResources().getColor(R.color._737373));
						btn_download.setBackgroundColor(getResources().getColor(
								R.color._bfbfbf));
						btn_download
								.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(
												R.drawable.btn_download_pause),
										null, null, null);
					} else {
						btn_download.setText(getResources().getString(
								R.string.download_btn_start));
						btn_download.setTextColor(getResources().getColor(R.color.white));
						btn_download.setBackgroundColor(getResources().getColor(
								R.color._ff8126));
						btn_download
								.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(
												R.drawable.btn_download_start),
										null, null, null);
						// Cancels the worker and saves progress, so the next open takes the pause
						// branch in initUI.
						downloadFlag = false;
						// 暂停下载并保存当前进度
						if (bookOfflineDownLoadUtil != null) {
							bookOfflineDownLoadUtil.cancle(true);
						}
						AppConfig.getAppConfig(this).setPref(
								bookInfo.BookId + "",
								downStart + "/" + downAllCount + "/" + begin);
					}
				}
			}
			break;
		}
	}

	// 下载 开始下载
	private void downloadChapter() {
		// Example: begin 10, downStart 1 and downAllCount 100 give chapters 11 to 110.
		int start = downStart + begin;
		int end = begin + downAllCount;
		// If saved progress already passes the end, no worker is started.
		if (start <= end) {
			String[] params = { String.valueOf(start), String.valueOf(end),
					ggid, String.valueOf(bookInfo.BookId),
					String.valueOf(downcount), bookInfo.BookName, orderFlag };
			bookOfflineDownLoadUtil = new BookOfflineDownLoadUtil(this, handler,
					params);
			bookOfflineDownLoadUtil.start();
			// Registered by BookId so a reopened screen can find and pause this worker.
			ReaderApplication
					.getInstance()
					.gethashMap()
					.put(bookInfo.BookId,
							bookOfflineDownLoadUtil);
		}
	}

	private void initDownCount() {
		// An unknown key leaves downAllCount unchanged; "all" depends on MaxMenuId from the latest
		// bookInfo.
		if (downcount.equals("100")) {
			downAllCount = 100;
		} else if (downcount.equals("200")) {
			downAllCount = 200;
		} else if (downcount.equals("500")) {
			downAllCount = 500;
		} else if (downcount.equals("all")) {
			downAllCount = bookInfo.MaxMenuId;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// super.onBackPressed already finishes the activity; this sets the closing animation.
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Built during construction on the main thread, so messages from the helpers are handled on
	 * the UI thread; returning false falls through to the Handler's own empty handleMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				if (msg.obj != null) {
					// The fresher copy updates MaxMenuId, which the "all" tier uses.
					bookInfo = (BookInfo) msg.obj;
				}
				break;
			case 1003:
				if (msg.obj != null) {
					btn_download.setEnabled(true);
					// setButtonEnable only runs without a saved pause, since that branch already
					// locked every option; changeCheck(4) then needs at least four entries in the
					// list.
					model = (List<BooOrderInfo>) msg.obj;
					if (StringUtils.isEmpty(pauseString)) {
						setButtonEnable();
					}
					caculateOrder(downcount);
					changeCheck(4);
				}
				// The spinner is hidden even when the order list is null.
				pb_loading.setVisibility(View.GONE);
				break;
			case -2:
				if (msg.obj != null) {
					Toast.makeText(
							ReaderApplication.getInstance(),
							msg.obj
									+ ReaderApplication.getInstance()
											.getResources()
											.getString(R.string.offline_error),
							Toast.LENGTH_LONG).show();
					// A failed download clears both the running-worker entry and the saved
					// progress, then unlocks the options so a new tier can be chosen.
					ReaderApplication.getInstance().gethashMap()
							.remove(bookInfo.BookId);
					AppConfig.getAppConfig(OfflineDnldChapterActvity.this)
							.removePref(bookInfo.BookId + "");
					rb_download1.setEnabled(true);
					rb_download2.setEnabled(true);
					rb_download3.setEnabled(true);
					rb_download4.setEnabled(true);
					btn_download.setText(getResources().getString(
							R.string.download_btn_start));
					btn_download.setTextColor(getResources().getColor(R.color.white));
					btn_download.setBackgroundColor(getResources().getColor(
							R.color._ff8126));
					btn_download
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.btn_download_start),
									null, null, null);
					downloadFlag = false;
				}

				break;
			case -1:// 下载完毕
				if (msg.obj != null) {
					Toast.makeText(
							ReaderApplication.getInstance(),
							msg.obj
									+ ReaderApplication
											.getInstance()
											.getResources()
											.getString(
													R.string.offline_chapter_finsh),
							Toast.LENGTH_LONG).show();
					// A finished download clears the same state and closes the screen.
					ReaderApplication.getInstance().gethashMap()
							.remove(bookInfo.BookId);
					AppConfig.getAppConfig(OfflineDnldChapterActvity.this)
							.removePref(bookInfo.BookId + "");
					rb_download1.setEnabled(true);
					rb_download2.setEnabled(true);
					rb_download3.setEnabled(true);
					rb_download4.setEnabled(true);
					finish();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void changeCheck(int i) {
		// Only enabled options are redrawn, so disabled ones keep their greyed icon; the fourth
		// option is always redrawn.
		if (rb_download1.isEnabled()) {
			rb_download1.setCompoundDrawablesWithIntrinsicBounds(null, null,
					i == 1 ? getResources().getDrawable(
							R.drawable.option_select) : getResources()
							.getDrawable(R.drawable.opt_def), null);
		}
		if (rb_download2.isEnabled()) {
			rb_download2.setCompoundDrawablesWithIntrinsicBounds(null, null,
					i == 2 ? getResources().getDrawable(
							R.drawable.option_select) : getResources()
							.getDrawable(R.drawable.opt_def), null);
		}
		if (rb_download3.isEnabled()) {		
			rb_download3.setCompoundDrawablesWithIntrinsicBounds(null, null,
					i == 3 ? getResources().getDrawable(
							R.drawable.option_select) : getResources()
							.getDrawable(R.drawable.opt_def), null);
		}
		
			rb_download4.setCompoundDrawablesWithIntrinsicBounds(null, null,
					i == 4 ? getResources().getDrawable(
							R.drawable.option_select) : getResources()
							.getDrawable(R.drawable.opt_def), null);
		
		rb_download1.setChecked(i == 1);
		rb_download2.setChecked(i == 2);
		rb_download3.setChecked(i == 3);
		rb_download4.setChecked(i == 4);

		// Option positions map to tiers 1→"100", 2→"200", 3→"500", 4→"all".
		if (i == 1) {
			downcount = "100";
			pb_download.setMax(100);
		} else if (i == 2) {
			downcount = "200";
			pb_download.setMax(200);
		} else if (i == 3) {
			downcount = "500";
			pb_download.setMax(500);
		} else if (i == 4) {
			downcount = "all";
			pb_download.setMax(bookInfo.MaxMenuId);
		}

		// 判断是否选择各种章节是包月的，如果是的话，orderFlag变量置为1，否则置为2
		if (model != null && model.get(i - 1).hasPay > 0) {
			orderFlag = "1";
		} else {
			orderFlag = "2";
		}
		// Runs last so downAllCount follows the downcount just set.
		initDownCount();
	}

	private void OnUserMoney() {
		Intent it = new Intent(this, WebActivity.class);
		Bundle bundle = new Bundle();
		// Opens page 4 of the web screen for this book and chapter, and closes this screen.
		bundle.putInt("pageid", 4);
		bundle.putInt("bookid", bookInfo.BookId);
		bundle.putInt("menuid", menuid);
		it.putExtras(bundle);
		this.startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		finish();
	}

	private void OnBackLogin() {
		Intent it = new Intent(this, UserLoginActivity.class);
		it.putExtra("bookInfo", bookInfo);
		// Tells the login screen it was opened from the offline download flow.
		it.putExtra("frompage", "offlinedown");
		it.putExtra("bookid", bookInfo.BookId);
		it.putExtra("menuid", menuid);
		startActivity(it);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}

	class GetMessage extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& bookInfo.BookId == intent.getExtras().getInt("bookid")) {
				if (!intent.getExtras().getBoolean("downFinish")) {
					// 在这里返回的Index是章节id。在整本缓存内，根据章节id和开始缓存的章节id，只需要做一个减法就行。
					int index = intent.getExtras().getInt("index");
					// The index is a chapter id, so progress is its distance from begin, e.g.
					// begin 5 and index 35 show 30/downAllCount.
					pb_download.setProgress(index - begin);
					download_progress
							.setText((index - begin) + "/" + downAllCount);
					downStart = index - begin;
					downloadFlag = true;
					System.out.println(index + "========index=====" + begin);
					// Each update is saved so closing the screen mid-download still leaves
					// resumable progress.
					AppConfig.getAppConfig(OfflineDnldChapterActvity.this)
							.setPref(
									bookInfo.BookId + "",
									downStart + "/" + downAllCount + "/"
											+ begin);
				} else {
					// On a finish broadcast the saved progress is dropped and the screen closes
					// with the same animation as back.
					AppConfig.getAppConfig(OfflineDnldChapterActvity.this)
							.removePref(bookInfo.BookId + "");
					finish();
					overridePendingTransition(R.anim.alpha_in,
							R.anim.push_down_out);
				}
			}

		}
	}

}
