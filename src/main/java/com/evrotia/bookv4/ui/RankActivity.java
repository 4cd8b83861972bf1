/*
 * Shows book rankings as four swipeable pages, with four tab buttons above them and a cursor image
 * that slides under the selected tab. initUI reads the rank type from the launching intent, sets
 * the title, and gives each of the four FragmentRank pages its own "rank_type" and "rank_sort"
 * arguments. Tab clicks and swipes both end in translate, which moves the cursor and marks one
 * button as selected. The shared currIndex lets each animation start from where the previous one
 * ended, and initImageView must run before the first translate because it sets the cursor width.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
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
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.common.ImageUtils;
import com.evrotia.bookv4.widget.FragmentRank;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private ReaderPagerAdpater pagerAdpater;

	/**
	 * Position in this list is the page index that onClick and translate rely on: 0 to 3.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	
	/**
	 * TYPE_ values travel as the "rank_type" extra and fragment argument, RANK_SORT_ values as
	 * "rank_sort".
	 */
	public static final int TYPE_RANK_ALL = 0;
	public static final int TYPE_RANK_MALE = 1; //男频榜
	public static final int TYPE_RANK_FEMALE = 2; //女频榜
	public static final int TYPE_RANK_SELL = 3; //书城畅销榜
	public static final int RANK_SORT_UPDATE = 0;
	public static final int RANK_SORT_WORD = 1;
	public static final int RANK_SORT_COLLECTION = 2;
	public static final int RANK_SORT_CLICK = 3;
	public static final int RANK_SORT_BOOM= 4;
	public static final int RANK_SORT_PLAY= 5;
	public static final int RANK_SORT_COLLECT= 6; //收藏
	/**
	 * Read once from the intent and falls back to TYPE_RANK_ALL when the extra is absent.
	 */
	private int rankType;
	
	//data
	private int currIndex = 0;// 导航图片当前位置
	/**
	 * Stays 0, so every cursor offset reduces to bmpW times the tab index.
	 */
	private int defaultIndex = 0;// 默认导航位置 

	/**
	 * After scaling this is a quarter of the screen width, the distance the cursor moves per tab.
	 */
	private int bmpW;// 动画图片宽度
	
	//view
	private TextView titleTv;
	private ImageView naviBottomIv;
	private ImageView backIv;
	private Button udapteTimeBt;
	private Button wordCountBt;
	private Button collectionCountBt;
	private Button clickMostBt;
	public ProgressBar loadingPb;
	
	/**
	 * Replaced by a new Bundle before each setArguments, so no two fragments share one arguments
	 * object.
	 */
	private Bundle bundle=new Bundle();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		initUI();
	}
	private void initUI(){
		titleTv = (TextView) findViewById(R.id.tv_rank_title);
		rankType = getIntent().getIntExtra("rank_type", TYPE_RANK_ALL);
		// Any other rank value leaves the title from the layout.
		switch (rankType) {
		case TYPE_RANK_ALL:
			titleTv.setText(R.string.rank_all);
			break;
		case TYPE_RANK_FEMALE:
			titleTv.setText(R.string.rank_female);
			break;
		case TYPE_RANK_MALE:
			titleTv.setText(R.string.rank_male);
			break;
		case TYPE_RANK_SELL:
			titleTv.setText(R.string.rank_sellwell);
			break;
		}
		
		// Sets bmpW and the cursor bitmap; the cursor view is looked up again on the next line.
		initImageView();
		naviBottomIv = (ImageView) findViewById(R.id.rank_cursor);
		viewPager = (ViewPager) findViewById(R.id.rank_viewPager);
		backIv = (ImageView) findViewById(R.id.iv_back_rank);
		loadingPb = (ProgressBar) findViewById(R.id.pb_rank);
		udapteTimeBt = (Button) findViewById(R.id.bt_rank_update_time);
		wordCountBt = (Button) findViewById(R.id.bt_rank_word_count);
		collectionCountBt = (Button) findViewById(R.id.bt_rank_collection_count);
		clickMostBt = (Button) findViewById(R.id.bt_rank_click_most);

		backIv.setOnClickListener(this);
		udapteTimeBt.setOnClickListener(this);
		wordCountBt.setOnClickListener(this);
		collectionCountBt.setOnClickListener(this);
		clickMostBt.setOnClickListener(this);
		
		FragmentRank updateTimeFgm = new FragmentRank();
		FragmentRank wordCountFgm  =  new FragmentRank();
		FragmentRank collectionCountFgm = new FragmentRank();
		FragmentRank clickMoreFgm   = new FragmentRank();
		// Pages for a specific rank type, in order, sort by update time, click count, word count
		// and collection count.
		if (rankType!=TYPE_RANK_ALL) {
			bundle=new Bundle();
			bundle.putInt("rank_type", rankType);
			bundle.putInt("rank_sort", RANK_SORT_CLICK);
			clickMoreFgm.setArguments(bundle);
			bundle=new Bundle();
			bundle.putInt("rank_type", rankType);
			bundle.putInt("rank_sort", RANK_SORT_WORD);
			wordCountFgm.setArguments(bundle);
			bundle=new Bundle();
			bundle.putInt("rank_type", rankType);
			bundle.putInt("rank_sort", RANK_SORT_COLLECTION);
			collectionCountFgm.setArguments(bundle);
			bundle=new Bundle();
			bundle.putInt("rank_type", rankType);
			bundle.putInt("rank_sort", RANK_SORT_UPDATE);
			updateTimeFgm.setArguments(bundle);
			fragmentList.add(updateTimeFgm);

			fragmentList.add(clickMoreFgm);

			fragmentList.add(wordCountFgm);
			fragmentList.add(collectionCountFgm);
		}else {
			// For the overall ranking the buttons get new labels, and the pages sort by
			// RANK_SORT_COLLECT, BOOM, CLICK and PLAY, in that order.
			udapteTimeBt.setText(getResources().getString(R.string.book_reanking_collect));
			wordCountBt.setText(getResources().getString(R.string.book_reanking_click));
			collectionCountBt.setText(getResources().getString(R.string.book_reanking_praise));
			clickMostBt.setText(getResources().getString(R.string.book_reanking_hot));
			
			bundle=new Bundle();
			bundle.putInt("rank_type", rankType);
			bundle.putInt("rank_sort", RANK_SORT_COLLECT);
			updateTimeFgm.setArguments(bundle);
			bundle=new Bundle();
			bundle.putInt("rank_type", rankType);
			bundle.putInt("rank_sort", RANK_SORT_BOOM);
			clickMoreFgm.setArguments(bundle);
			bundle=new Bundle();
			bundle.putInt("rank_type", rankType);
			bundle.putInt("rank_sort", RANK_SORT_CLICK);
			wordCountFgm.setArguments(bundle);
			bundle=new Bundle();
			bundle.putInt("rank_type", rankType);
			bundle.putInt("rank_sort", RANK_SORT_PLAY);
			collectionCountFgm.setArguments(bundle);
			fragmentList.add(updateTimeFgm);

			fragmentList.add(clickMoreFgm);

			fragmentList.add(wordCountFgm);
			fragmentList.add(collectionCountFgm);
		}
		pagerAdpater = new ReaderPagerAdpater(getSupportFragmentManager(),
				fragmentList);
		viewPager.setAdapter(pagerAdpater);
		viewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the call below sets the first tab's
		// cursor and selection by hand.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 3 keeps all four pages alive, so switching tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(3);
		translate(0);
	}
	private void translate(int tab){
		// The animation is measured from the view's own fixed position, so it starts at the
		// previous tab's offset. Example: with bmpW 270, moving from tab 1 to tab 3 animates from
		// 270 to 810.
		float offsetX = bmpW * (currIndex - defaultIndex);
		float toX = bmpW * (tab - defaultIndex);
		Animation animation = new TranslateAnimation(offsetX, toX, 0f, 0f);
		// Updated after both offsets are computed, so the next call starts where this one ends.
		currIndex = tab;
		// Without fill-after, the cursor would jump back to tab 0 when the animation ends.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation); 
		
		// Exactly one of the four buttons is selected, matching the page order in fragmentList.
		udapteTimeBt.setSelected(tab == 0);
		clickMostBt.setSelected(tab == 1);
		wordCountBt.setSelected(tab == 2);
		collectionCountBt.setSelected(tab == 3);
	}
	/**
	 * Only onPageSelected does work; it fires for swipes and for setCurrentItem calls from
	 * onClick.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int tab) {
			translate(tab);
		}
	}
	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		naviBottomIv = (ImageView) findViewById(R.id.rank_cursor);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.index_navi_bottom);
		// Scales the cursor to a quarter of the screen width and keeps its height, e.g. 1080 / 4 =
		// 270 px.
		bm = ImageUtils.zoomBitmap(bm, (screenW / 4), bm.getHeight());
		bmpW = bm.getWidth();// 获取图片宽度

		Matrix matrix = new Matrix();
		// With defaultIndex 0 this is a zero shift, so the cursor starts under the first tab.
		matrix.postTranslate(defaultIndex * (screenW / 4), 0);
		naviBottomIv.setImageMatrix(matrix);// 设置动画初始位置
		naviBottomIv.setImageBitmap(bm);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_rank:
			// The on-screen back icon goes through the same exit path as the system back key.
			onBackPressed();
			break;
		case R.id.bt_rank_update_time:
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_rank_click_most:
			viewPager.setCurrentItem(1);
			break;
		case R.id.bt_rank_word_count:
			viewPager.setCurrentItem(2);
			break;
		case R.id.bt_rank_collection_count:
			viewPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After super.onBackPressed, finish is called and the custom exit animation is applied.
		finish();
		overridePendingTransition(R.anim.alpha_in,R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this exact request and result code pair opens IndexActivity with "index" 0 and
		// closes this screen; any other result is ignored.
		if (requestCode==32021&&resultCode==20232){
			Intent intentIndex = new Intent();
			intentIndex.setClass(RankActivity.this, IndexActivity.class);
			intentIndex.putExtra("index", 0);
			startActivity(intentIndex);
			finish();
		}
	}
}
