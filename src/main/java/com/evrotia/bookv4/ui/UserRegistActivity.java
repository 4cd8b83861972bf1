/*
 * Runs a phone-number registration screen. Tapping the code button checks for an 11-character
 * phone number, starts a verification-code request and runs a one-second countdown that keeps the
 * button disabled. The shared handler takes the async replies: a successful code reply stores
 * `checkCode`, and a registration reply either shows the success panel or marks the faulty field.
 * Registration passes validation only after a code reply has filled `checkCode`. `count`,
 * `checkCode` and `timer` are read and changed by the click handler, the countdown and the message
 * handler, all on the UI thread.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.RegistResult;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.RegistUtil;
import com.evrotia.bookv4.logic.VerificationCodeUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
public class UserRegistActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG=UserRegistActivity.class.getSimpleName();
	private EditText phoneEd, passEd;
	private EditText ed_regist_verification_code;
	private String password, phoneStr;
	private String verificationCode;
	private Button registBt;
	private ImageView backBt;
	private ReaderApplication readerApplication;
	private FrameLayout frameLayout;
	private ImageView iv_u_clear, iv_p_clear, iv_u, iv_p;
	private View line_u, line_p, line_c;
	private TextView get_verification_code;
	/**
	 * Seconds left before the code button is re-enabled. It drops by one each tick and is reset to
	 * 60 when it reaches 0. The handler sets it to 1 on a failed code reply so the next tick ends
	 * the countdown.
	 */
	private int count = 60;
	private ReaderDialog readerDialog;
	private RegistUtil registUtil;
	private Timer timer;
	/**
	 * Stays empty until a code reply succeeds with non-empty Content. While it is empty,
	 * `bt_regist` refuses to submit. Its value is passed to `RegistUtil` as the fourth argument.
	 */
	private String checkCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
		// Cached so that `refreshUI` can reach `userCenterView` and `touristToUser` after a
		// successful registration.
		readerApplication = ((ReaderApplication) getApplication());
		initUI();
	}
	


	private void initUI(){
		phoneEd = (EditText) findViewById(R.id.ed_regist_username);
		passEd = (EditText) findViewById(R.id.ed_regist_password);
		registBt = (Button) findViewById(R.id.bt_regist);
		backBt = (ImageView) findViewById(R.id.bt_back);
		frameLayout = (FrameLayout) findViewById(R.id.fl_regist_success);
		ed_regist_verification_code = (EditText) findViewById(R.id.ed_regist_verification_code);
		iv_u_clear = (ImageView) findViewById(R.id.iv_u_clear);
		iv_p_clear = (ImageView) findViewById(R.id.iv_p_clear);
		iv_u = (ImageView) findViewById(R.id.iv_u);
		iv_p = (ImageView) findViewById(R.id.iv_p);
		line_u = findViewById(R.id.line_u);
		line_p = findViewById(R.id.line_p);
		line_c = findViewById(R.id.line_c);
		get_verification_code = (TextView) findViewById(R.id.get_verification_code);

		registBt.setOnClickListener(this);
		backBt.setOnClickListener(this);
		iv_u_clear.setOnClickListener(this);
		iv_p_clear.setOnClickListener(this);
		get_verification_code.setOnClickListener(this);

		// The clear icon is visible only while the phone field holds text, so tapping it never
		// clears an empty field.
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
				if (phoneEd.length() > 0) {
					iv_u_clear.setVisibility(View.VISIBLE);
				} else {
					iv_u_clear.setVisibility(View.GONE);
				}
			}
		});

		// On losing focus, exactly 11 characters counts as accepted: the clear icon is disabled
		// and shows `register_u_right`. Any other length keeps it clickable with the `login_clear`
		// image and turns the underline red. Only the length is checked here, not whether the
		// characters are digits.
		phoneEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					iv_u.setBackgroundResource(R.drawable.login_u_pressed);
					line_u.setBackgroundResource(R.color._ff8126);
				} else {

					if (phoneEd.length() == 11) {
						iv_u_clear.setEnabled(false);
						iv_u_clear
								.setBackgroundResource(R.drawable.register_u_right);
						line_u.setBackgroundResource(R.color._e5e5e5);
					} else {
						iv_u_clear.setEnabled(true);
						iv_u_clear
								.setBackgroundResource(R.drawable.login_clear);
						line_u.setBackgroundResource(R.color._ff5959);
					}

					iv_u.setBackgroundResource(R.drawable.login_u_normal);
				}
			}
		});

		passEd.addTextChangedListener(new TextWatcher() {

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
				if (passEd.length() > 0) {
					iv_p_clear.setVisibility(View.VISIBLE);
				} else {
					iv_p_clear.setVisibility(View.GONE);
				}
			}
		});

		passEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					iv_p.setBackgroundResource(R.drawable.login_p_pressed);
					line_p.setBackgroundResource(R.color._ff8126);
				} else {

					iv_p.setBackgroundResource(R.drawable.login_p_normal);
					line_p.setBackgroundResource(R.color._e5e5e5);
				}
			}
		});
		ed_regist_verification_code
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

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
	 * The dialog is created on first use and reused afterwards, so repeated submissions do not
	 * stack dialogs.
	 */
	public void showLoadingDialog() {
		if (readerDialog == null) {
			readerDialog = new ReaderDialog(this, R.style.readerDialog,
					1, getString(R.string.registering));
		}
		readerDialog.show();
	}

	/**
	 * Does nothing if no registration has been started yet, because the dialog is created only in
	 * `showLoadingDialog`.
	 */
	public void cancelLoadingDialog() {
		if (readerDialog != null) {
			readerDialog.dismiss();
		}
	}

	/**
	 * Created during field initialisation, so the handler is bound to the UI thread and its
	 * callbacks may touch views directly. Returning false leaves the message unhandled for the
	 * Handler itself.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Result result;
			switch (msg.what) {
			// A success with non-empty Content stores it as `checkCode`. A failure or null payload
			// sets `count` to 1, so the next tick ends the countdown. For example, with 45 seconds
			// showing, the next tick takes `count` to 0, restores the button and resets `count` to
			// 60.
			case 21:
				if(msg.obj != null){
					result = (Result) msg.obj;
					if(result.Success){
						if(!StringUtils.isEmpty(result.Content)){
							Toast.makeText(UserRegistActivity.this, R.string.sucess_verification, Toast.LENGTH_LONG).show();
							checkCode = result.Content;
						}else{
							Toast.makeText(UserRegistActivity.this, R.string.faild_verification, Toast.LENGTH_LONG).show();
						}
					}else{
						count =1;
						if(!StringUtils.isEmpty(result.ErrorMsg)){
							Toast.makeText(UserRegistActivity.this, result.ErrorMsg, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(UserRegistActivity.this, R.string.faild_verification, Toast.LENGTH_LONG).show();
						}
					}
				}else{
					count =1;
					Toast.makeText(UserRegistActivity.this, R.string.faild_verification, Toast.LENGTH_LONG).show();
				}
				break;
			case 22:
				// Dismissed first so the dialog closes in every branch, including a null payload.
				cancelLoadingDialog();
				if(msg.obj != null){
					result = (Result) msg.obj;
					if(result.Success){
						if(!TextUtils.isEmpty(result.Content)){
							RegistResult ggidResult = null;
							// If parsing fails, the exception is only printed and `ggidResult`
							// stays null. The user then sees neither the panel nor a toast, and
							// the screen stays as it is.
							try {
								Gson gson =new GsonBuilder().create();
								ggidResult = gson.fromJson(result.Content, RegistResult.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(ggidResult != null && !StringUtils.isEmpty(ggidResult.ggid)){
								refreshUI(ggidResult.ggid);
							}
						}else{
							// Success without Content shows a toast only. The success panel and
							// the later navigation do not happen in this case.
							Toast.makeText(UserRegistActivity.this, R.string.regist_success, Toast.LENGTH_SHORT).show();				
						}
					}else{
						if(!StringUtils.isEmpty(result.ErrorMsg)){
							// The error code selects the underline to mark: 402 or 403 turns the
							// phone line red, and 404 turns the code line red. In all failure
							// cases the message text to show comes from Content, not from
							// ErrorMsg.
							if(result.ErrorMsg.equals("402") || result.ErrorMsg.equals("403")){
								line_u.setBackgroundResource(R.color._ff5959);
							}else if("404".equals(result.ErrorMsg)){
								line_c.setBackgroundResource(R.color._ff5959);
							}
						}
						if(!StringUtils.isEmpty(result.Content)){
							Toast.makeText(UserRegistActivity.this, result.Content, Toast.LENGTH_LONG).show();
						}
					}
				}else{
					Toast.makeText(UserRegistActivity.this,R.string.faild_register, Toast.LENGTH_LONG).show();
				}
				break;
			}
			return false;
		}
	});

	/**
	 * A new `RegistUtil` is built on every submit. `phoneStr`, `password` and `verificationCode`
	 * must already have been filled and validated by the `bt_regist` branch.
	 */
	private void regist() {
		showLoadingDialog();
		registUtil = new RegistUtil(UserRegistActivity.this, handler);
		registUtil.execute(phoneStr, password, verificationCode, checkCode);
	}

	/**
	 * Shows the success panel with the returned ggid placed between the left and right tip
	 * strings, then refreshes the user centre. If a tourist ggid exists in the disk cache, it is
	 * converted to this user. After 3000 ms it opens `IndexActivity` and closes this screen.
	 */
	private void refreshUI(String ggid) {
		Toast.makeText(this, R.string.regist_success, Toast.LENGTH_SHORT).show();
		frameLayout.setVisibility(View.VISIBLE);
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.regist_success_tips_left)).append(ggid).append(getResources().getString(R.string.regist_success_tips_right));
		TextView tv = (TextView) frameLayout.findViewById(R.id.tv_regist_tips);
		tv.setText(sb.toString());
		
		readerApplication.userCenterView.getActivityList();
		readerApplication.userCenterView.getUserInfo();
		
		String touristNO = CacheUtils.getInstance().getDiskCache("ggid");
		// 判断是否有游客的老用户的ggid
		if (touristNO != null && !touristNO.equals("")) {
			readerApplication.touristToUser(touristNO);
		}

		frameLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(UserRegistActivity.this,
						IndexActivity.class));
				// Goes through the overridden `onBackPressed`, which finishes this activity with
				// the exit transition after `IndexActivity` has been launched.
				onBackPressed();
			}
		}, 3000);
		cancelLoadingDialog();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		// 点击清空按钮的监听
		case R.id.iv_u_clear:
			// 点击账号的清空按钮时
			phoneEd.setText("");
			break;
		case R.id.iv_p_clear:
			// 点击密码的清空按钮时
			passEd.setText("");
			break;
		case R.id.get_verification_code:
			phoneStr = phoneEd.getText().toString();
			if (TextUtils.isEmpty(phoneStr)||phoneStr.length()!=11) {
				Toast.makeText(UserRegistActivity.this,
						R.string.error_phone, Toast.LENGTH_SHORT).show();

				// 动画效果
				Animation anim = AnimationUtils.loadAnimation(
						UserRegistActivity.this, R.anim.shake);
				phoneEd.setAnimation(anim);
				phoneEd.startAnimation(anim);
				line_u.setBackgroundResource(R.color._ff5959);
				return;
			}
			// 获取验证码
			VerificationCodeUtil vcUtil = new VerificationCodeUtil(handler, "0");
			vcUtil.execute(phoneStr);
			get_verification_code.setBackgroundResource(R.color._808080);
			get_verification_code.setClickable(false);

			// `Timer` ticks on a background thread, so each tick posts its work to the view's UI
			// thread. That way `count` and the views are only touched there. With a delay of 0,
			// the first tick shows "59秒" right away and the last one reaches 0 about 59 seconds
			// later.
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					get_verification_code.post(new Runnable() {

						@Override
						public void run() {
							count--;
							get_verification_code.setText(count + "秒");
							// At zero, the default label, clickability and red background are
							// restored, and the timer is stopped so ticks no longer fire.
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
		case R.id.bt_regist:
			phoneStr = phoneEd.getText().toString();
			password = passEd.getText().toString();
			verificationCode = ed_regist_verification_code.getText().toString();
			if(TextUtils.isEmpty(phoneStr)||phoneStr.length()!=11){
				Toast.makeText(UserRegistActivity.this,
						R.string.error_phone, Toast.LENGTH_SHORT).show();

				// 动画效果
				Animation anim = AnimationUtils.loadAnimation(
						UserRegistActivity.this, R.anim.shake);
				phoneEd.setAnimation(anim);
				phoneEd.startAnimation(anim);
				line_u.setBackgroundResource(R.color._ff5959);
				return;
			}
			// The password must be at least 6 characters. Anything shorter, or empty, shakes the
			// field and marks its line red.
			if (TextUtils.isEmpty(password) || password.length()<6) {
				Toast.makeText(UserRegistActivity.this,
						R.string.password_null, Toast.LENGTH_SHORT).show();

				// 动画效果
				Animation anim = AnimationUtils.loadAnimation(
						UserRegistActivity.this, R.anim.shake);
				passEd.setAnimation(anim);
				passEd.startAnimation(anim);
				line_p.setBackgroundResource(R.color._ff5959);
				return;
			} 
			// Requires exactly 6 characters and a non-empty `checkCode`. Even a correctly typed
			// code is rejected until a code reply has succeeded.
			if(TextUtils.isEmpty(verificationCode) || verificationCode.length() !=6 || TextUtils.isEmpty(checkCode)) {
				Toast.makeText(UserRegistActivity.this,
						R.string.error_verification_code, Toast.LENGTH_SHORT).show();

				// 动画效果
				Animation anim = AnimationUtils.loadAnimation(
						UserRegistActivity.this, R.anim.shake);
				ed_regist_verification_code.setAnimation(anim);
				ed_regist_verification_code.startAnimation(anim);
				line_c.setBackgroundResource(R.color._ff5959);
				return;
			}
			regist();
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Closes a visible loading dialog so it is not left attached to a finishing activity.
		if (readerDialog!=null&&readerDialog.isShowing()) {
			cancelLoadingDialog();
		}
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		// Cancels a countdown that is still running so no more ticks are posted to the views of a
		// destroyed screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
