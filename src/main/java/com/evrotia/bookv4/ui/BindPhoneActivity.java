/*
 * Screen for binding a new phone number: the user enters an 11-digit number, requests a code, then
 * submits the number with a 6-digit code. onClick checks the input and starts VerificationCodeUtil
 * or BindPhoneUtil, handing each the activity's handler. handleMessage treats message 21 as the
 * code reply and 25 as the bind reply. The code reply stores the returned value in checkCode,
 * which binding needs. A one-second Timer counts the request button down from 60, sharing count
 * with handleMessage. onBackPressed returns hasSuccess to the caller.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BindPhoneUtil;
import com.evrotia.bookv4.logic.VerificationCodeUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：绑定新手机
 */
public class BindPhoneActivity extends BaseActivity implements
		android.view.View.OnClickListener, Handler.Callback {
	private EditText phoneEd, ed_bind_verification_code; // 手机号码、验证码
	private ImageView iv_u_clear, iv_u;
	private TextView get_verification_code;
	private Handler handler;
	private ReaderDialog readerDialog;
	private String phoneStr, verificationCode; // 手机号码、验证码参数值
	private View line_u, line_c; // 下划线
	private BindPhoneUtil bindPhoneUtil; // 绑定新手机
	/**
	 * Non-null only while a countdown runs; the tick that reaches zero nulls it.
	 */
	private Timer timer;
	/**
	 * Seconds left on the request button; reset to 60 when the countdown ends, and forced to 1 by
	 * handleMessage to end it on the next tick.
	 */
	private int count = 60;
	/**
	 * Value from a successful code reply; the bind click is refused while it is empty, so a code
	 * must be requested first.
	 */
	private String checkCode = ""; // 验证码
	private boolean hasSuccess;// 标志：是否绑定成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone);
		// Built with this activity as its Callback, so messages sent to it are handled in
		// handleMessage on the main thread.
		handler = new Handler(this);
		initUI();
	}

	/**
	 * 初始化
	 */
	private void initUI() {
		phoneEd = (EditText) findViewById(R.id.ed_bind_username); // 手机号码输入框
		ed_bind_verification_code = (EditText) findViewById(R.id.ed_bind_verification_code); // 验证码输入框
		iv_u_clear = (ImageView) findViewById(R.id.iv_u_clear); // 手机号码清除按钮
		iv_u = (ImageView) findViewById(R.id.iv_u); // 手机号码图片
		ImageView bt_back = (ImageView) findViewById(R.id.bt_back); // 返回按钮
		get_verification_code = (TextView) findViewById(R.id.get_verification_code); // 获取验证码按钮
		Button bt_bind = (Button) findViewById(R.id.bt_bind); // 绑定按钮

		line_u = findViewById(R.id.line_u); // 手机号码下划线
		line_c = findViewById(R.id.line_c); // 验证码下划线
		bt_bind.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		iv_u_clear.setOnClickListener(this);
		get_verification_code.setOnClickListener(this);

		// 手机号码输入框文字发生改变时的监听
		phoneEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only toggles visibility; the icon and enabled state of the clear button are set
				// by the focus listener below.
				if (phoneEd.length() > 0) {
					iv_u_clear.setVisibility(View.VISIBLE);
				} else {
					iv_u_clear.setVisibility(View.GONE);
				}
			}

		});
		// 手机号码输入框焦点改变监听
		phoneEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					iv_u.setBackgroundResource(R.drawable.bind_phone_pre);
					line_u.setBackgroundResource(R.color._ff8126);
				} else {
					// On blur an 11-digit number turns the clear button into a disabled tick icon
					// with a grey line; any other length keeps it as an active clear button and
					// marks the line red.
					if (phoneEd.length() == 11) {
						iv_u_clear.setEnabled(false);
						iv_u_clear
								.setBackgroundResource(R.drawable.register_u_right);
						line_u.setBackgroundResource(R.color._e5e5e5);
					} else {
						iv_u_clear.setEnabled(true);
						iv_u_clear.setBackgroundResource(R.drawable.login_clear);
						line_u.setBackgroundResource(R.color._ff5959);
					}
					iv_u.setBackgroundResource(R.drawable.bind_phone_normal);
				}
			}
		});
		// 验证码输入框焦点改变监听
		ed_bind_verification_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_c.setBackgroundResource(R.color._ff8126);
				} else {
					line_c.setBackgroundResource(R.color._e5e5e5);
				}
			}
		});

	}

	/**
	 * 显示加载提示框
	 */
	public void showLoadingDialog() {
		// 加载提示框
		if (readerDialog == null) {
			// Created once on first use and reused by later bind attempts.
			readerDialog = new ReaderDialog(this, R.style.readerDialog,
					1, getString(R.string.binding));
		}
		readerDialog.show();
	}

	/**
	 * 取消加载提示框
	 */
	public void cancelLoadingDialog() {
		if (readerDialog != null) {
			readerDialog.dismiss();
		}
	}

	/**
	 * 绑定新手机
	 */
	private void bindPhone() {
		showLoadingDialog();
		// 绑定新手机
		bindPhoneUtil = new BindPhoneUtil(handler);
		// Sends the number, the code returned by the server and the code the user typed.
		bindPhoneUtil.execute(phoneStr, checkCode, verificationCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back: // 返回
			onBackPressed();
			break;
		case R.id.iv_u_clear: // 清空手机号码
			phoneEd.setText("");
			break;
		case R.id.get_verification_code: // 获取验证码
			phoneStr = phoneEd.getText().toString();
			// Only the length is checked, so any 11 characters pass.
			if (TextUtils.isEmpty(phoneStr) || phoneStr.length() != 11) {
				Toast.makeText(this, R.string.error_phone, Toast.LENGTH_SHORT)
						.show();

				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				phoneEd.setAnimation(animation);
				phoneEd.startAnimation(animation);
				line_u.setBackgroundResource(R.color._ff5959);

				return;
			}
			// 获取验证码
			VerificationCodeUtil vcUtil = new VerificationCodeUtil(handler, "2");
			vcUtil.execute(phoneStr);
			// The button stays unclickable until the countdown ends, so no second request starts
			// while one is running.
			get_verification_code.setBackgroundResource(R.color._808080);
			get_verification_code.setClickable(false);
			timer = new Timer();
			// Fires at once and then every 1000 ms on the Timer's thread; each tick posts its work
			// to the view so the UI is changed on the main thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					get_verification_code.post(new Runnable() {
						@Override
						public void run() {
							// Decrements before display, so the first tick shows 59 and the
							// countdown lasts about 60 ticks.
							get_verification_code.setText(--count + "秒");
							// At zero the label is restored, the button re-enabled, and the timer
							// stopped and cleared so the next click can create a new one.
							if (count <= 0) {
								count = 60;
								get_verification_code
										.setText(getString(R.string.get_verification_code));
								get_verification_code.setClickable(true);
								get_verification_code
										.setBackgroundResource(R.color._ff5959);
								timer.cancel();
								timer = null;
							}
						}
					});
				}
			}, 0, 1000);
			break;
		case R.id.bt_bind: // 绑定
			phoneStr = phoneEd.getText().toString();
			verificationCode = ed_bind_verification_code.getText().toString();
			if (TextUtils.isEmpty(phoneStr) || phoneStr.length() != 11) {
				Toast.makeText(this, R.string.error_phone, Toast.LENGTH_SHORT).show();

				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				phoneEd.setAnimation(animation);
				phoneEd.startAnimation(animation);
				line_u.setBackgroundResource(R.color._ff5959);
				break;
			}
			// The typed code must be exactly 6 characters; it is not compared with checkCode here.
			if (TextUtils.isEmpty(verificationCode)
					|| verificationCode.length() != 6
					|| TextUtils.isEmpty(checkCode)) {
				Toast.makeText(this, R.string.error_verification_code, Toast.LENGTH_SHORT)
						.show();

				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				ed_bind_verification_code.setAnimation(animation);
				ed_bind_verification_code.startAnimation(animation);
				line_c.setBackgroundResource(R.color._ff5959);
				break;
			}

			bindPhone();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every message, including code replies, when no dialog may be showing.
		cancelLoadingDialog();
		switch (msg.what) {
		case 21: // 获取验证码
			if (msg.obj != null) {
				Result result = (Result) msg.obj;
				if (result.Success) {
					if (!StringUtils.isEmpty(result.Content)) {
						Toast.makeText(this, R.string.sucess_verification,
								Toast.LENGTH_LONG).show();
						// 保存验证码
						checkCode = result.Content;
					} else {
						Toast.makeText(this, R.string.faild_verification,
								Toast.LENGTH_LONG).show();
					}
				} else {
					// A failed request sets count to 1, so the next tick drops it to 0 and
					// re-enables the button at once.
					count = 1;
					if (!StringUtils.isEmpty(result.ErrorMsg)) {
						Toast.makeText(this, result.ErrorMsg,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, R.string.faild_verification,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// A reply with no Result object counts as a failure and ends the countdown the
				// same way.
				count = 1;
				Toast.makeText(this, R.string.faild_verification,
						Toast.LENGTH_LONG).show();
			}
			break;
		case 25: // 绑定新手机
			if (msg.obj != null) {
				Result result = (Result) msg.obj;
				if (result.Success) {
					// Set on any successful reply, even when no Content is returned and the screen
					// stays open.
					hasSuccess = true;
					// 绑定成功
					if (!StringUtils.isEmpty(result.Content)) {
						Toast.makeText(this, result.Content, Toast.LENGTH_SHORT)
								.show();

						// Closes the screen 3000 ms later so the toast can be read; only done when
						// the server sent a message.
						get_verification_code.postDelayed(new Runnable() { // 延时关闭界面

							@Override
							public void run() {
								onBackPressed();
							}
						}, 3000);

						
					} else {
						Toast.makeText(this, R.string.bind_success, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// 绑定失败
					if (!StringUtils.isEmpty(result.Content)) {
						Toast.makeText(this, result.Content, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(this, R.string.bind_failed,
								Toast.LENGTH_SHORT).show();
					}
					// An ErrorMsg equal to "404" also marks the code field's underline red.
					if (!StringUtils.isEmpty(result.ErrorMsg)
							&& "404".equals(result.ErrorMsg)) {
						line_c.setBackgroundResource(R.color._ff5959);
					}
				}
			} else {
				Toast.makeText(this, R.string.bind_failed, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		// Returning false lets the Handler run its own handleMessage, which does nothing for a
		// plain Handler.
		return false;
	}

	@Override
	public void onBackPressed() {
		if (null != readerDialog && readerDialog.isShowing()) {
			cancelLoadingDialog();
		}

		Intent intent = getIntent();
		// The caller reads hasSuccess from the returned intent to learn whether binding succeeded.
		intent.putExtra("hasSuccess", hasSuccess);
		setResult(RESULT_OK, intent);

		super.onBackPressed();
		finish();
		// Plays a fade-in and slide-out-right transition for this exit.
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		// Stops ticks that would otherwise keep posting to views after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
