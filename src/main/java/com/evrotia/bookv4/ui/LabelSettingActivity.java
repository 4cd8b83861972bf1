/*
 * Tag settings screen with two pages built from the same fragment class. The pages differ only by
 * the "type" argument, "1" for the boy page and "2" for the girl page. The two buttons and page
 * swipes both go through translate, which slides a cursor image under the chosen button and marks
 * that button as selected. On back, the guess fragment reloads its labelled books, passing the
 * flag set by setRefresh. initImageView must run before initUI, because initUI calls translate,
 * which needs the cursor view and bmpW.
 */
package com.evrotia.bookv4.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.common.ImageUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.widget.FragmentLabelBoyOrGirl;

import java.util.ArrayList;
import java.util.List;

public class LabelSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private ReaderPagerAdpater pagerAdpater;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private Button labelBoyBtn, labelGirlBtn;
	private ImageView naviBottomIv;
	public ProgressBar progressBar;
	/**
	 * Page the cursor currently sits under; translate uses it as the animation's start before
	 * overwriting it.
	 */
	private int currIndex = 0;
	private int defaultIndex = 0;
	private ImageView backIv;
	/**
	 * Cursor width after scaling to half the screen; one page step moves the cursor by this many
	 * pixels.
	 */
	private int bmpW;
	/**
	 * Set through setRefresh and passed to requestLabelBook on back; stays false unless something
	 * calls it.
	 */
	private boolean refresh;
	private ReaderApplication readerApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readerApplication=(ReaderApplication) getApplication();
		setContentView(R.layout.activity_label_setting);
		initImageView();
		initUI();
	}

	private void initUI() {
		backIv = (ImageView) findViewById(R.id.iv_back_label_setting);
		progressBar=(ProgressBar) findViewById(R.id.pb_label_setting);
		viewPager = (ViewPager) findViewById(R.id.lable_viewPager);
		labelBoyBtn = (Button) findViewById(R.id.bt_label_boy);
		labelGirlBtn = (Button) findViewById(R.id.bt_label_girl);

		backIv.setOnClickListener(this);
		labelBoyBtn.setOnClickListener(this);
		labelGirlBtn.setOnClickListener(this);

		FragmentLabelBoyOrGirl botFgm = new FragmentLabelBoyOrGirl();
		FragmentLabelBoyOrGirl girlFgm = new FragmentLabelBoyOrGirl();
		
		Bundle mbundle = new Bundle();
		mbundle.putString("type", "1");
		botFgm.setArguments(mbundle);
		Bundle mbundle1 = new Bundle();
		mbundle1.putString("type", "2");
		girlFgm.setArguments(mbundle1);
		
		fragmentList.add(botFgm);
		fragmentList.add(girlFgm);
		pagerAdpater = new ReaderPagerAdpater(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdpater);

		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With two pages, a limit of 1 keeps both fragments alive while switching.
		viewPager.setOffscreenPageLimit(1);
		// Places the cursor at page 0 and selects the boy button without waiting for a page-change
		// event.
		this.translate(0);
		
	}
	
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.iv_back_label_setting:
			onBackPressed();
			break;
		case R.id.bt_label_boy:
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_label_girl:
			viewPager.setCurrentItem(1);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, so the reload request still goes out as this screen
		// closes.
		readerApplication.fragmentGuess.requestLabelBook(refresh,true);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int flag) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			translate(index);
		}

	}

	/**
	 * Slides the cursor from the old page to the new one. Offsets are page numbers times bmpW,
	 * relative to defaultIndex. On a 1080px screen, going from page 0 to page 1 moves it from 0 to
	 * 540. setFillAfter keeps it at the end position until the next move.
	 */
	private void translate(int index) {
		float from = bmpW*(currIndex - defaultIndex);
		float to = bmpW*(index - defaultIndex);

		Animation animation = new TranslateAnimation(from, to, 0, 0);

		currIndex = index;
		animation.setFillAfter(true);
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation);
		labelBoyBtn.setSelected(index == 0 ? true : false);
		labelGirlBtn.setSelected(index == 1 ? true : false);

	}

	private void initImageView() {

		naviBottomIv = (ImageView) findViewById(R.id.recharge_consumer_cursor);
		/* 获取分辨率大小 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.index_navi_bottom);
		// Scaled to half the screen width, one cursor per page, keeping the original height.
		bm = ImageUtils.zoomBitmap(bm, screenW / 2,
				bm.getHeight());
		bmpW = bm.getWidth();
		Matrix matrix = new Matrix();
		// With defaultIndex 0 this offset is 0, so the cursor starts under the first button.
		matrix.postTranslate(defaultIndex * (screenW / 2), 0);

		naviBottomIv.setImageMatrix(matrix);
		naviBottomIv.setImageBitmap(bm);
	}

}
