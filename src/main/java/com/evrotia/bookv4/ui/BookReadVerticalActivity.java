/*
 * Shows a book's chapters as a vertically scrolling ListView in a full-screen reader, loading text
 * chapter by chapter on worker threads. Startup reads the intent extras, requests book info and
 * starts a catalog load; the handler's 10002 case then builds the page factory, and initFactory
 * asks initMenu to load the first chapter. initMenu runs on a new thread and posts a BookMenuEnum
 * result to myHandler, whose message code selects the action: open settings, first load, prepend,
 * append, end of book, reset, reload, hide settings or show loading. The scroll listener and
 * volume keys call prePage and nextPage near the list ends, guarded by preFlag and nextFlag, and
 * save reading history whenever scrolling stops. The shared contents list backs the adapter; a
 * header row puts list position p on contents index p - 1.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BookReadVerticalAdapter;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.ReadVerticalListData;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppManager;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.enums.BookMenuEnum;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookv4.logic.BookLabelUtil;
import com.evrotia.bookv4.logic.BookMenuNewUtil;
import com.evrotia.bookv4.logic.BookMenuNextLoad;
import com.evrotia.bookv4.logic.BookMenuUtil;
import com.evrotia.bookv4.logic.ReadRecordUtil;
import com.evrotia.bookv4.widget.BookPageFactoryVertical;
import com.evrotia.bookv4.widget.ErrMsgView;
import com.evrotia.bookv4.widget.LoadingContentView;
import com.evrotia.bookv4.widget.ReadVerticalBgView;
import com.evrotia.bookv4.widget.ReadVerticalBottomView;
import com.evrotia.bookv4.widget.ReadVerticalTitleView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 *ListView阅读(竖向翻)
 * 
 */
public class BookReadVerticalActivity extends BaseActivity implements
		OnGestureListener, OnClickListener, OnTouchListener {
	/**
	 * Passed to initLoadFile as a request code; onActivityResult answers this code by rerunning
	 * the refresh path.
	 */
	public static final int REQUEST_LOGIN = 1004;
	/**
	 * Request code for ReadLastActivity, which myHandler case 5 starts once the last chapter has
	 * been read.
	 */
	public static final int REQUEST_READLAST = 1005;
	private final String TAG = "BookListViewReadActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Created here but registered only in onResume and unregistered in onPause, so battery
		// updates arrive only while the screen is in front.
		receiver = new BatteryReceiver();
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_book_read_listview);
		AppManager.getAppManager().addActivity(this);
		// Cancels every task held by the application's async task manager before this screen
		// starts its own requests.
		ReaderApplication.getInstance().getAsyncTaskManager().cancelAll();
		// initUI must run first: it sets mainView, from, readStyle, width and bookInfo, which the
		// settings UI below is built with.
		initUI();
		bookReadSettingUi = new BookReadSettingUi(this, mainView, from,
				readStyle, width, handler, bookInfo);
		// Needs bookReadSettingUi to exist already, because a delivered catalog leads to
		// initFactory, which reads its fontsize.
		load_def_Book_menu();// 初始化菜单
		// Both the list's onTouch and the activity's onTouchEvent pass their events to this
		// detector.
		mGestureDetector = new GestureDetector(this, this);
	}

	private void requestData(BookInfo bookInfo) {
		// The result is posted to handler; its 1001 case replaces bookInfo only when the message
		// carries a non-null object.
		new BookInfoUtil(this, bookInfo.BookId, handler).execute();
	}

	/** 设置背景色 **/
	public void setBackgroudColor(int what) {
		// In night mode a fixed dark colour overrides the chosen style; otherwise what indexes
		// readColorBg, so it must be a valid index into that array.
		boolean voice = AppConfig.getAppConfig(this).getBooleanPref(
				"nightstyle", false);
		if (voice == false) {
			mainView.setBackgroundColor(ReaderApplication.readColorBg[what]);
		} else {// 夜间模式
			mainView.setBackgroundColor(Color.rgb(12, 13, 17));
		}
	}

	private void initUI() {
		// The style is stored as a string and defaults to "0"; a non-numeric value would make
		// parseInt throw.
		readStyle = Integer.parseInt(AppConfig.getAppConfig(this).getPref(
				"readstyle", "0"));
		mainView = findViewById(R.id.read);
		setBackgroudColor(readStyle);
		// Screen size in pixels, used for the page factory's size and for the tap zones in
		// onSingleTapUp.
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;
		appContext = AppContext.getInstance();
		loadingContentView = (LoadingContentView) findViewById(R.id.progressbarView1);
		LayoutParams loadLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		loadingContentView.setLayoutParams(loadLayoutParams);

		errmsgView = (ErrMsgView) findViewById(R.id.errmsg);
		errmsgView.refreshBt.setOnClickListener(this);
		errmsgView.netSetBt.setOnClickListener(this);
		re_read_bg = (ReadVerticalBgView) findViewById(R.id.re_read_bg);
		drawTitleView = (ReadVerticalTitleView) findViewById(R.id.tv_read_title);
		drawBottomView = (ReadVerticalBottomView) findViewById(R.id.tv_read_bottom);
		msg_listView = (ListView) findViewById(R.id.msg_listView);
		msg_listView.setOnTouchListener(this);
		// The same inflated view becomes both header and footer. The header takes list position 0,
		// so list position p shows contents index p - 1, and setSelection(1) shows the first
		// content item.
		View view = LayoutInflater.from(this).inflate(R.layout.list_head, null);
		msg_listView.addHeaderView(view);
		msg_listView.addFooterView(view);
		msg_listView.setOnScrollListener(onScrollListener);
		// The launching intent must carry extras; menuid defaults to 1, continueread and buf_begin
		// to 0.
		Bundle bundle = this.getIntent().getExtras();
		bookInfo = (BookInfo) bundle.getSerializable("bookInfo");
		menuid = bundle.getInt("menuid", 1);
		continueread = bundle.getInt("continueread", 0);
		buf_begin = bundle.getInt("buf_begin", 0);
		from = bundle.getString("from");
		// Book info is requested here, alongside the catalog load that onCreate starts next.
		requestData(bookInfo);
	}

	/***
	 * 加载默认菜单
	 */
	private void load_def_Book_menu() {
		// The loading overlay is styled and shown only when it is hidden, with the same night or
		// day colours that myHandler case 9 uses.
		if (loadingContentView.getVisibility() == View.GONE) {
			if (AppConfig.getAppConfig(BookReadVerticalActivity.this)
					.getBooleanPref("nightstyle", false)) {
				loadingContentView
						.setBackgroundColor(Color.rgb(12, 13, 17));
				loadingContentView.tvprogress.setTextColor(getResources()
						.getColor(R.color._404040));
			} else {
				loadingContentView
						.setBackgroundColor(ReaderApplication.readColorBg[readStyle]);
				loadingContentView.tvprogress.setTextColor(getResources()
						.getColor(R.color._bfbfbf));
			}
			loadingContentView.setVisibility(View.VISIBLE);
		}
		// The catalog loader's doInBackground is called directly on a plain thread, with handler
		// passed in so its results can reach the UI thread; the handler's 10002 case builds the
		// page factory from a delivered menu list.
		new Thread() {
			@Override
			public void run() {
				new BookMenuNewUtil(BookReadVerticalActivity.this,
						bookInfo.BookId, handler, false).doInBackground();
			};
		}.start();
	}

	// 请求目录后初加载书
	private void initFactory(boolean refresh) {
		// Every call builds a new factory from the screen size, the settings font size, the style
		// and the catalog; the adapter is given the new one when case 2 runs.
		pagefactory = new BookPageFactoryVertical(width, height,
				bookReadSettingUi.fontsize, readStyle, bookInfo.BookId, this,
				bookInfo, appContext.GetPlatformId(), menuInfoList);
		// The list is as tall as the factory's visible height and sits below the title bar, whose
		// height is the factory's margin height.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				pagefactory.getMVisibleHeight());
		params.addRule(RelativeLayout.BELOW, R.id.tv_read_title);
		msg_listView.setLayoutParams(params);
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, pagefactory.getMarginHeight());
		drawTitleView.setLayoutParams(paramsTitle);
		re_read_bg.doTouchEvent(pagefactory);
		// Stored preferences for font size, padding and night mode override the values the factory
		// was built with.
		initUserSetData();
		// showLoading posts its case 9 message before initMenu starts its thread, so the loading
		// overlay appears before case 2 fills the list.
		showLoading(refresh, menuid);
		initMenu(refresh, menuid, 2, true);
	}

	
	
	/***
	 * 加载菜单及章节
	 * 
	 * @param refresh
	 */
	private void initMenu(final boolean refresh, final int th_menuid,
			final int th_what, final boolean isLoadFile ) {
		// When isLoadFile is false nothing is loaded and SUCESS is posted at once, so this method
		// also serves to run a myHandler action by its code, as ResetSrceen and the tap handler
		// do.
		new Thread() {
			public void run() {
				BookMenuEnum result = BookMenuEnum.SUCESS;
				if (isLoadFile) {
					BookMenuNextLoad menuLoad = null;
				try {
						// Any exception from reading the cached value, from encoding or from the
						// file load leaves the result as Error, which myHandler turns into an
						// error message.
						String ggid = URLEncoder.encode(cacheUtils
								.getDiskCache("ggid"),"UTF-8");
						menuLoad = new BookMenuNextLoad(BookReadVerticalActivity.this);
						result = menuLoad.initLoadFile(BookReadVerticalActivity.this, bookInfo, refresh, th_menuid, ggid, REQUEST_LOGIN);
					} catch (Exception e) {
						try {
							result = BookMenuEnum.Error;
							e.printStackTrace();
						} catch (Exception e1) {
							result = BookMenuEnum.Error;
							e1.printStackTrace();
						}
					}
				}

				// what selects the action in myHandler, and obj carries the load result.
				Message msg = new Message();
				msg.what = th_what;
				msg.obj = result;
				myHandler.sendMessage(msg);
			};
		}.start();
	}

	// 提前预加载下一章数据
	public void loadNext(int th_menuid) {
		// Preloads the chapter after th_menuid, passing whether the network is connected.
		BookMenuNextLoad menuLoad = null;
			menuLoad = new BookMenuNextLoad(this);
			menuLoad.load(bookInfo.BookId, (th_menuid + 1),
					appContext.isNetworkConnected());
	}

	// 不需要请求网目录 ，过渡动画
	private void showLoading(boolean refresh, int th_menuid) {
		// When the check returns false, a what=9 message with SUCESS is posted so myHandler shows
		// the loading overlay; when it returns true, nothing is posted.
		BookMenuUtil bml = new BookMenuUtil();
		boolean result = bml.getSDExistMenuCon(refresh, bookInfo.BookId,
				 th_menuid, appContext.getAndroidIMEI());
		if (result == false) {
			Message msg = new Message();
			msg.what = 9;
			msg.obj = BookMenuEnum.SUCESS;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Receives results from the helper tasks: book info, the catalog, catalog failure, setting
	 * changes from the settings UI, and bookmark requests and states.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				if (msg.obj != null) {
					bookInfo = (BookInfo) msg.obj;
				}
				break;

			case 10002:
				if (msg.obj != null) {
					menuInfoList = (List<BookMenu>) msg.obj;
					// The first successful catalog builds the factory and starts loading the first
					// chapter.
					initFactory(false);
				}

				break;
			case 10004:
				// The error text depends on connectivity; the last argument to showMsg is true
				// only when the network is connected.
				loadingContentView.setVisibility(View.GONE);
				if (AppContext.getInstance().isNetworkConnected() == false) {
					bookReadSettingUi.showMsg(errmsgView,
							getString(R.string.error_04_str), false);
				} else {
					bookReadSettingUi.showMsg(errmsgView,
							getString(R.string.error_03_str), true);
				}

				break;
			case 10016:
				// A new background style is kept in readStyle and given to the factory, then
				// ResetSrceen lays the chapter out again from the saved history position.
				int newStyle = (Integer) msg.obj;
				readStyle = newStyle;
				pagefactory.setReadstyle(newStyle);
				ResetSrceen();
				break;
			case 10017:
				if (pagefactory != null) {
					int size = (Integer) msg.obj;
					// The font size applied is the delivered value plus one; for example, 15
					// becomes 16.
					pagefactory.setM_fontSize(size + 1);
					ResetSrceen();
				}
				break;

			case 10018:
				int style = (Integer) msg.obj;
				// Style 1 restores the chosen day style; any other value uses style 4, the style
				// initUserSetData uses in night mode.
				if (style == 1) {
					pagefactory.setReadstyle(readStyle);
				} else {
					pagefactory.setReadstyle(4);
				}
				ResetSrceen();
				break;
			case 10019:
				if (pagefactory != null) {
					initFactory(true);

				}
				break;

			case 10020:
				// Builds the bookmark excerpt from the first three lines of the current item, or
				// from all of them when there are three or fewer; each line is trimmed and
				// ideographic spaces are removed.
				StringBuffer content = new StringBuffer();
				if (contents.get(currentIndex).getContent() != null
						&& contents.get(currentIndex).getContent().size() > 3) {
					for (String data : contents.get(currentIndex).getContent()
							.subList(0, 3)) {
						content.append((data.toString().trim().replace("　", "")));
					}
				} else {
					for (String data : contents.get(currentIndex).getContent()
							.subList(0, contents.get(currentIndex).getContent().size())) {
						content.append((data.toString().trim().replace("　", "")));
					}
				}
				// The item's begin offset is passed twice, and the request runs with code 12001.
				new BookLabelUtil(bookInfo.BookId, bookInfo.BookName,
						bookInfo.Webface, bookInfo.Author,
						contents.get(currentIndex).currnetMenuId, pagefactory.bookMenu.MenuName,
								contents.get(currentIndex).begin, contents.get(currentIndex).begin,
								pagefactory.percent, content.toString(), handler)
						.execute(12001);
				break;
			case 12002:
				if (msg.obj != null) {
					// Codes 1 and 2 show the selected icon and disable the button, and 1 also
					// shows a success toast; -1 restores the day or night icon and shows a failure
					// toast without changing the enabled state; -2 restores the icon and enables
					// the button again.
					int label = (Integer) msg.obj;
					if (label == 1) {
						bookReadSettingUi.readLabelIv.setImageResource(R.drawable.book_read_label_select);
						bookReadSettingUi.readLabelIv.setEnabled(false);
						Toast.makeText(BookReadVerticalActivity.this, getResources().getString(R.string.label_success),
								Toast.LENGTH_SHORT).show();
					} else if (label == -1) {
						bookReadSettingUi.readLabelIv.setImageResource(AppConfig.getAppConfig(BookReadVerticalActivity.this)
								.getBooleanPref("nightstyle", false) ? R.drawable.book_read_label_night
										: R.drawable.book_read_label_day);
						Toast.makeText(BookReadVerticalActivity.this,
								getResources().getString(R.string.label_failed), Toast.LENGTH_SHORT).show();
					} else if (label == -2) {
						bookReadSettingUi.readLabelIv.setImageResource(AppConfig.getAppConfig(BookReadVerticalActivity.this)
								.getBooleanPref("nightstyle", false) ? R.drawable.selector_bookread_label_night
										: R.drawable.book_read_label_day);
						bookReadSettingUi.readLabelIv.setEnabled(true);
					}else if(label==2){
						bookReadSettingUi.readLabelIv.setImageResource(R.drawable.book_read_label_select);
						bookReadSettingUi.readLabelIv.setEnabled(false);
					}
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/** 刷新 重置播放界面 **/
	protected void ResetSrceen() {
		// Passes isLoadFile false, so myHandler case 6 runs at once and reopens the chapter at the
		// saved history position.
		initMenu(false, menuid, 6, false);
	}

	/** 初始化用户设定的参数 **/
	public void initUserSetData() {
		// The saved font size defaults to the settings UI's current size; an empty value leaves
		// the factory's size unchanged.
		String strValue = AppConfig.getAppConfig(this).getPref(
				"rdfontsize", bookReadSettingUi.fontsize + "");
		if (!StringUtils.isEmpty(strValue)) {
			pagefactory.setM_fontSize(Integer.parseInt(strValue));
		}
		// Default line padding is 33, or 10 on screens at most 320 pixels wide; a 480-pixel screen
		// gets 33.
		int def = 33;
		if (width <= 320) {
			def = 10;
		}
		strValue = AppConfig.getAppConfig(this).getPref(
				"rdfontpadding", String.valueOf(def));
		if (!StringUtils.isEmpty(strValue)) {
			pagefactory.setM_fontpadding(Integer.parseInt(strValue));
		}
		boolean voice = AppConfig.getAppConfig(this).getBooleanPref(
				"nightstyle", false);
		// Night mode forces style 4 whatever readStyle holds.
		if (voice == false) {
			pagefactory.setReadstyle(readStyle);
		} else {
			pagefactory.setReadstyle(4);
		}
		re_read_bg.doTouchEvent(pagefactory);
	}

	private boolean getIsSettingVisible() {
		// Taps and keys check this first so they close an open settings panel instead of doing
		// their normal action.
		return bookReadSettingUi.settingMenuLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// With volume paging on (the default), volume down only closes the settings panel or popup
		// and consumes the key; the paging itself happens in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Log.i(TAG, "KEYCODE_VOLUME_DOWN");
			boolean voice1 = AppConfig.getAppConfig(this).getBooleanPref(
					"voiceflag", true);
			if (voice1) {
				if (getIsSettingVisible()) {
					bookReadSettingUi.hiddenSetting();
					return true;
				}
				if (bookReadSettingUi.popupWindow.isShowing()) {
					bookReadSettingUi.popupWindow.dismiss();
				}
				return true;
			}
		}
		// With volume paging on, volume up either closes settings or sets voiceKey, which sends
		// the next idle scroll to prePage and changes how case 3 positions the list.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& AppConfig.getAppConfig(this).getBooleanPref("voiceflag", true)) {
			if (getIsSettingVisible()) {
				bookReadSettingUi.hiddenSetting();
			}  else {
				voiceKey = true;
			}
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				if (getIsSettingVisible()) {
					bookReadSettingUi.hiddenSetting();
				} else {
					// Opens settings through myHandler case 1.
					initMenu(false, pagefactory.currnetMenuId, 1, false);
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				if (getIsSettingVisible()) {
					bookReadSettingUi.hiddenSetting();
					return true;
				} else {
					finish();
					// Detaching the scroll listener stops prePage and nextPage from firing while
					// the activity closes.
					msg_listView.setOnScrollListener(null);
					overridePendingTransition(R.anim.alpha_in,
							R.anim.push_right_out);
				}
				break;
			}
			// Other keys go to the default handling; the volume-up branch returns true.
			return super.onKeyDown(keyCode, msg);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	private GestureDetector mGestureDetector;// 手势监听
	/**
	 * Set by volume up; reset when case 3 finishes prepending.
	 */
	private boolean voiceKey = false;// VioceDown
	/**
	 * Guards against starting a second next-chapter load; cleared just before nextPage and set
	 * again when case 4 or 7 finishes or when nextPage decides not to load.
	 */
	private boolean nextFlag = true;
	/**
	 * Same guard for prePage; set again when case 3 finishes.
	 */
	private boolean preFlag = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		// onTouch returns the detector's result, so returning false here and from onFling leaves
		// scrolling to the ListView.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Keeps only the latest vertical delta; it is positive when the finger moves up, which the
		// scroll listener reads as moving toward the end of the list.
		this.distanceY = (int) distanceY;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps are ignored while the error view is shown or when the tap only dismissed the
		// first-use prompt.
		if (pagefactory != null) {
			int x1, x2, y1, y2;
			PointF mTouch = new PointF();
			mTouch.x = e.getX();
			mTouch.y = e.getY();
			if (getIsError() || init_hiddle_prompt()) {
				return false;
			}
			// All four extents are width / 3, so the settings box is width / 3 wide and tall,
			// centred on the screen. On a 720x1280 screen x must be 240 to 480 and y 520 to 760.
			x1 = width / 3;
			y1 = width / 3;
			x2 = width / 3;
			y2 = width / 3;
			if (getIsSettingVisible()) {
				// While settings are open, a tap anywhere syncs menuid with the current chapter
				// and hides the panel through case 8.
				menuid = pagefactory.currnetMenuId;
				initMenu(false, pagefactory.currnetMenuId, 8, false);
			} else {
				// 点击屏幕中间区域时弹出设置菜单
				if (mTouch.x <= (width / 2 + x1 / 2)
						&& mTouch.x >= (width / 2 - x2 / 2)
						&& mTouch.y <= (height / 2 + y1 / 2)
						&& mTouch.y >= (height / 2 - y2 / 2)) {
					initMenu(false, pagefactory.currnetMenuId, 1, false);
				}
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Pending tasks are cancelled before the activity closes with its exit animation.
		ReaderApplication.getInstance().getAsyncTaskManager().cancelAll();
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	/** prePage **/
	private void prePage() {
		// When the factory needs an earlier chapter, chapter perMenuId - 1 is loaded from file
		// with the loading overlay before case 3 prepends; otherwise case 3 runs at once.
		boolean result = pagefactory.isLoadingPreMenu();
		if (result == true) {
			menuid = pagefactory.perMenuId - 1;
			showLoading(false, menuid);
			initMenu(false, menuid, 3, true);

		} else {
			menuid = pagefactory.perMenuId;
			initMenu(false, menuid, 3, false);
		}
	}

	/** nextPage **/
	private void nextPage() {
		// Result 1 loads chapter nextMenuId + 1 from file before appending. Results 2 and 3 act
		// only once the footer is visible: 2 ends the book through case 5, and 3 loads the next
		// chapter. Any other result appends through case 4 without loading a file.
		int resultNextMenu = pagefactory.isLoadingNextMenu();
		if (resultNextMenu == 1) {// 即将进入下一章
			menuid = pagefactory.nextMenuId + 1;
			showLoading(false, menuid);
			initMenu(false, menuid, 4, true);
		} else if (resultNextMenu == 2) {
			// Items fill list positions 1 to count, so the footer sits at count + 1; with 10 items
			// the footer is position 11.
			if (msg_listView.getLastVisiblePosition() >= adapter.getCount() + 1) {
				menuid = pagefactory.currnetMenuId - 1;
				initMenu(false, menuid, 5, false);// 回调阅读结束
			} else {
				nextFlag = true;
			}
		} else if (resultNextMenu == 3) {
			if (msg_listView.getLastVisiblePosition() >= adapter.getCount() + 1) {
				menuid = pagefactory.nextMenuId+1;
				showLoading(false, menuid);
				initMenu(false, menuid, 4, true);
			} else {
				nextFlag = true;
			}

		} else {
			menuid = pagefactory.nextMenuId;
			initMenu(false, menuid, 4, false);
		}
	}

	/**
	 * Chapter id that the next load or reset starts from.
	 */
	private int menuid = 0;
	/**
	 * 0 starts at the chapter's start, 1 at the saved history offset, and 2 at buf_begin.
	 */
	private int continueread = 0;// 1=跳转到浏览记录
	private int buf_begin = 0;
	private ErrMsgView errmsgView;
	private ListView msg_listView;
	private BookPageFactoryVertical pagefactory;
	/** UI部分属性 **/
	private BookReadSettingUi bookReadSettingUi;
	private BookReadVerticalAdapter adapter;
	private LoadingContentView loadingContentView;
	private int height;
	private int width;
	/**
	 * Battery charge as a fraction, shown in the bottom bar.
	 */
	private float electricity;
	private CacheUtils cacheUtils = CacheUtils.getInstance();

	private class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The float cast keeps the fraction: a level of 45 on a scale of 100 gives 0.45, not
			// 0; a scale of 0 gives infinity or NaN rather than throwing.
			int current = intent.getExtras().getInt("level");
			int total = intent.getExtras().getInt("scale");
			electricity = (float) current / total;
		}
	}

	private BatteryReceiver receiver;
	private AppContext appContext;
	private BookInfo bookInfo;
	private String from = "";
	private int readStyle = 0;// 阅读背景
	private View mainView;
	private List<BookMenu> menuInfoList;
	private ReadVerticalBgView re_read_bg;
	private ReadVerticalTitleView drawTitleView;
	private ReadVerticalBottomView drawBottomView;
	/**
	 * Last gesture delta; the scroll listener reads its sign to tell upward scrolling from
	 * downward.
	 */
	private int distanceY = 0;
	/**
	 * Index into contents of the item at the top of the list, used for history, bookmarks and
	 * volume paging.
	 */
	private int currentIndex = 0;
	/**
	 * Backs the adapter; chapters are prepended by case 3, appended by case 4 and replaced by
	 * cases 2, 6 and 7.
	 */
	private ArrayList<ReadVerticalListData> contents = new ArrayList<ReadVerticalListData>();

	private OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// In volume-key mode prePage runs once, when scrolling stops; other states return
			// before any history is saved.
			if (voiceKey) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if(preFlag) {
						preFlag = false;
						prePage();
					}
				} else {
					return;
				}

			} else {
				// 当前第一条显示的是第一项并且距离值小于0 即是第一页
				if (view.getFirstVisiblePosition() == 0
						&& distanceY < 0) {

					if (preFlag) {
						preFlag = false;
						prePage();
					}

				} else if (adapter.getCount() == 1) {
					if (view.getLastVisiblePosition() > adapter.getCount()
							&& distanceY > 0) {

						if (nextFlag) {
							nextFlag = false;
							nextPage();
						}
					}
				} else {
				// With more items, the next chapter loads once the first visible position comes
				// within five of the item count; with 20 items that is position 15 or later.
				if (view.getFirstVisiblePosition() >= adapter.getCount() -  5    //划到 倒数第5项就进行下一页刷新
						&& distanceY > 0) {

						if (nextFlag) {
							nextFlag = false;
							nextPage();
						}
					}
				}
			}
			if(scrollState == SCROLL_STATE_IDLE) {
			
				// The first visible position p maps to contents index p - 1; for example, position
				// 3 saves index 2. When the header is at the top, index 0 is saved.
				if (contents.size() != 0 && contents.size() > view.getFirstVisiblePosition() && view.getFirstVisiblePosition() > 0) {
					currentIndex = view.getFirstVisiblePosition() - 1;
					saveHistory(currentIndex);
				} else if(contents.size() != 0 && view.getFirstVisiblePosition() == 0){
					currentIndex = 0;
					saveHistory(currentIndex);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The title and bottom bar follow the item at the top; while the header is at the top
			// they are left as they are.
			if (contents.size() != 0 && contents.size() > firstVisibleItem && firstVisibleItem > 0) {
			drawTitleView.doTouchEvent(pagefactory, contents.get(firstVisibleItem - 1).getMenuName(),contents.get(firstVisibleItem - 1 ).getCurrnetMenuId());
			drawBottomView.doTouchEvent(pagefactory,
					contents.get(firstVisibleItem - 1).getPercent(), electricity);
		}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BookMenuEnum result = (BookMenuEnum) msg.obj;
			// getVisibility() == 0 means VISIBLE; every code except 9 hides the loading overlay.
			if (msg.what != 9 && loadingContentView.getVisibility() == 0) {
				loadingContentView.setVisibility(View.GONE);
			}

			// 错误提示信息显示特殊处理
			switch (result) {
			// The order and low-balance cases return early and skip the action switch, leaving the
			// overlay visible with an ordering message.
			case NO_ORDER:
				orderChapter();// 章节订购提示
				return;
			case NO_MONEY:
				orderNoMoney();
				return;
			case Error:
				if (AppContext.getInstance().isNetworkConnected()) {
					bookReadSettingUi.showMsg(errmsgView,
							getString(R.string.error_03_str), true);
				} else {
					bookReadSettingUi.showMsg(errmsgView,
							getString(R.string.error_04_str), false);
				}

				break;
			default:
				break;
			}

			// The actions below run only for SUCESS.
			if (!result.equals(BookMenuEnum.SUCESS)) {
				bookReadSettingUi.showMsg(errmsgView,
						getString(R.string.error_03_str), true);
			} else {
				switch (msg.what) {
				case 1:
					bookReadSettingUi.exitFullScreen();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					// The settings panel is placed below the status bar, whose height is read from
					// preferences with a default of 30.
					params.setMargins(
							0,
							AppConfig.getAppConfig(BookReadVerticalActivity.this)
									.getIntPref("statusBarHeight", 30),
							0, 0);
					bookReadSettingUi.settingMenuLayout.setLayoutParams(params);

					bookReadSettingUi.settingMenuLayout
							.setVisibility(View.VISIBLE);
					bookReadSettingUi.readLabelIv.setImageResource(AppConfig.getAppConfig(BookReadVerticalActivity.this)
							.getBooleanPref("nightstyle", false) ? R.drawable.selector_bookread_label_night
									: R.drawable.book_read_label_day);
					bookReadSettingUi.readLabelIv.setEnabled(true);
					bookReadSettingUi.menuid = pagefactory.nextMenuId;
					try {
						// Sends the same arguments as the 10020 bookmark request, but with an
						// empty excerpt and code 12000.
						new BookLabelUtil(bookInfo.BookId, bookInfo.BookName,
								bookInfo.Webface, bookInfo.Author,
								contents.get(currentIndex).currnetMenuId,
								pagefactory.bookMenu.MenuName, contents
										.get(currentIndex).begin, contents
										.get(currentIndex).begin,
								pagefactory.percent, "", handler).execute(
								12000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// 第一次加载或跳转章节 参数false
				case 2:
					contents.clear();
					// Begin and end are set to the same offset, so the first page is read from
					// there; with no saved history, case 1 leaves the factory's offsets unchanged.
					if(continueread==0){
						pagefactory.m_mbBufBegin=0;
						pagefactory.m_mbBufEnd=0;
					}else if(continueread==1){
						BookHistoryUtil bhis = new BookHistoryUtil();
						BookHistory bookhis = bhis.GetBookId(bookInfo.BookId);
						if (bookhis != null) {
							pagefactory.m_mbBufBegin = bookhis.buf_begin;
							pagefactory.m_mbBufEnd = bookhis.buf_begin;
						}
					}else if(continueread==2){
						pagefactory.m_mbBufBegin=buf_begin;
						pagefactory.m_mbBufEnd=buf_begin;
					}

					try {
						// The loaded range starts as a single chapter; prePage and nextPage then
						// widen it through perMenuId and nextMenuId.
						pagefactory.perMenuId = menuid;
						pagefactory.nextMenuId = menuid;
						pagefactory.openbook(menuid);
						try {
							List<ReadVerticalListData> mlines = pagefactory
									.nextPage();
							if (mlines != null && mlines.size() > 0) {
								Log.i(TAG, "START IN LINES" + mlines.size());
								contents.addAll(mlines);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The adapter is created once and later given each new factory;
						// setSelection(1) skips the header.
						if (adapter == null) {
							adapter = new BookReadVerticalAdapter(
									BookReadVerticalActivity.this, contents,
									pagefactory.getMineVisibleHeight());
							adapter.setBookPageFactory(pagefactory);
							msg_listView.setAdapter(adapter);
							msg_listView.setSelection(1);
						} else {
							adapter.setBookPageFactory(pagefactory);
							adapter.notifyDataSetChanged();
							msg_listView.setSelection(1);
						}
						drawTitleView.doTouchEvent(pagefactory, pagefactory.bookMenu.MenuName,pagefactory.currnetMenuId);
						drawBottomView.doTouchEvent(pagefactory,
								contents.get(0).getPercent(), electricity);
						// The first item is saved to history right away. `currentIndex` is then 0,
						// the index of that item in `contents`.
						saveHistory(0);
						new ReadRecordUtil().execute(String.valueOf(bookInfo.BookId),
								String.valueOf(pagefactory.currnetMenuId));// 阅读记录
						currentIndex = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A successful load clears any error view and may show the first-use prompt.
					setErrorNone();
					init_prompt();
					break;
				case 3:
					// The count is taken before prepending, so the difference afterwards is the
					// number of items inserted. With 10 items before and 14 after, 4 were
					// inserted: normal scrolling selects position 5, keeping the previous top item
					// in view, while the volume-key path selects position 4, the last inserted
					// item.
					int position = adapter.getCount();
					try {
						List<ReadVerticalListData> data = pagefactory
								.prePage();
						if (data != null && data.size() > 0) {
							contents.addAll(0, data);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					adapter.setRefresh(false);
					adapter.notifyDataSetChanged();

					if (voiceKey) {
						currentIndex = adapter.getCount() - position;
						msg_listView.setSelection(adapter.getCount() - position);
						
					} else {
						msg_listView.setSelection(adapter.getCount() - position + 1);
					}
					voiceKey = false;
					preFlag = true;
					break;
				case 4:
					if (pagefactory != null) {
						try {
							List<ReadVerticalListData> mlines = pagefactory
									.nextPage();
							if (mlines != null && mlines.size() > 0) {
								Log.i(TAG, "next in lines ==" + mlines.size() + "====="
										+ pagefactory.nextMenuId);
								contents.addAll(mlines);
							}
							adapter.setRefresh(false);
							adapter.notifyDataSetChanged();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
					// nextFlag is set again even when the factory is null or reading fails, so
					// scrolling can retry.
					nextFlag = true;
					break;
				// 到最后一章阅读完毕的回调
				case 5:
					// Leaves full screen, opens the end-of-book screen and finishes this activity.
					bookReadSettingUi.exitFullScreen();
					Intent intent = new Intent(BookReadVerticalActivity.this,
							ReadLastActivity.class);
					intent.putExtra("bookInfo", bookInfo);
					intent.putExtra("bookid", bookInfo.BookId);
					startActivityForResult(intent, REQUEST_READLAST);
					BookReadVerticalActivity.this.finish();
					BookReadVerticalActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.alpha_out);

					break;
				case 6:
					// 刷新参数
					int tmenu_id = 0;
					// Restores the chapter and offset from history, falling back to menuid when no
					// history exists.
					BookHistoryUtil bhis = new BookHistoryUtil();
					BookHistory bookhis = bhis.GetBookId(bookInfo.BookId);
					if (bookhis != null) {
						pagefactory.m_mbBufBegin = bookhis.buf_begin;
						pagefactory.m_mbBufEnd = bookhis.buf_begin;
						pagefactory.perMenuId = bookhis.menu_id;
						pagefactory.nextMenuId = bookhis.menu_id;
						tmenu_id = bookhis.menu_id;
					} else {
						tmenu_id = menuid;
					}
					try {
						contents.clear();
						pagefactory.openbook(tmenu_id);
						try {
							List<ReadVerticalListData> mlines = pagefactory
									.reFreshPage();
							if (mlines != null && mlines.size() > 0) {
								contents.addAll(mlines);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The list is resized because a font or style change can alter the
						// factory's visible height.
						LayoutParams layoutParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								pagefactory.getMVisibleHeight());
						layoutParams.addRule(RelativeLayout.BELOW,
								R.id.tv_read_title);
						msg_listView.setLayoutParams(layoutParams);
						adapter.setmHeight(pagefactory.getMineVisibleHeight());
						adapter.setRefresh(true);
						adapter.notifyDataSetInvalidated();
						msg_listView.setSelection(1);
						currentIndex = 0;
						// 一屏翻页方式重置背景
						re_read_bg.doTouchEvent( pagefactory);
						drawTitleView.doTouchEvent(pagefactory, contents.get(0).MenuName,contents.get(0).currnetMenuId);
						drawBottomView.doTouchEvent(pagefactory,
								contents.get(0).getPercent(), electricity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setErrorNone();
					init_prompt();
					break;
				case 7:
					// 重新加载再加载下一页
					contents.clear();
					try {
						// Reloads the current chapter from its start, and pageDown supplies the
						// lines.
						pagefactory.m_mbBufBegin = 0;
						pagefactory.m_mbBufEnd = 0;
						pagefactory.perMenuId = pagefactory.nextMenuId;
						pagefactory.nextMenuId = pagefactory.nextMenuId;
						pagefactory.openbook(pagefactory.perMenuId);
						List<ReadVerticalListData> mlines = pagefactory.pageDown();
						if (mlines != null && mlines.size() > 0) {
							contents.addAll(mlines);
						}
						adapter.setRefresh(false);
						adapter.notifyDataSetChanged();
						msg_listView.setSelection(1);
						drawTitleView.doTouchEvent(pagefactory, pagefactory.bookMenu.MenuName,pagefactory.currnetMenuId);
						drawBottomView.doTouchEvent(pagefactory,
								contents.get(0).getPercent(), electricity);
						nextFlag = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					setErrorNone();
					break;
				case 8:
					// Only hides the settings panel; the returned value is not used.
					if (bookReadSettingUi.hiddenSetting()) {
					}
					break;
				case 9:
					loadingContentView.SetProgressText(getResources().getString(
							R.string.load_ing_04));
					if (AppConfig.getAppConfig(BookReadVerticalActivity.this)
							.getBooleanPref("nightstyle", false)) {
						loadingContentView
								.setBackgroundColor(Color.rgb(12, 13, 17));
						loadingContentView.tvprogress.setTextColor(getResources()
								.getColor(R.color._404040));
					} else {
						loadingContentView
								.setBackgroundColor(ReaderApplication.readColorBg[readStyle]);
						loadingContentView.tvprogress.setTextColor(getResources()
								.getColor(R.color._bfbfbf));
					}
					loadingContentView.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				// Reached only on the success path.
				super.handleMessage(msg);
			}
		}
	};

	/** 订购章节 **/
	private void orderChapter() {
		// The overlay stays visible with the order tip while the settings UI handles ordering
		// chapter menuid.
		loadingContentView.setVisibility(View.VISIBLE);
		loadingContentView.SetProgressText(getResources().getString(R.string.read_order_tip));
		bookReadSettingUi.orderChapter(menuid, errmsgView);
	}

	/** 金额不足 **/
	private void orderNoMoney() {
		loadingContentView.setVisibility(View.VISIBLE);
		loadingContentView.SetProgressText(getResources().getString(R.string.order_tip_no_money));
		bookReadSettingUi.orderNoMoney(menuid);
	}

	/** 保存浏览记录 **/
	private void saveHistory(int index) {
		// The history excerpt is the first two lines of the item, or all of them when there are
		// two or fewer, trimmed and without ideographic spaces; index must be valid in contents.
		StringBuffer content = new StringBuffer();
		if (contents.get(index).getContent().size() > 2) {
			for (String data : contents.get(index).getContent().subList(0, 2)) {
				content.append(data.toString().trim().replace("　", ""));
			}
		} else {
			for (String data : contents.get(index).getContent()) {
				content.append(data.toString().trim().replace("　", ""));
			}
		}
		new BookHistoryUtil(bookInfo, contents.get(index).currnetMenuId, pagefactory.bookMenu.MenuName,
				contents.get(index).getBegin(),contents.get(index).getBegin(), contents.get(index).percent, content.toString()).execute(4);
	}

	/** 是否出现错误提示信息 **/
	private boolean getIsError() {
		return errmsgView.getVisibility() == ErrMsgView.VISIBLE;
	}

	/** 将错误提醒信息至于不可见 **/
	private void setErrorNone() {
		if (errmsgView.getVisibility() == ErrMsgView.VISIBLE) {
			errmsgView.setVisibility(View.GONE);
		}
	}

	/** 点击刷新按钮操作 **/
	public void msg_refresh_OnClick(View view) {
		// Without a factory the catalog load starts again; otherwise case 7 reloads the later of
		// menuid and the current chapter. For example, menuid 3 and current chapter 5 reload 5.
		int tmenuid = menuid;
		if (pagefactory == null) {
			load_def_Book_menu();
		} else {
			if (pagefactory.currnetMenuId > menuid) {
				tmenuid = pagefactory.currnetMenuId;
			}
			initMenu(false, tmenuid, 7, true);
		}
	}

	/** 点击设置按钮操作 **/
	public void msg_net_Onclick(View view) {
		Intent mIntent = new Intent("/");
		ComponentName comp = new ComponentName("com.android.settings",
				"com.android.settings.WirelessSettings");
		mIntent.setComponent(comp);
		mIntent.setAction("android.intent.action.VIEW");
		// Above API level 10 the general settings screen opens; on older levels the wireless
		// settings screen opens.
		if (Build.VERSION.SDK_INT > 10) {
			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		} else {
			startActivity(new Intent(
					android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	private LinearLayout prompt = null;
	/**
	 * Returns true when the tap only closed the prompt. Storing "1" stops init_prompt from showing
	 * the prompt again.
	 */
	private boolean init_hiddle_prompt() {
		if (prompt != null && prompt.getVisibility() == View.VISIBLE) {
			prompt.setVisibility(View.GONE);
			bookReadSettingUi.setFullScreen();
			AppConfig.getAppConfig(this).setPref(
					"bookread_prompt", "1");
			return true;
		}
		return false;
	}

	/**
	 * The prompt is shown only while the "bookread_prompt" preference is still empty.
	 */
	private void init_prompt() {
		String strValue = AppConfig.getAppConfig(this).getPref(
				"bookread_prompt", "");
		if (StringUtils.isEmpty(strValue)) {
			prompt = (LinearLayout) findViewById(R.id.prompt_02);
			if (prompt.getVisibility() == View.GONE) {
				bookReadSettingUi.exitFullScreen();
				prompt.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the bookmark list brings a chapter, a continue mode and an offset, and
		// case 2 uses them to position the new factory.
		if (requestCode == 1001 && resultCode == 1002) {// 从书签列表进入
			menuid = data.getExtras().getInt("menuid");
			continueread = data.getExtras().getInt("continueread");
			buf_begin = data.getExtras().getInt("buf_begin",0);
			initFactory(false);
		} else if (requestCode == 1002 && resultCode == 1001) {// 切换
			// Values "0" and "2" switch to BookReadActivity at the current item's chapter; the
			// refresh below still runs afterwards.
			String rdreadspecialeffects = AppConfig.getAppConfig(this)
					.getPref("rdreadspecialeffects", "0");
			if(rdreadspecialeffects.equals("0") || rdreadspecialeffects.equals("2")) {
				Intent intent1 = new Intent(BookReadVerticalActivity.this,
						BookReadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", bookInfo);
				bundle.putInt("menuid", contents.get(currentIndex).currnetMenuId);
				intent1.putExtra("continueread", 1);
				intent1.putExtra("from", from);
				intent1.putExtras(bundle);
				startActivity(intent1);
				BookReadVerticalActivity.this.finish();
			}
			readStyle = Integer.parseInt(AppConfig.getAppConfig(this)
					.getPref("readstyle", "0"));
			bookReadSettingUi.Refresh();
			initUserSetData();
			ResetSrceen();
		} else if (requestCode == REQUEST_LOGIN) {
			msg_refresh_OnClick(null);
		} else if (requestCode == 20110 && resultCode == 10102) {// 从推荐跳转时刷新
			nextFlag = true;
			menuid = data.getExtras().getInt("menuid");
			continueread = 0;
			buf_begin = 0;
			initFactory(false);
		}
		// A separate check: when reading goes on without a refresh, only the next-page guard and
		// the overlay are reset.
		if (requestCode == 20110 && resultCode == 10103) {// 从推荐进入时直接阅读未刷新
			nextFlag = true;
			loadingContentView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives as soon
			// as the receiver is registered.
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(receiver, filter);
			bookReadSettingUi.hiddenSetting();
			bookReadSettingUi.setFullScreen();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StatService.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Paired with the registration in onResume; failures are caught and logged.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StatService.onPause(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			boolean voiceControl = AppConfig.getAppConfig(this).getBooleanPref(
					"voiceflag", true);
			if (voiceControl) {
				// A positive distanceY makes the listener treat the step as a downward scroll; the
				// step happens only while currentIndex is below the item count, and the key is
				// consumed either way.
				if (currentIndex < contents.size()) {
					distanceY = 10;
					currentIndex++;
					msg_listView.setSelection(currentIndex);
					onScrollListener.onScrollStateChanged(msg_listView, currentIndex);
				} else {
					return true;
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			boolean voiceControl = AppConfig.getAppConfig(this).getBooleanPref(
					"voiceflag", true);
			if (voiceControl) {
				// A negative distanceY makes the listener treat the step as an upward scroll
				// toward prePage; at index 0 the key is consumed without moving.
				if (currentIndex > 0) {
					distanceY = -10;
					currentIndex--;
					msg_listView.setSelection(currentIndex);
					onScrollListener.onScrollStateChanged(msg_listView, currentIndex);
				} else {
					return true;
				}
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_errmsg_refresh:
			Log.i("read1", "点击了刷新章节");
			// Same logic as msg_refresh_OnClick, but the error view is hidden first.
			int tmenuid = menuid;
			errmsgView.setVisibility(android.view.View.GONE);
			if (pagefactory == null) {
				load_def_Book_menu();
			} else {
				if (pagefactory.currnetMenuId > menuid) {
					tmenuid = pagefactory.currnetMenuId;
				}
				initMenu(false, tmenuid, 7, true);
			}
			break;
		case R.id.read_net_setting:
			Log.i("read1", "点击了刷新章节");
			Intent mIntent = new Intent("/");
			ComponentName comp = new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings");
			mIntent.setComponent(comp);
			mIntent.setAction("android.intent.action.VIEW");
			if (Build.VERSION.SDK_INT > 10) {
				startActivity(new Intent(
						android.provider.Settings.ACTION_SETTINGS));
			} else {
				startActivity(new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
			break;
		case R.id.prompt_02:
			// A tap on the prompt only dismisses it.
			init_hiddle_prompt();
			break;
		default:
			break;
		}
	}

}
