/*
 * Shows two swipeable pages in a ViewPager, a book menu fragment and a label fragment, which both
 * receive the launching Intent's extras as arguments. An underline image slides under the selected
 * button. Swipes and button taps both lead to MyOnPageChangeListener, which calls translate to
 * animate the underline and set each button's selected state. FragmentBookMenu calls back through
 * onRefreshProgress to hide the progress bar.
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
import com.evrotia.bookv4.widget.FragmentBookLabel;
import com.evrotia.bookv4.widget.FragmentBookMenu;

import java.util.ArrayList;
import java.util.List;

public class BookMenuActivity extends BaseFragmentActivity implements View.OnClickListener ,FragmentBookMenu.OnRefreshProgressListener {
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private ReaderPagerAdpater pagerAdpater;
	private ImageView naviBottomIv, backIv;

	private ViewPager viewPager;
	private Button bt_menu, bt_label;

	/**
	 * Index of the page the underline sits under; only translate updates it.
	 */
	private int currIndex = 0; // 当前页卡编号
	private int bmpW;// 横线图片宽度
	private int defaultIndex = 0;
	private FragmentBookMenu bookMenu;
	private FragmentBookLabel bookLabel;
	private ProgressBar pb_book_menu;
	public static final int ONCLICK_MENU_RESULT_CODE = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_menu_label);
		backIv = (ImageView) findViewById(R.id.iv_back_book_menu);

		backIv.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.menu_viewPager);
		bt_menu = (Button) findViewById(R.id.bt_menu);
		bt_label = (Button) findViewById(R.id.bt_label);
		bt_menu.setOnClickListener(this);
		bt_label.setOnClickListener(this);

		pb_book_menu = (ProgressBar) findViewById(R.id.pb_book_menu);

		bookMenu = new FragmentBookMenu();
        bookMenu.setArguments(getIntent().getExtras());
		fragmentList.add(bookMenu);
		bookLabel = new FragmentBookLabel();
		bookLabel.setArguments(getIntent().getExtras());
		fragmentList.add(bookLabel);

		pagerAdpater = new ReaderPagerAdpater(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdpater);
		// The listener is attached only after this call, so translate(0) below sets the initial
		// state by hand.
		viewPager.setCurrentItem(currIndex);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 2 keeps both fragments alive while switching pages.
		viewPager.setOffscreenPageLimit(2);
		// Must run before translate(0), which reads naviBottomIv and bmpW.
		initImageView();

		// currIndex is already 0, so the animation does not move; the call only marks bt_menu as
		// selected.
		translate(0);
	}

	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		naviBottomIv = (ImageView) findViewById(R.id.iv_book_menu_navi);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
		// Scaled to half the screen width, one tab each; for example 540 px on a 1080 px screen.
		bm = ImageUtils.zoomBitmap(bm, screenW / 2, bm.getHeight());
		bmpW = bm.getWidth();
		Matrix matrix = new Matrix();
		// defaultIndex is 0, so the underline starts with no shift, under the first tab.
		matrix.postTranslate(defaultIndex * (screenW / 2), 0);// 移动到初始位置
		naviBottomIv.setImageMatrix(matrix);
		naviBottomIv.setImageBitmap(bm);
	}

	/**
	 * 标题的动画
	 * 
	 * @param tab
	 */
	private void translate(int tab) {
		// Example on a 1080 px screen: going from page 0 to page 1 gives fromX 0 and toX 540.
		float fromX = bmpW * (currIndex - defaultIndex);
		float toX = bmpW * (tab - defaultIndex);
		bt_menu.setSelected(tab == 0);
		bt_label.setSelected(tab == 1);
		
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		// Updated after fromX is computed, because fromX needs the previous index.
		currIndex = tab;
		// Keeps the underline at its end position after the 300 ms animation finishes.
		animation.setFillAfter(true);
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation);

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			translate(position);
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back_book_menu:
			this.onBackPressed();
			break;

		case R.id.bt_menu:
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_label:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefreshProgress() {
		pb_book_menu.setVisibility(View.GONE);
	}
}
