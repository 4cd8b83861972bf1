/*
 * Collects feedback text and a phone number, checks both locally, and sends them through
 * FeedBackUtil, which is given this screen's handler. A reply with what 1001 carries a Boolean
 * success flag in obj. The phone field is prefilled from TelephonyManager's line number when one
 * is available. The submit button stays disabled from the start of a request until the 1001 reply
 * arrives.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.logic.FeedBackUtil;

/**
 * 反馈页
 */
public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backIv;
	private Button submitBt;
	private EditText contentEv;
	private EditText phoneEv;
	private ProgressBar progressBar;
	private String contentStr;
	private String phonestr;
	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity.
	 * The progress bar is hidden for any message, but only 1001 re-enables submit; a null or false
	 * obj counts as failure, and success clears only the content, keeping the phone.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1001:
				submitBt.setEnabled(true);
				if (msg.obj == null || !(Boolean) msg.obj) {
					Toast.makeText(UserFeedbackActivity.this, R.string.feed_submit_failed, Toast.LENGTH_LONG).show();
				} else {
					contentEv.setText("");
					Toast.makeText(UserFeedbackActivity.this, R.string.feed_submit_success, Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initUI();

	}

	
	private void initUI() {
		backIv = (ImageView) findViewById(R.id.iv_back_feedback);
		submitBt = (Button) findViewById(R.id.bt_feedback_submit_bt);
		contentEv = (EditText) findViewById(R.id.ed_feed_content);
		phoneEv = (EditText) findViewById(R.id.ed_feedback_phone);
		progressBar = (ProgressBar) findViewById(R.id.pb_feedback);
		submitBt.setOnClickListener(this);
		backIv.setOnClickListener(this);
		// A null or empty line number leaves the phone field blank for the user to fill in.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		if (tm.getLine1Number() != null && !tm.getLine1Number().equals("")) {
			phonestr = tm.getLine1Number();
			phoneEv.setText(phonestr);
		}
	}

	private void submitContent() {
		contentStr = contentEv.getText().toString();
		phonestr = phoneEv.getText().toString();
		// Content needs at least five characters: "abcd" shakes the field and stops, while "abcde"
		// passes.
		if (TextUtils.isEmpty(contentStr) || contentStr.length()<5 ) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
			contentEv.setAnimation(animation);
			contentEv.startAnimation(animation);
			return;
		}
		// Only the length is checked, not the characters: ten digits shake the field, and any
		// eleven characters pass.
		if (TextUtils.isEmpty(phonestr) || phonestr.length()!=11) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
			phoneEv.setAnimation(animation);
			phoneEv.startAnimation(animation);
			return;
		}
		
		// Disabling first stops a second tap from starting a parallel request; the handler enables
		// the button again.
		submitBt.setEnabled(false);
		requestData();
		
	}

	private void requestData() {
		progressBar.setVisibility(View.VISIBLE);
		// Arguments go content first, then phone.
		new FeedBackUtil(this, handler).execute(contentStr, phonestr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_feedback:
			onBackPressed();
			break;
		case R.id.bt_feedback_submit_bt:
			submitContent();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void  onBackPressed(){
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

}
