/*
 * Builds the home screen: a paging view of three fragments (bookshelf, boutique, guess), a row of
 * tab buttons, and a cursor image under the tabs that slides to the selected tab. Tab clicks only
 * change the pager's item; the page-change listener then moves the cursor through translate and
 * records page end and start with StatService, so swipes and taps run the same code. setCurrentTab
 * runs once at startup before that listener is attached, which is why the first page start is
 * logged directly in initView. The owner supplies the starting tab and must set an OnOpenListener
 * before the menu view is clicked.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.common.ImageUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookSearchActivity;
import com.evrotia.bookv4.ui.IndexActivity;

import java.util.ArrayList;
import java.util.List;

public class IndexView implements View.OnClickListener {
	private ImageView has_book_update;
	private ImageView iv_new_tip;
	private List<Fragment> fragmentList=new ArrayList<Fragment>();
	private ReaderPagerAdpater pagerAdpater;
	public ScrollerViewPager viewPager;
	private View indexView;
	private Button bookselfBt, shuchongBt,guessBt,topicBt;
    private RelativeLayout menu_click;
	private ImageView searchBt,naviBottomIv;
	/**
	 * currIndex is the tab the cursor currently sits under; bmpW is the cursor width, one third of
	 * the screen.
	 */
	private int currIndex = 1,bmpW;
	/**
	 * The cursor's image matrix is offset to this tab once, so every later animation moves
	 * relative to it.
	 */
	private int defaultIndex=1;//默认选中索引
	
	private FragmentBookself bookself;
	private FragmentGuess guess;
	private FragmentBoutique boutique;
	private FragmentTopicsRing topicsRing;
	
	private IndexActivity activity;
	
	private FlipperLayout.OnOpenListener mOnOpenListener;
	
	
	public IndexView( Context context,IndexActivity activity,ReaderApplication app, int currIndex){
		this.defaultIndex=currIndex;
		this.currIndex = currIndex;
		this.activity = activity;
		indexView = LayoutInflater.from(context).inflate(R.layout.view_index, null);
		initView();
	}
	private void initView(){
		// Runs first because it sets bmpW and naviBottomIv, which setCurrentTab needs through
		// translate.
		initImageView();
		viewPager=(ScrollerViewPager)indexView.findViewById(R.id.index_viewPager);
		menu_click = (RelativeLayout) indexView.findViewById(R.id.menu_click);
		searchBt = (ImageView) indexView.findViewById(R.id.iv_index_search);
		bookselfBt = (Button) indexView.findViewById(R.id.bt_index_bookself);
		shuchongBt = (Button) indexView.findViewById(R.id.bt_index_shuchong);
		guessBt = (Button) indexView.findViewById(R.id.bt_index_guess);
		topicBt = (Button) indexView.findViewById(R.id.bt_index_topic);
		iv_new_tip = (ImageView) indexView.findViewById(R.id.iv_new_tip);
		has_book_update=(ImageView) indexView.findViewById(R.id.has_book_update);

		menu_click.setOnClickListener(this);
		searchBt.setOnClickListener(this);
		bookselfBt.setOnClickListener(this);
		shuchongBt.setOnClickListener(this);
		guessBt.setOnClickListener(this);
		topicBt.setOnClickListener(this);
		guess = new FragmentGuess();
		bookself = new FragmentBookself();
		// The bookshelf fragment can ask for a switch to the boutique tab through this listener.
		bookself.setOnCollectNoListener(new TurnBoutiQueListener());
		boutique = new FragmentBoutique();
		topicsRing =  new FragmentTopicsRing();
		fragmentList.add(bookself);
		fragmentList.add(boutique);
		fragmentList.add(guess);
		// Each fragment's pager index follows this list order: 0 bookshelf, 1 boutique, 2 guess.
		pagerAdpater = new ReaderPagerAdpater(activity.getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdpater);
		// Called before the page-change listener is attached, so this first selection never
		// reaches onPageSelected and the page start is recorded by hand at the end of initView.
		setCurrentTab(currIndex);//设置默认显示哪一页
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 3 is more than the neighbours any of the three pages has, so all fragments
		// stay alive once created.
		viewPager.setOffscreenPageLimit(3);
		StatService.onPageStart(activity, getFragmentName(currIndex));
	}
	

	public View getView(){
		return indexView;
	}
	
	public ScrollerViewPager getViewPager(){
		return viewPager;
	}
	public void setiv_new_tip(boolean b) {
		if (b) {
			iv_new_tip.setVisibility(View.VISIBLE);
		} else {
			iv_new_tip.setVisibility(View.GONE);
		}
	}
	public ImageView getHas_book_update(){
		return has_book_update;
	}
	public View getBookselfBtView(){
		return bookselfBt;
	}
	public FragmentBookself getFragmentBookself(){
		return bookself;
	}
	public FragmentBoutique getFragmentBoutique(){
		return boutique;
	}
	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener){
		mOnOpenListener = onOpenListener; 
	}

	public void notifyFragment(){
		pagerAdpater.notifyDataSetChanged();
	}
	/**
	 * Maps a tab index to its statistics label; any index outside 0 to 3 gives an empty string.
	 */
	private String getFragmentName(int index) {
		String labelId = "";
		switch (index) {
			case 0:
				labelId = "page_bookShelf";
				break;
			case 1:
				labelId = "page_boutique";
				break;
			case 2:
				labelId = "page_guess";
				break;
			case 3:
				labelId = "page_topic";
				break;
		}
		return labelId;
	}
	
	
	/**
	 * 初始化动画
	 */
	private void initImageView(){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		naviBottomIv = (ImageView)indexView.findViewById(R.id.cursor);
		Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.index_navi_bottom);	
		// The cursor is scaled to a third of the screen width with its height unchanged; on a
		// 1080-pixel screen it becomes 360 pixels wide.
		bm = ImageUtils.zoomBitmap(bm, (screenW / 3), bm.getHeight());// 根据分辨率设置长宽
		bmpW = bm.getWidth();
		Matrix matrix = new Matrix();
		// The matrix offset puts the cursor under defaultIndex, for example 360 pixels for tab 1
		// on that screen.
		matrix.postTranslate(defaultIndex * (screenW / 3), 0);
		naviBottomIv.setImageMatrix(matrix);// 设置动画初始位置
		naviBottomIv.setImageBitmap(bm);
	}
	/**
	 * 头标滑动动画效果
	 */
	private void translate(int tab) {
		// Positions are measured from the default tab because the matrix already holds that
		// offset: with default 1 and bmpW 360, moving from tab 1 to tab 0 animates from 0 to -360.
		float fromX = bmpW * (currIndex-defaultIndex);// 开始位置
		float toX = bmpW *(tab-defaultIndex);// 结束位置
		bookselfBt.setSelected(tab==0);
		shuchongBt.setSelected(tab==1);
		guessBt.setSelected(tab==2);
		topicBt.setSelected(tab==3);
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		// currIndex changes only after fromX has been taken from the old value.
		currIndex = tab;
		// fillAfter keeps the cursor at toX after the 300 ms animation instead of snapping back.
		animation.setFillAfter(true);
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation);// 开始动画
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_click:
				// setOnOpenListener must have been called first, as the listener is used without a
				// check.
				mOnOpenListener.open();
				break;
			case R.id.iv_index_search:
				activity.startActivity(new Intent(activity,BookSearchActivity.class));
				activity.overridePendingTransition(R.anim.push_left_in,R. anim.alpha_out);
				break;
			case R.id.bt_index_bookself:
				// Only the pager item changes here; the cursor and statistics follow through
				// onPageSelected.
				viewPager.setCurrentItem(0);
				break;
			case R.id.bt_index_shuchong:
				viewPager.setCurrentItem(1);
				break;
			case R.id.bt_index_guess:
				viewPager.setCurrentItem(2);
				break;
			default:
				break;
		}
	}
	public void setCurrentTab(int i){
		translate(i);
		viewPager.setCurrentItem(i);
	}
	public int getCurrentTab() {
		return currIndex;
	}

	
	
	public interface FindBoutiqueListen{
		void onTurn();
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The end event must use currIndex before translate overwrites it with the new
			// position.
			StatService.onPageEnd(activity, getFragmentName(currIndex));
			StatService.onPageStart(activity, getFragmentName(position));
			
			translate(position);
		}

	}
	private class TurnBoutiQueListener implements FindBoutiqueListen {
		@Override
		public void onTurn() {
			// Reuses the tab click path with the boutique button, which moves the pager to page 1.
			onClick(shuchongBt);
		}
	}
}
