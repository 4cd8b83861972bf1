/*
 * Shows the outcome of a top-up payment by displaying the ggid, trade code and amount from the
 * intent. It queries the payment status with QifuQueryUtil on start and on each tap of the refresh
 * area. Results return to handler as message 1001: status "1" records success and refreshes user
 * info, "0" allows another refresh, and anything else shows a failure. A runnable on handler1
 * counts down on the refresh label once per second while flag is true, and each query result
 * clears flag to stop it.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.QifuQueryResult;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.QifuQueryUtil;

public class PayResultActivity extends BaseActivity implements OnClickListener {

	private ReaderApplication readerApplication;
	private ImageView backBt;// 返回按钮
	private ProgressBar progressBar;

	private TextView tv_pay_merchant, tv_pay_number, tv_pay_num, tv_pay_money,
			tv_refresh_delay, tv_refresh_text;
	private String ggid = "", mer_trade_code = "", money = "";
	Runnable runnable;
	private Handler handler;
	Handler handler1;
	private LinearLayout pay_refresh;
	/**
	 * Seconds shown by the countdown runnable; reset to 30 when it reaches 0.
	 */
	private int countdown = 30;
	/**
	 * Keeps the countdown runnable reposting; cleared by every 1001 result and when the countdown
	 * ends.
	 */
	private boolean flag = true;
	/**
	 * Set only on status "1"; onBackPressed turns it into result 12222.
	 */
	private boolean success = false;
	QifuQueryResult qifuQueryResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		readerApplication = (ReaderApplication) getApplication();
		Bundle bundle = getIntent().getExtras();
		ggid = bundle.getString("ggid");
		mer_trade_code = bundle.getString("mer_trade_code");
		money = bundle.getString("money");
		// Created on the main thread, so the countdown runnable runs there and can update views.
		handler1 = new Handler();
		initUI();
	}

	private void initUI() {
		pay_refresh = (LinearLayout) findViewById(R.id.pay_refresh);
		tv_refresh_delay = (TextView) findViewById(R.id.tv_refresh_delay);
		tv_pay_merchant = (TextView) findViewById(R.id.tv_pay_merchant);
		tv_pay_number = (TextView) findViewById(R.id.tv_pay_number);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_pay_num = (TextView) findViewById(R.id.tv_pay_num);
		tv_refresh_text = (TextView) findViewById(R.id.tv_refresh_text);

		backBt = (ImageView) findViewById(R.id.bt_back_about);
		backBt.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);

		pay_refresh.setOnClickListener(this);

		tv_pay_merchant.setText(ggid);
		tv_pay_number.setText(mer_trade_code);
		tv_pay_money.setText(money);

		tv_refresh_delay.setText(getResources().getString(
				R.string.pay_order_click_refresh));
		// Each run shows countdown, decrements it and reposts itself after one second. At 0 it
		// clears flag, resets to 30 and enables refresh, then still shows 30 and posts once more.
		// That next run sees flag false and stops, leaving countdown at 29.
		runnable = new Runnable() {

			@Override
			public void run() {
				if (flag) {
					if (countdown == 0) {
						flag = false;
						countdown = 30;
						pay_refresh.setEnabled(true);
					}
					tv_refresh_delay
							.setText(String.format(
									getResources().getString(
											R.string.pay_order_auto_refresh),
									countdown + ""));
					countdown--;
					handler1.postDelayed(this, 1000);
				}
			}
		};
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					// Message codes of 40 and above, including 1001, hide the progress bar; lower
					// codes show it.
					if (msg.what >= 40) {
						if (progressBar.getVisibility() == View.VISIBLE)
							progressBar.setVisibility(View.GONE);
					} else {
						if (progressBar.getVisibility() == View.GONE)
							progressBar.setVisibility(View.VISIBLE);
					}
				}
				if (msg.what == 1001) {
					qifuQueryResult = (QifuQueryResult) msg.obj;
					if (qifuQueryResult != null) {
						if (qifuQueryResult.status.equals("1")) {
							success = true;
							flag = false;
							pay_refresh.setEnabled(false);
							tv_refresh_delay
									.setText(getResources()
											.getString(
													R.string.pay_order_refresh_success));
							tv_pay_money.setText(qifuQueryResult.money);
							tv_pay_num.setText(qifuQueryResult.guli
									+ getResources().getString(
											R.string.doll_money));
							readerApplication.userCenterView.getUserInfo();// 刷新用户信息
						} else if (qifuQueryResult.status.equals("0")) {
							flag = false;
							pay_refresh.setEnabled(true);
							tv_pay_num.setText(getResources()
									.getString(
											R.string.pay_order_refresh_noorder));
						} else {
							// Any other status is final: refresh stays disabled and the countdown
							// label is hidden.
							flag = false;
							pay_refresh.setEnabled(false);
							tv_pay_num.setText(getResources().getString(
									R.string.pay_order_failed));
							tv_refresh_delay.setVisibility(View.GONE);
							tv_refresh_text.setText(getResources().getString(
									R.string.pay_order_failed));
						}
					} else {
						// A null result counts as a failed query, and refresh is enabled again for
						// a retry.
						flag = false;
						pay_refresh.setEnabled(true);
						Toast.makeText(
								PayResultActivity.this,
								getResources().getString(
										R.string.pay_order_refresh_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
				super.handleMessage(msg);
			}

		};
		// 查询支付结果
		getQifuParams(ggid, mer_trade_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_about:
			onBackPressed();
			break;
		case R.id.pay_refresh:
			// Restarts the countdown alongside a new query.
			flag = true;
			handler1.post(runnable);
			pay_refresh.setEnabled(false);
			getQifuParams(ggid, mer_trade_code);
			break;
		default:
			break;
		}
	}

	private void getQifuParams(String ggid, String mer_trade_code) {
		// Disabled before each query; only a 1001 result with status "0" or a null result, or the
		// end of the countdown, enables it again.
		pay_refresh.setEnabled(false);
		QifuQueryUtil qifuQueryUtil = new QifuQueryUtil(this, handler);
		qifuQueryUtil.execute(ggid, mer_trade_code + "");
	}

	@Override
	public void onBackPressed() {
		// Result 12222 is set only after a confirmed success; finish runs before
		// super.onBackPressed.
		if (success)
			setResult(12222);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		super.onBackPressed();
	}

}
