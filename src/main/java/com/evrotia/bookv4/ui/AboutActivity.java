/*
 * Builds the About screen: it shows the app version, marks a new-item indicator, and sends every
 * tap through one click handler. Two entries open WebActivity with a "pageid" of 1 or 2, another
 * opens feedback, and back closes the screen with a slide-out animation. The update check works
 * out a book id and mobile and platform values, then hands them to UpdateManager along with the
 * tapped row.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.UpdateManager;
import com.evrotia.bookv4.logic.BookInfoUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backBt;
	private Button functionBt;
	private Button questionBt;
	private Button adviceBt;
	private RelativeLayout newBt;
	private TextView versionTv;
	private AppContext appContext;
	private ProgressBar progressBar;
	ImageView iv_new_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Must be set before initUI, which reads the version name through it.
		appContext = AppContext.getInstance();
		initUI();
	}

	private void initUI() {
		iv_new_msg = (ImageView) findViewById(R.id.iv_new_msg);
		backBt = (ImageView) findViewById(R.id.bt_back_about);
		functionBt = (Button) findViewById(R.id.bt_about_introduce);
		questionBt = (Button) findViewById(R.id.bt_about_question);
		adviceBt = (Button) findViewById(R.id.bt_about_advice);
		newBt = (RelativeLayout) findViewById(R.id.bt_about_check_new);
		versionTv = (TextView) findViewById(R.id.tv_about_version);
		backBt.setOnClickListener(this);
		functionBt.setOnClickListener(this);
		questionBt.setOnClickListener(this);
		adviceBt.setOnClickListener(this);
		newBt.setOnClickListener(this);
		final String verStr = "Version ";
		versionTv.setText(verStr + appContext.getPackageInfo().versionName);
		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
		// The new-message marker is only forced visible here; otherwise it keeps whatever
		// visibility the layout gives it.
		if (ReaderApplication.APK_READ_INSTALL) {
			iv_new_msg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_about:
			finish();
			overridePendingTransition(R.anim.alpha_in,
					R.anim.push_right_out);
			break;
		case R.id.bt_about_introduce:
			Intent it = new Intent(this, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pageid", 1);
			it.putExtras(bundle);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bt_about_question:
			Intent it1 = new Intent(this, WebActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("pageid", 2);
			it1.putExtras(bundle1);
			startActivity(it1);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bt_about_advice:
			Intent it2 = new Intent(this, UserFeedbackActivity.class);
			startActivity(it2);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bt_about_check_new:
			
			// The progress bar is shown for the check and hidden again once checkAppUpdate
			// returns.
			if (progressBar.getVisibility() == View.GONE) {
				progressBar.setVisibility(View.VISIBLE);
			}

			BookInfo bookinfo = new BookInfoUtil(this,
					0, null).getAssets(this);
			// Stays 0 when no book info is found in the assets.
			int bookid = 0;
			if (bookinfo != null) {
				bookid = bookinfo.BookId;
			}
			String m_ver = appContext.GetMobileVersion();
			int pid = appContext.GetPlatformId();
			String str = this.getString(R.string.version_type);
			// For an "all_book" build the asset id is replaced. For example, an asset book id of
			// 42 is still sent as 10000000.
			if("all_book".equals(str)){
				bookid = 10000000;
			}
			// The true flag and the newBt row are passed straight through to UpdateManager; how
			// they are used is decided there.
			UpdateManager.getUpdateManager().checkAppUpdate(this, true,
					bookid, m_ver, pid, newBt);
			progressBar.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Repeats the back button's finish and exit animation, so both ways out look the same.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

}
