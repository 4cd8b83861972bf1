/*
 * Shows a book chapter as a page-turning reader. It reads the book, chapter and start offset from
 * the launching Intent, fetches the chapter list on a background thread, then builds a
 * BookPageFactory that draws pages into two off-screen bitmaps handed to a PageWidget or
 * PageWidget3D view. Worker threads post to myHandler with a what code naming the next UI step
 * (open chapter, previous page, next page, redraw, show menu) plus a BookMenuEnum result. Helper
 * tasks post to handler with codes carrying book info, the chapter list, setting changes and
 * bookmark outcomes. Touch listeners and volume keys pick a direction and call prePage or
 * nextPage, which decide whether a neighbouring chapter must be fetched first; the position is
 * saved through BookHistoryUtil after page changes.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.enums.BookMenuEnum;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookInfoNewUtil;
import com.evrotia.bookv4.logic.BookLabelUtil;
import com.evrotia.bookv4.logic.BookMenuNewUtil;
import com.evrotia.bookv4.logic.BookMenuNextLoad;
import com.evrotia.bookv4.logic.BookMenuUtil;
import com.evrotia.bookv4.logic.ReadRecordUtil;
import com.evrotia.bookv4.widget.BookPageFactory;
import com.evrotia.bookv4.widget.ErrMsgView;
import com.evrotia.bookv4.widget.LoadingContentView;
import com.evrotia.bookv4.widget.PageWidget;
import com.evrotia.bookv4.widget.PageWidget3D;

import java.net.URLEncoder;
import java.util.List;

/**
 * Implements OnClickListener so the error view's refresh and network buttons and the first-run tip
 * all route to onClick.
 */
public class BookReadActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "BookReadActivity";
	private AppContext appContext;

	/**
	 * Both bitmaps are full-screen ARGB_8888 images: the page being shown is drawn through
	 * mCurPageCanvas and the page being turned to through mNextPageCanvas; recycleMenery recycles
	 * both and sets them to null.
	 */
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	private BookPageFactory pagefactory;
	private View pageWidget;
	/**
	 * Chapter index the next load targets; it defaults to 1 when the Intent has no value and is
	 * moved by prePage, nextPage and activity results.
	 */
	private int menuid = 0; // 节index
	/**
	 * Chooses where case 2 of myHandler puts the start offset: 0 the chapter start, 1 the offset
	 * saved in BookHistory, 2 the buf_begin value from the Intent.
	 */
	private int continueread = 0; // 是否接着系上一次阅读 0：1：2
	private int buf_begin = 0;// 阅读位置
	private LinearLayout prompt = null;

	/**
	 * Press x minus current x, so a positive value means the finger moved left and is read as next
	 * page; for example pressing at 300 and moving to 250 gives 50.
	 */
	private int xMove = 0;// 响应事件的距离
	private float xMoveDefault = 0;// 默认位置
	/**
	 * Set once per gesture after prePage or nextPage has been requested, so later move events only
	 * drive the animation instead of requesting another page.
	 */
	private boolean isloadBitMap = false;// 是否已经加载好了
	private boolean bNextFlag = false;// 下一页
	/**
	 * Cleared when prePage finds no earlier page (isLoadingPreMenu returns 3); while false,
	 * backward drags do not animate on PageWidget.
	 */
	private boolean preFlag = true;// 上一页

	private int width, height;
	private ErrMsgView errmsgView;
	private LoadingContentView loadingContentView;
	/**
	 * True while a worker thread loads a chapter file; touch and key handlers skip page turns
	 * while it is set, and myHandler clears it when it handles a message.
	 */
	private boolean loading_content = false;
	/**
	 * Set by a volume-key release so cases 3 and 4 of myHandler start the 3D animation from a
	 * fixed corner instead of the finger position.
	 */
	private boolean voiceKeyCode = false;

	private BookInfo bookInfo;
	private BatteryReceiver receiver = null;
	/**
	 * Index into ReaderApplication.readColorBg; the page factory receives 4 instead when night
	 * style is on.
	 */
	private int readStyle = 0;
	/**
	 * Copy of the rdreadspecialeffects preference: "2" builds a PageWidget3D and "0" a PageWidget;
	 * onActivityResult compares it to detect a changed effect.
	 */
	private String readType;
	private String from = "";
	/**
	 * Set when nextPage reports no following chapter; the 3D listener then stops tracking drag
	 * moves.
	 */
	private boolean readOver = false;

	private BookReadSettingUi bookReadSettingUi;
	private View mainView;
	/**
	 * Chapter list delivered through handler code 10002; every new BookPageFactory is built with
	 * it.
	 */
	private List<BookMenu> menuInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		receiver = new BatteryReceiver();
		// pointY is the height of the top and bottom bands that make a right-half 3D touch a
		// corner drag; moveWidth is the drag distance non-corner 3D drags must pass.
		pointY = (int) getResources().getDimension(R.dimen.dp_120);
		moveWidth = (int) getResources().getDimension(R.dimen.dp_20);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_book_read);
		// Cancels async tasks still queued from earlier screens before this reader starts its own.
		ReaderApplication.getInstance().getAsyncTaskManager().cancelAll();

		// initUI must run first: it fills from, readStyle, width and bookInfo, which the
		// BookReadSettingUi constructor and load_def_Book_menu use.
		initUI();
		bookReadSettingUi = new BookReadSettingUi(this, mainView, from,
				readStyle, width, handler, bookInfo);
		load_def_Book_menu();
	}

	private void initUI() {
		// The launching Intent must carry extras; bookInfo arrives as a Serializable.
		Bundle bundle = getIntent().getExtras();
		bookInfo = (BookInfo) bundle.getSerializable("bookInfo");
		from = bundle.getString("from");
		menuid = bundle.getInt("menuid", 1);
		continueread = bundle.getInt("continueread", 0);
		buf_begin = bundle.getInt("buf_begin", 0);

		// readstyle is parsed with Integer.parseInt, so a non-numeric stored value throws
		// NumberFormatException here.
		readType = AppConfig.getAppConfig(this).getPref("rdreadspecialeffects",
				"0");
		readStyle = Integer
				.parseInt(AppConfig.getAppConfig(this).getPref("readstyle", "0"));
		mainView = (View) findViewById(R.id.read);
		setBackgroudColor(readStyle);

		// Screen size in pixels sizes both the page widget and both bitmaps so each page image
		// matches the display.
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;

		if (readType.equals("2")) {
			pageWidget = new PageWidget3D(this, width, height);
			pageWidget.setOnTouchListener(new PageWidget3DListener());
			// Night style uses the fixed dark colour rgb(12, 13, 17) everywhere in this class
			// instead of the readColorBg entry.
			if (AppConfig.getAppConfig(BookReadActivity.this).getBooleanPref(
					"nightstyle", false)) {
				((PageWidget3D) pageWidget).setCurreBackbgColor(Color.rgb(12, 13, 17));
			} else {
				((PageWidget3D) pageWidget)
						.setCurreBackbgColor(ReaderApplication.readColorBg[readStyle]);
			}
			// pointFlag is a static shared with PageWidget3D, so it is set here before any touch
			// arrives.
			PageWidget3D.pointFlag = true;
		} else if (readType.equals("0")) {
			pageWidget = new PageWidget(this, width, height);
			pageWidget.setOnTouchListener(new PageWidgetListener());
		}
		appContext = AppContext.getInstance();
		loadingContentView = (LoadingContentView) findViewById(R.id.progressbarView1);
		// The loading view is stretched to fill its parent so it covers the page while a chapter
		// loads.
		RelativeLayout.LayoutParams loadLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		loadingContentView.setLayoutParams(loadLayoutParams);
		errmsgView = (ErrMsgView) findViewById(R.id.errmsg);
		errmsgView.refreshBt.setOnClickListener(this);
		errmsgView.netSetBt.setOnClickListener(this);
		RelativeLayout view = (RelativeLayout) findViewById(R.id.viewrl);
		view.addView(pageWidget);

		// pageWidget
		mCurPageBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		mCurPageBitmap.eraseColor(Color.TRANSPARENT);
		mNextPageBitmap.eraseColor(Color.TRANSPARENT);
		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		// BookInfoNewUtil replies through handler; its 1001 branch replaces bookInfo with a
		// non-null returned object.
		requestData(bookInfo);
	}

	private void requestData(BookInfo bookInfo) {
		if (bookInfo != null) {
			new BookInfoNewUtil(this, bookInfo.BookId, handler).execute();
		}
	}

	public void setBackgroudColor(int what) {
		if (!AppConfig.getAppConfig(BookReadActivity.this).getBooleanPref(
				"nightstyle", false)) {
			// Falls back to colour 0 when the index is past the table; with five colours, index 7
			// shows readColorBg[0].
			if (ReaderApplication.readColorBg.length > what) {
				mainView.setBackgroundColor(ReaderApplication.readColorBg[what]);
			} else {
				mainView.setBackgroundColor(ReaderApplication.readColorBg[0]);
			}
		} else {
			mainView.setBackgroundColor(Color.rgb(12, 13, 17));
		}
	}

	/**
	 * 加载书籍目录列表
	 */
	private void load_def_Book_menu() {
		// Colours and shows the loading view only when it is hidden, so a visible one is left as
		// it is.
		if (loadingContentView.getVisibility() == View.GONE) {
			if (AppConfig.getAppConfig(BookReadActivity.this).getBooleanPref(
					"nightstyle", false)) {
				loadingContentView.setBackgroundColor(Color.rgb(12, 13, 17));
				loadingContentView.tvprogress
						.setTextColor(getResources().getColor(R.color._404040));
			} else {
				loadingContentView
						.setBackgroundColor(ReaderApplication.readColorBg[readStyle]);
				loadingContentView.tvprogress.setTextColor(getResources()
						.getColor(R.color._bfbfbf));
			}
			loadingContentView.setVisibility(View.VISIBLE);
		}
		// BookMenuNewUtil.doInBackground is called directly on a plain thread; handler's 10002
		// branch takes a chapter list and calls loadContent, and its 10004 branch hides the
		// loading view and shows an error.
		new Thread() {
			public void run() {
				new BookMenuNewUtil(BookReadActivity.this, bookInfo.BookId,
						handler, false).doInBackground();
			};
		}.start();
	}

	private void loadContent() {
		// The factory needs menuInfoList and the settings UI's font size; the last battery reading
		// is pushed in because the receiver only updates a factory that already exists.
		pagefactory = new BookPageFactory(width, height,
				bookReadSettingUi.fontsize, readStyle, bookInfo.BookId, this,
				bookInfo, appContext.GetPlatformId(), menuInfoList);
		pagefactory.setElectricity(electricity);

		// User settings go in before the load so the first page is laid out with the stored font
		// size, padding and style; what 2 then opens the chapter at the place continueread
		// selects.
		initUserSetData();
		showLoading(false, menuid);
		loadChapterContent(false, menuid, 2, true);
	}

	/**
	 * 加载每一节的内容
	 */
	private void loadChapterContent(final boolean refresh,
			final int th_menuid, final int th_what, final boolean isLoadFile) {
		// The request for chapter th_menuid + 1 through BookMenuNextLoad.load runs on the calling
		// thread before the worker starts.
		if (isLoadFile) {
			new BookMenuNextLoad(this).load(bookInfo.BookId, th_menuid + 1,
					appContext.isNetworkConnected());
		}

		new Thread() {
			public void run() {
				// Starts as SUCESS so calls with isLoadFile false only bounce th_what through
				// myHandler, running that UI step on the main thread after messages already
				// queued.
				BookMenuEnum result = BookMenuEnum.SUCESS;
				if (isLoadFile) {
					// Set on the worker thread; myHandler clears it when it handles the message
					// posted below.
					loading_content = true;
					try {
						// Any exception in the cache lookup, the UTF-8 encoding or initLoadFile
						// becomes BookMenuEnum.Error, so myHandler still receives a message.
						String ggid = URLEncoder.encode(
								CacheUtils.getInstance().getDiskCache("ggid"),
								"UTF-8");
						result = new BookMenuNextLoad(BookReadActivity.this)
								.initLoadFile(BookReadActivity.this, bookInfo,
										refresh, th_menuid, ggid,
										REQUEST_LOGIN);
					} catch (Exception e) {
						result = BookMenuEnum.Error;
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				msg.what = th_what;
				msg.obj = result;
				myHandler.sendMessage(msg);
			};
		}.start();

	}

	private void showLoading(boolean refresh, int th_menuid) {
		// Posts what 9 only when getSDExistMenuCon returns false; callers post it before starting
		// the loader thread, so the loading view is normally shown first, and the loader's later
		// non-9 message hides it again.
		if (!new BookMenuUtil().getSDExistMenuCon(refresh, bookInfo.BookId,
				th_menuid, appContext.getAndroidIMEI())) {
			Message msg = new Message();
			msg.what = 9;
			msg.obj = BookMenuEnum.SUCESS;
			myHandler.sendMessage(msg);
		}
	}

	private void orderChapter() {
		// Reached when the loader reports NO_ORDER; the loading view stays up with the order tip
		// and the settings UI is given the current menuid.
		loadingContentView.setVisibility(View.VISIBLE);
		loadingContentView.SetProgressText(getResources().getString(
				R.string.read_order_tip));
		bookReadSettingUi.orderChapter(menuid, errmsgView);
	}

	private void orderNoMoney() {
		loadingContentView.setVisibility(View.VISIBLE);
		loadingContentView.SetProgressText(getResources().getString(
				R.string.order_tip_no_money));
		bookReadSettingUi.orderNoMoney(menuid);
	}

	/**
	 * REQUEST_LOGIN is passed to initLoadFile, and onActivityResult expects it as both request and
	 * result code for a login; REQUEST_READLAST starts ReadLastActivity.
	 */
	public static final int REQUEST_LOGIN = 1004;
	public static final int REQUEST_READLAST = 1005;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BookMenuEnum result = (BookMenuEnum) msg.obj;
			// 除显示加载提示(9)外，先隐藏加载视图
			if (msg.what != 9 && loadingContentView.getVisibility() == View.VISIBLE) {
				loadingContentView.setVisibility(View.GONE);
			}
			switch (result) {
			case NO_ORDER:
				// Moves the shared 3D touch point off-screen to (-1, -1) before the order prompt;
				// this case and NO_MONEY return early and skip the common tail below.
				if (pageWidget instanceof PageWidget3D) {
					PageWidget3D.mTouch.x = -1;
					PageWidget3D.mTouch.y = -1;
				}
				loading_content = false;
				orderChapter();
				return;
			case NO_MONEY:
				orderNoMoney();
				return;
			case Error:
				// Picks the error text by network state; the refresh flag passed to showMsg is
				// true only when a network is connected.
				if (AppContext.getInstance().isNetworkConnected()) {
					bookReadSettingUi.showMsg(errmsgView,
							getString(R.string.error_03_str), true);
				} else {
					bookReadSettingUi.showMsg(errmsgView,
							getString(R.string.error_04_str), false);
				}
				break;
			case SUCESS:
				switch (msg.what) {
				case 1: // 显示设置菜单并检查书签状态
					bookReadSettingUi.readLabelIv.setImageResource(AppConfig
							.getAppConfig(BookReadActivity.this).getBooleanPref(
									"nightstyle", false) ? R.drawable.book_read_label_night
							: R.drawable.book_read_label_day);
					bookReadSettingUi.readLabelIv.setEnabled(true);
					// BookLabelUtil runs with 12000 and handler; handler's 12002 branch later sets
					// the bookmark icon from the status it returns.
					try {
						if (pagefactory != null && bookInfo != null) {
							new BookLabelUtil(bookInfo.BookId,
									bookInfo.BookName, bookInfo.Webface,
									bookInfo.Author,
									pagefactory.currentMenuId,
									pagefactory.bookMenu.MenuName,
									pagefactory.m_mbBufBegin,
									pagefactory.m_mbBufEnd,
									pagefactory.percent, "", handler)
									.execute(
											new Integer[] { 12000 });
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					bookReadSettingUi.exitFullScreen();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Top margin comes from the statusBarHeight preference, default 30, so the
					// menu sits below the status bar that exitFullScreen brings back.
					params.setMargins(
							0,
							AppConfig.getAppConfig(BookReadActivity.this)
									.getIntPref("statusBarHeight", 30), 0, 0);
					bookReadSettingUi.settingMenuLayout.setLayoutParams(params);

					bookReadSettingUi.settingMenuLayout.setVisibility(View.VISIBLE);
					// Keeps the settings UI's chapter index in step with the page actually shown.
					bookReadSettingUi.menuid = pagefactory.currentMenuId;
					break;
				case 2:
					try {
						// Both offsets get the same value before openbook and nextPage; with
						// continueread 1 and no history row, the factory's own offsets are left as
						// they are.
						if (continueread == 0) {
							pagefactory.m_mbBufBegin = 0;
							pagefactory.m_mbBufEnd = 0;
						} else if (continueread == 1) {
							BookHistory bookhis = BookHistoryUtil
									.GetBookId(bookInfo.BookId);
							if (bookhis != null) {
								pagefactory.m_mbBufBegin = bookhis.buf_begin;
								pagefactory.m_mbBufEnd = bookhis.buf_begin;
							}
						} else if (continueread == 2) {
							pagefactory.m_mbBufBegin = buf_begin;
							pagefactory.m_mbBufEnd = buf_begin;
						}
						pagefactory.openbook(menuid);
						pagefactory.nextPage();
						pagefactory.Draw(mCurPageCanvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
					pageWidget.invalidate();

					// PageWidget gets no next bitmap because no turn is in progress; PageWidget3D
					// gets the current page twice.
					if (pageWidget instanceof PageWidget) {
						((PageWidget) pageWidget).setBitmaps(mCurPageBitmap,
								null);
					} else if (pageWidget instanceof PageWidget3D) {
						((PageWidget3D) pageWidget).setBitmaps(mCurPageBitmap,
								mCurPageBitmap);
					}
					setErrorNone();
					pageWidget.invalidate();
					// History and the read record are written only when the factory has a
					// bookMenu, since saveHistory reads its MenuName.
					if (pagefactory.bookMenu != null) {
						saveHistory();// 保存到数据库
						new ReadRecordUtil().execute(String.valueOf(bookInfo.BookId),
								String.valueOf(pagefactory.currentMenuId));// 阅读记录
					}

					// May show the first-run tip once a chapter is open; see init_prompt.
					init_prompt();
					break;
				case 3:
					try {
						// The page being left is drawn before prePage moves the factory, so
						// mCurPageBitmap holds the old page and mNextPageBitmap the earlier one.
						pagefactory.Draw(mCurPageCanvas);
						pagefactory.prePage();
						pagefactory.Draw(mNextPageCanvas);
						if (pageWidget instanceof PageWidget) {
							((PageWidget) pageWidget).setBitmaps(
									mCurPageBitmap, mNextPageBitmap);
							// xMove 0 means a tap or key rather than a drag, so the whole backward
							// turn is played at once, and only while an earlier page exists.
							if (xMove == 0 && !bNextFlag && preFlag) {
								((PageWidget) pageWidget).doTouchEvent(
										bNextFlag, true, xMove);
							}
						} else if (pageWidget instanceof PageWidget3D) {
							((PageWidget3D) pageWidget).setBitmaps(
									mCurPageBitmap, mNextPageBitmap);
							// A volume key starts the 3D animation from the top-left corner (0,
							// 0); a tap (onDownUp) starts it from the tap point left in mTouch.
							if (voiceKeyCode) {
								PageWidget3D.mTouch.x = 0;
								PageWidget3D.mTouch.y = 0;
								((PageWidget3D) pageWidget).startAnimation();
								((PageWidget3D) pageWidget).invalidate();
								voiceKeyCode = false;
							} else if (onDownUp) {
								((PageWidget3D) pageWidget).startAnimation();
								((PageWidget3D) pageWidget).invalidate();
							}
						}
						isloadBitMap = true;
						saveHistory();// 保存到数据库
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						pagefactory.Draw(mCurPageCanvas);
						pagefactory.nextPage();
						pagefactory.Draw(mNextPageCanvas);
						if (pageWidget instanceof PageWidget) {
							((PageWidget) pageWidget).setBitmaps(
									mCurPageBitmap, mNextPageBitmap);
							// Forward version of case 3: a tap or key with bNextFlag set plays the
							// whole forward turn.
							if (xMove == 0 && bNextFlag) {
								((PageWidget) pageWidget).doTouchEvent(
										bNextFlag, true, xMove);
							}
						} else if (pageWidget instanceof PageWidget3D) {
							((PageWidget3D) pageWidget).setBitmaps(
									mCurPageBitmap, mNextPageBitmap);
							if (voiceKeyCode) {
								voiceKeyCode = false;
								// A volume key starts the forward 3D animation from the top-right
								// corner (width, 0).
								PageWidget3D.mTouch.x = width;
								PageWidget3D.mTouch.y = 0;
								((PageWidget3D) pageWidget).startAnimation();
								((PageWidget3D) pageWidget).invalidate();
							} else if (onDownUp) {
								((PageWidget3D) pageWidget).startAnimation();
								((PageWidget3D) pageWidget).invalidate();
							}
						}
						isloadBitMap = true;
						saveHistory();// 保存到数据库
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5:
					bookReadSettingUi.exitFullScreen();
					Intent intent = new Intent(BookReadActivity.this,
							ReadLastActivity.class);
					intent.putExtra("bookInfo", bookInfo);
					intent.putExtra("bookid", bookInfo.BookId);
					startActivityForResult(intent, REQUEST_READLAST);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
					break;
				case 6:
					// Redraws the current page after a style or font change without moving
					// position; the 3D widget also needs its background colour reset.
					pagefactory.Draw(mCurPageCanvas);
					if (pageWidget instanceof PageWidget) {
						((PageWidget) pageWidget).setBitmaps(mCurPageBitmap,
								null);
					} else if (pageWidget instanceof PageWidget3D) {
						((PageWidget3D) pageWidget).setBitmaps(mCurPageBitmap,
								mCurPageBitmap);
						if (AppConfig.getAppConfig(BookReadActivity.this)
								.getBooleanPref("nightstyle", false)) {
							((PageWidget3D) pageWidget)
									.setCurreBackbgColor(Color.rgb(12, 13, 17));
						} else {
							((PageWidget3D) pageWidget)
									.setCurreBackbgColor(ReaderApplication.readColorBg[readStyle]);
						}
					}
					pageWidget.invalidate();
					break;
				case 7:
					// Used by the error view's refresh: clears the factory's laid-out lines and
					// reopens chapter menuid at its current offsets.
					pagefactory.ClearLine();
					try {
						pagefactory.openbook(menuid);
						pagefactory.Draw(mCurPageCanvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (pageWidget instanceof PageWidget) {
						((PageWidget) pageWidget).setBitmaps(mCurPageBitmap,
								null);
					} else if (pageWidget instanceof PageWidget3D) {
						((PageWidget3D) pageWidget).setBitmaps(mCurPageBitmap,
								mNextPageBitmap);
					}
					setErrorNone();
					pageWidget.invalidate();
					if (bookInfo != null && pagefactory.bookMenu != null) {
						saveHistory();// 保存到数据库
					}
					break;
				case 8:
					bookReadSettingUi.hiddenSetting();
					break;
				case 9:
					// Shown while a chapter that getSDExistMenuCon reported missing is being
					// fetched; colours follow night style as in load_def_Book_menu.
					loadingContentView.setVisibility(View.VISIBLE);
					if (AppConfig.getAppConfig(BookReadActivity.this)
							.getBooleanPref("nightstyle", false)) {
						loadingContentView
								.setBackgroundColor(Color.rgb(12, 13, 17));
						loadingContentView.tvprogress.setTextColor(getResources().getColor(
								R.color._404040));
					} else {
						loadingContentView
								.setBackgroundColor(ReaderApplication.readColorBg[readStyle]);
						loadingContentView.tvprogress.setTextColor(getResources().getColor(
								R.color._bfbfbf));
					}
					System.out
							.println(AppConfig.getAppConfig(
									BookReadActivity.this).getBooleanPref(
									"nightstyle", false)
									+ "---------------22222");
					loadingContentView.SetProgressText(getResources()
							.getString(R.string.load_ing_04));
					break;
				}
			}
			// Common tail for every case that did not return: loading_content is cleared and any
			// result other than SUCESS shows error_03_str with the refresh flag set.
			loading_content = false;
			if (!result.equals(BookMenuEnum.SUCESS)) {
				bookReadSettingUi.showMsg(errmsgView,
						getString(R.string.error_03_str), true);
			} else {
				super.handleMessage(msg);
			}
		}
	};

	@SuppressLint("NewApi")
	private void saveHistory() {// 保存到数据库
		try {
			// Any exception, for example with no bookMenu, is printed and the save is skipped; the
			// argument 4 is handed to BookHistoryUtil as is.
			String content = pagefactory.getContentByBegin();
			new BookHistoryUtil(bookInfo, pagefactory.currentMenuId,
					pagefactory.bookMenu.MenuName, pagefactory.m_mbBufBegin,
					pagefactory.m_mbBufEnd, pagefactory.percent, content)
					.execute(new Integer[] { 4 });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback returns false, so Handler's own handleMessage also runs after each message.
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
			// A null list is ignored, which leaves the loading view as it is.
			case 10002:
				if (msg.obj != null) {
					menuInfoList = (List<BookMenu>) msg.obj;
					loadContent();
				}
				break;
			case 10004:
				loadingContentView.setVisibility(View.GONE);
				if(!AppContext.getInstance().isNetworkConnected()){
					bookReadSettingUi.showMsg(errmsgView,
							getString(R.string.error_04_str), false);
				}else{
					bookReadSettingUi.showMsg(errmsgView,
							getString(R.string.error_03_str), true);
				}
				break;
			case 10016:
				// Stores the new colour index and redraws through ResetSrceen, which uses what 6
				// without loading a file.
				int arg2 = (Integer) msg.obj;
				readStyle = arg2;
				pagefactory.setReadstyle(arg2);
				ResetSrceen();
				break;
			case 10017:
				if (pagefactory != null) {
					int size = (Integer) msg.obj;
					pagefactory.setM_fontSize(size);
					ResetSrceen();
				}
				break;
			case 10018:
				int style = (Integer) msg.obj;
				// Style 1 restores the day colour from readStyle; any other value uses the night
				// style 4.
				if (style == 1) {
					pagefactory.setReadstyle(readStyle);
				} else {
					pagefactory.setReadstyle(4);
				}
				ResetSrceen();
				break;
			case 10019:
				// Rebuilds the factory and reloads the current chapter with refresh true and
				// continueread deciding the offset, as loadContent does.
				if (pagefactory != null) {
					pagefactory = new BookPageFactory(width, height,
							bookReadSettingUi.fontsize, readStyle,
							bookInfo.BookId, BookReadActivity.this, bookInfo,
							appContext.GetPlatformId(), menuInfoList);
					pagefactory.setElectricity(electricity);
					initUserSetData();
					showLoading(true, menuid);
					loadChapterContent(true, menuid, 2, true);
				}
				break;
			case 10020:
				try {
					// Saves a bookmark with the text at the current start offset; the reply comes
					// back as 12002.
					String content = pagefactory.getContentByBegin();
					new BookLabelUtil(bookInfo.BookId, bookInfo.BookName,
							bookInfo.Webface, bookInfo.Author,
							pagefactory.currentMenuId,
							pagefactory.bookMenu.MenuName,
							pagefactory.m_mbBufBegin, pagefactory.m_mbBufEnd,
							pagefactory.percent, content, handler)
							.execute(new Integer[] { 12001 });
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 12002:
				if (msg.obj != null) {
					int label = (Integer) msg.obj;
					// Status 1 marks the bookmark done and disables the icon, -1 restores the day
					// or night icon and shows a failure toast, -2 restores and re-enables it, 2
					// means already bookmarked; duration 0 is Toast.LENGTH_SHORT.
					if (label == 1) {
						bookReadSettingUi.readLabelIv
								.setImageResource(R.drawable.book_read_label_select);
						bookReadSettingUi.readLabelIv.setEnabled(false);
						Toast.makeText(
								BookReadActivity.this,
								getResources().getString(
										R.string.label_success), 0).show();
					} else if (label == -1) {
						bookReadSettingUi.readLabelIv
								.setImageResource(AppConfig
										.getAppConfig(BookReadActivity.this)
										.getBooleanPref("nightstyle", false) ? R.drawable.book_read_label_night
										: R.drawable.book_read_label_day);
						Toast.makeText(BookReadActivity.this,
								getResources().getString(R.string.label_failed), 0)
								.show();
					} else if (label == -2) {
						bookReadSettingUi.readLabelIv
								.setImageResource(AppConfig
										.getAppConfig(BookReadActivity.this)
										.getBooleanPref("nightstyle", false) ? R.drawable.book_read_label_night
										: R.drawable.book_read_label_day);
						bookReadSettingUi.readLabelIv.setEnabled(true);
					} else if (label == 2) {// 已经书签过
						bookReadSettingUi.readLabelIv.setEnabled(false);
						bookReadSettingUi.readLabelIv
								.setImageResource(R.drawable.book_read_label_select);
					}

				}
			}
			return false;
		}
	});

	private void setErrorNone() {
		if (errmsgView.getVisibility() == View.VISIBLE) {
			errmsgView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_errmsg_refresh:// 刷新
			errmsgView.setVisibility(View.GONE);
			// Reloads the later of the two chapter indexes; with menuid 3 and currentMenuId 5 it
			// reloads chapter 5 using what 7.
			int tmenuid = menuid;
			// A null factory means the chapter list never arrived, so loading starts over from the
			// list.
			if (pagefactory == null) {
				load_def_Book_menu();
			} else {
				if (pagefactory.currentMenuId > menuid) {
					tmenuid = pagefactory.currentMenuId;
				}
				loadChapterContent(false, tmenuid, 7, true);
			}
			break;
		case R.id.read_net_setting:// wifi
			Intent mIntent = new Intent("/");
			ComponentName comp = new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings");
			mIntent.setComponent(comp);
			mIntent.setAction("android.intent.action.VIEW");
			// SDK versions above 10 open general settings; 10 and below open wireless settings.
			if (Build.VERSION.SDK_INT > 10) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			} else {
				startActivity(new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}

			break;
		case R.id.prompt_02:
			init_hiddle_prompt();
			break;
		default:
			break;
		}
	}

	protected void ResetSrceen() {
		loadChapterContent(false, menuid, 6, false);
	}

	public void initUserSetData() {
		// Font size defaults to the settings UI's current size; a non-numeric stored value makes
		// parseInt throw.
		String strValue = AppConfig.getAppConfig(this).getPref("rdfontsize",
				bookReadSettingUi.fontsize + "");
		if (!StringUtils.isEmpty(strValue)) {
			pagefactory.setM_fontSize(Integer.parseInt(strValue));// 字体大小
		}

		// 字体间距
		int def = 33;
		// Line padding defaults to 33, or 10 on screens 320 pixels wide or narrower; a 320-wide
		// screen gets 10.
		if (width <= 320) {
			def = 10;
		}
		strValue = AppConfig.getAppConfig(this).getPref("rdfontpadding",
				String.valueOf(def));
		if (!StringUtils.isEmpty(strValue)) {
			pagefactory.setM_fontpadding(Integer.parseInt(strValue));
		}

		// 设置背景
		if (AppConfig.getAppConfig(BookReadActivity.this).getBooleanPref(
				"nightstyle", false)) {
			pagefactory.setReadstyle(4);
		} else {
			pagefactory.setReadstyle(readStyle);
		}
	}

	private boolean getIsSettingVisible() {
		return bookReadSettingUi.settingMenuLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// With voiceflag on, which is the default, both volume keys are consumed here so the
		// system volume does not change; the page turn happens on key release in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 音量减
			Log.i(TAG, "KEYCODE_VOLUME_DOWN");
			if (AppConfig.getAppConfig(BookReadActivity.this).getBooleanPref(
					"voiceflag", true)) {
				if (getIsSettingVisible()) {
					bookReadSettingUi.hiddenSetting();
					return true;
				}
				if (bookReadSettingUi.popupWindow.isShowing()) {
					bookReadSettingUi.popupWindow.dismiss();
					return true;
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量加
			Log.i(TAG, "KEYCODE_VOLUME_UP");
			if (AppConfig.getAppConfig(BookReadActivity.this).getBooleanPref(
					"voiceflag", true)) {
				if (getIsSettingVisible()) {
					bookReadSettingUi.hiddenSetting();
				}
				return true;
			}
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returns without calling super, so this press only closes the menu and leaves the
			// reader open.
			if (getIsSettingVisible()) {
				bookReadSettingUi.hiddenSetting();
				return false;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (getIsSettingVisible()) {
				bookReadSettingUi.hiddenSetting();
			} else {
				// what 1 with no file load shows the settings menu on the main thread.
				if (pagefactory != null) {
					loadChapterContent(false, pagefactory.currentMenuId, 1,
							false);
				}
			}
			break;
		}
		return super.onKeyDown(keyCode, msg);

	}

	@Override
	protected void onDestroy() {
		LogUtils.debug(TAG, "onDestroy");
		// Recycles both page bitmaps; recycleMenery already did this if the back key was used, and
		// its null checks skip them then.
		recycleMenery();
		super.onDestroy();
	}

	/**
	 * True until the first page turn; that first turn skips the loading_content and canDragOver
	 * checks the later ones need.
	 */
	private boolean flag = true;
	private int pointY;
	private int moveWidth = 20;

	private void prePage() {
		// isLoadingPreMenu result 2 fetches the previous chapter with menuid one lower, 1 turns
		// back inside the loaded chapter, and 3 means there is nothing earlier, which clears
		// preFlag so no backward turn runs.
		if (pagefactory.isLoadingPreMenu() == 2) {
			preFlag = true;
			menuid = pagefactory.currentMenuId - 1;
			showLoading(false, menuid);
			loadChapterContent(false, menuid, 3, true);
		} else if (pagefactory.isLoadingPreMenu() == 1) {// 加载完毕
			preFlag = true;
			menuid = pagefactory.currentMenuId;
			loadChapterContent(false, pagefactory.currentMenuId, 3, false);
		} else if (pagefactory.isLoadingPreMenu() == 3) {
			preFlag = false;
		}

	}

	private void nextPage() {
		// Result 1 loads the next chapter, 2 marks the book finished and uses what 5 to open
		// ReadLastActivity, and any other value turns forward inside the current chapter.
		int resultNextMenu = pagefactory.isLoadingNextMenu();
		if (resultNextMenu == 1) {
			menuid = pagefactory.currentMenuId + 1;
			showLoading(false, pagefactory.currentMenuId + 1);
			loadChapterContent(false, pagefactory.currentMenuId + 1, 4, true);
		} else if (resultNextMenu == 2) {
			readOver = true;
			menuid = pagefactory.currentMenuId - 1;
			loadChapterContent(false, pagefactory.currentMenuId - 1, 5, false);
		} else {
			menuid = pagefactory.currentMenuId;
			loadChapterContent(false, pagefactory.currentMenuId, 4, false);
		}
	}

	/**
	 * 初始化小提示框
	 */
	private void init_prompt() {
		// An empty bookread_prompt preference means the tip was never dismissed; showing it also
		// leaves full-screen mode.
		String strValue = AppConfig.getAppConfig(this).getPref(
				"bookread_prompt", "");
		if (StringUtils.isEmpty(strValue)) {
			prompt = (LinearLayout) findViewById(R.id.prompt_02);
			prompt.setOnClickListener(this);
			if (prompt.getVisibility() == View.GONE) {
				bookReadSettingUi.exitFullScreen();
				prompt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 隐藏小提示框
	 */
	private boolean init_hiddle_prompt() {
		// Hides the tip, returns to full screen and stores "1" so init_prompt never shows it
		// again; returns whether anything was hidden.
		if (prompt != null && prompt.getVisibility() == View.VISIBLE) {
			prompt.setVisibility(View.GONE);
			bookReadSettingUi.setFullScreen();
			AppConfig.getAppConfig(this).setPref("bookread_prompt", "1");
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chapter picked with a resume mode: the factory is rebuilt and opened through what 2
		// with the returned continueread and buf_begin.
		if (requestCode == 1001 && resultCode == 1002) {
			menuid = data.getExtras().getInt("menuid");
			continueread = data.getExtras().getInt("continueread");
			buf_begin = data.getExtras().getInt("buf_begin", 0);// 阅读位置
			pagefactory = new BookPageFactory(width, height,
					bookReadSettingUi.fontsize, readStyle, bookInfo.BookId,
					this, bookInfo, appContext.GetPlatformId(),menuInfoList);

			pagefactory.setElectricity(electricity);

			initUserSetData();
			showLoading(false, menuid);
			loadChapterContent(false, menuid, 2, true);
		} else if (requestCode == 1002 && resultCode == 1001) {
			String rdreadspecialeffects = AppConfig.getAppConfig(this)
					.getPref("rdreadspecialeffects", "0");// 阅读效果
			// Effect "1" switches to the vertical reader, and a different page effect restarts
			// this activity; both pass continueread 1 so the saved history position is used.
			if (rdreadspecialeffects.equals("1")) {
				Intent intent = new Intent(this, BookReadVerticalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", bookInfo);
				bundle.putInt("menuid", pagefactory.currentMenuId);
				intent.putExtra("continueread", 1);
				intent.putExtra("from", from);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else if (!rdreadspecialeffects.equals(readType)) {
				Intent intent = new Intent(this, BookReadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", bookInfo);
				bundle.putInt("menuid", pagefactory.currentMenuId);
				intent.putExtra("continueread", 1);
				intent.putExtra("from", from);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}

			// Same effect: reload the colour index, refresh the settings UI and redraw the current
			// page with what 6.
			readStyle = Integer.parseInt(AppConfig.getAppConfig(this).getPref(
					"readstyle", "0"));// 阅读颜色
			bookReadSettingUi.Refresh();
			initUserSetData();
			loadChapterContent(false, menuid, 6, false);
		} else if (requestCode == REQUEST_LOGIN && resultCode == REQUEST_LOGIN) {// 登陆成功
			// After a login, the refresh button path reloads the chapter.
			onClick(errmsgView.refreshBt);
		} else if (requestCode == 20110
				&& resultCode == 10102) {// 跳转章节
			// A chapter jump always starts at the chapter beginning, since continueread and
			// buf_begin are reset to 0.
			menuid = data.getExtras().getInt("menuid");
			continueread = 0;
			buf_begin = 0;

			pagefactory = new BookPageFactory(width, height,
					bookReadSettingUi.fontsize, readStyle, bookInfo.BookId,
					this, bookInfo, appContext.GetPlatformId(),menuInfoList);
			pagefactory.setElectricity(electricity);
			initUserSetData();
			showLoading(false, menuid);
			loadChapterContent(false, menuid, 2, true);
		} 
		
		
		// Result 10103 for request 20110 only hides the loading view.
		if(requestCode == 20110
				&& resultCode == 10103){
			loadingContentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Bitmaps are recycled and queued tasks cancelled before the activity finishes.
		recycleMenery();
		ReaderApplication.getInstance().getAsyncTaskManager().cancelAll();
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	private void recycleMenery() {
		// Each bitmap is set to null after recycling so a second call skips it.
		if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
			mCurPageBitmap.recycle();
			mCurPageBitmap = null;
		}
		if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
			mNextPageBitmap.recycle();
			mNextPageBitmap = null;
		}
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			bookReadSettingUi.setFullScreen();
			bookReadSettingUi.hiddenSetting();
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest
			// battery state at once; onPause unregisters it, and the catch there covers a receiver
			// that was never registered.
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(receiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 音量减
			if (AppConfig.getAppConfig(BookReadActivity.this).getBooleanPref(
					"voiceflag", true)) {
				if (pageWidget instanceof PageWidget3D) {
					// Key presses are ignored while a 3D turn is still animating.
					if (!((PageWidget3D) pageWidget).getScrollerIsFinish()) {
						return true;
					}
					// Volume down is a forward non-corner turn: direction forward, corner distance
					// width, and voiceKeyCode so case 4 animates from (width, 0).
					PageWidget3D.pointFlag = false;
					PageWidget3D.directionFlag = true;
					PageWidget3D.mTouchToCornerDis = width;
					voiceKeyCode = true;
					if (flag) {
						nextPage();
						flag = false;
					} else if (!loading_content) {
						nextPage();
					}
				}
				if (pageWidget instanceof PageWidget) {
					if (!((PageWidget) pageWidget).getScrollerIsFinish()) {
						return true;
					}
					// xMove 0 and bNextFlag true make case 4 play the whole forward turn on
					// PageWidget.
					if (!loading_content) {
						bNextFlag = true;
						xMove = 0;
						nextPage();
					}
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量加
			if (AppConfig.getAppConfig(BookReadActivity.this).getBooleanPref(
					"voiceflag", true)) {
				if (pageWidget instanceof PageWidget3D) {
					if (!((PageWidget3D) pageWidget).getScrollerIsFinish()) {
						return true;
					}
					PageWidget3D.pointFlag = false;
					// Volume up is the backward version: directionFlag false and prePage.
					PageWidget3D.directionFlag = false;
					PageWidget3D.mTouchToCornerDis = width;
					voiceKeyCode = true;

					if (flag) {
						prePage();
						flag = false;
						// On chapter 1 with no earlier page the key is consumed with nothing
						// turned.
						if (menuid == 1
								&& ((PageWidget3D) pageWidget).DragToRight()
								&& !preFlag) {
							return true;
						}
					} else if (!loading_content) {
						prePage();
						if (menuid == 1
								&& ((PageWidget3D) pageWidget).DragToRight()
								&& !preFlag) {
							return true;
						}
					}
				}
				if (pageWidget instanceof PageWidget) {
					if (!((PageWidget) pageWidget).getScrollerIsFinish()) {
						return true;
					}
					if (!loading_content) {
						bNextFlag = false;
						xMove = 0;
						prePage();
					}
				}
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	private float electricity;

	/**
	 * 电量广播接收
	 */
	private class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Charge fraction is level over scale; level 45 and scale 100 give 0.45, which is
			// stored for factories built later.
			int current = intent.getExtras().getInt("level");
			int total = intent.getExtras().getInt("scale");
			electricity = (float) current / total;
			if (pagefactory != null) {
				pagefactory.setElectricity(electricity);
			}
		}
	}

	/**
	 * 翻转效果消息
	 */
	private class PageWidgetListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent e) {

			if (pagefactory == null) {
				return false;
			}

			// A down event that reports edge flags is consumed with no action.
			if (e.getAction() == MotionEvent.ACTION_DOWN
					&& e.getEdgeFlags() != 0) {
				return true;
			}

			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				if (!((PageWidget) pageWidget).getScrollerIsFinish()) {
					return false; // 如果实现过渡效果，则需要等确认前一次MotionEvent事件结束
				}
				isloadBitMap = false;// 初始化手势
				xMove = 0;
				int y = (int) e.getY();
				xMoveDefault = (int) e.getX(); // 记录按下时的位置
				// The menu box is a square of width / 3 on each side centred on the screen; on 720
				// by 1280 it covers x 240 to 480 and y 520 to 760.
				int xarea = width / 3;
				int yarea = width / 3;
				if (xMoveDefault <= (width / 2 + xarea / 2)
						&& xMoveDefault >= (width / 2 - xarea / 2)
						&& y <= (height / 2 + yarea / 2)
						&& y >= (height / 2 - yarea / 2)) {
					// 触摸中间区域打开设置菜单
					loadChapterContent(false, pagefactory.currentMenuId, 1,
							false);
					return false;
				}
			}

			if (e.getAction() == MotionEvent.ACTION_MOVE) {
				xMove = (int) (xMoveDefault - e.getX());
				if (Math.abs(xMove) > 2) { // 如果不大于2时不会触发移动事件
					// The first move past the threshold fixes the direction and requests the page;
					// later moves only drag the turn with finish false.
					if (!isloadBitMap) {
						if (xMove < 0) {// 翻到前一页
							bNextFlag = false;
						} else {
							bNextFlag = true;// 下一页
						}
						if (bNextFlag) {// 下一页
							if (!loading_content) {
								nextPage();
							}
						} else {
							if (!loading_content) {
								prePage();
							}
						}
						isloadBitMap = true;
						return true;
					} else {
						// Backward drags animate only while an earlier page exists; forward drags
						// always do.
						if (!bNextFlag && preFlag) {
							((PageWidget) pageWidget).doTouchEvent(bNextFlag,
									false, xMove);
						} else if (bNextFlag) {
							((PageWidget) pageWidget).doTouchEvent(bNextFlag,
									false, xMove);
						}
					}
				} else {
					xMove = 0;
				}
			}

			if (e.getAction() == MotionEvent.ACTION_UP) {
				if (!isloadBitMap) {
					// A tap with no drag turns by the side pressed: on a 720-wide screen x 500 is
					// past 360 and goes forward.
					bNextFlag = xMoveDefault > width / 2 ? true : false;
					if (bNextFlag) {// 下一页
						if (!loading_content) {
							nextPage();
						}
					} else {
						if (!loading_content) {
							prePage();
						}
					}
				}
				// After a drag, the release plays the rest of the turn with finish true.
				if (xMove != 0 && isloadBitMap) {
					if (!bNextFlag && preFlag) {
						((PageWidget) pageWidget).doTouchEvent(bNextFlag, true,
								xMove);
					} else if (bNextFlag) {
						((PageWidget) pageWidget).doTouchEvent(bNextFlag, true,
								xMove);
					}
				}
			}
			return true;
		}
	}

	/**
	 * Statics shared between the 3D listener and myHandler: onDownUp marks a tap so cases 3 and 4
	 * start the animation once the bitmaps are ready, and onMoveFlag marks a drag that passed its
	 * threshold so release starts it here.
	 */
	public static boolean onDownUp = false;
	public static boolean onMoveFlag = false;

	/**
	 * 翻页效果消息
	 */
	private class PageWidget3DListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent e) {

			if (pagefactory == null) {
				return false;
			}
			if (e.getAction() == MotionEvent.ACTION_DOWN
					&& e.getEdgeFlags() != 0) {
				return true;
			}

			// Touches are ignored while the settings menu or the loading view is showing.
			if (getIsSettingVisible()
					|| loadingContentView.getVisibility() == View.VISIBLE) {// 菜单或加载提示显示时不能点击
				return false;
			} else {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					// The menu box is the middle third in both directions and works only when no
					// turn is animating; on 720 by 1280 it covers x 240 to 480 and y 426 to 852.
					if (e.getAction() == MotionEvent.ACTION_DOWN
							&& e.getX() >= width / 3
							&& e.getX() <= width / 3 * 2
							&& e.getY() >= height / 3
							&& e.getY() <= height / 3 * 2
							&& ((PageWidget3D) pageWidget).getScrollerIsFinish()) {
						loadChapterContent(false, pagefactory.currentMenuId, 1,
								false);
						return false;
					}
					if (!((PageWidget3D) pageWidget).getScrollerIsFinish()) {
						return false; // 如果实现过渡效果，则需要等确认前一次MotionEvent事件结束
					}

					isloadBitMap = false;// 初始化手势
					onDownUp = false;
					onMoveFlag = false;
					xMove = 0;
					xMoveDefault = (int) e.getX();
					PageWidget3D.mTouch.x = e.getX();
					PageWidget3D.mTouch.y = e.getY();
					// 根据上下左右4个位置判断鼠标点击的位置，以判断翻页方式
					if ((e.getX() < width / 2)
							|| (e.getY() > pointY && e.getY() < (height - pointY))) {
						PageWidget3D.pointFlag = false;
					} else {
						PageWidget3D.pointFlag = true;
					}

					// 获取拖拽角 和 翻页方向
					((PageWidget3D) pageWidget).calcCornerXY(e.getX(),
							e.getY());
					// Non-corner drags set the corner distance to the full width.
					if (!PageWidget3D.pointFlag) {
						PageWidget3D.mTouchToCornerDis = width;
					}
					if (((PageWidget3D) pageWidget).DragToRight()) {
						PageWidget3D.directionFlag = false;
					} else {
						PageWidget3D.directionFlag = true;
					}

				}

				if (e.getAction() == MotionEvent.ACTION_MOVE) {
					onDownUp = false;
					xMove = (int) (xMoveDefault - e.getX());
					// Non-corner drags use the moveWidth threshold; corner drags use 5 pixels
					// below.
					if (!PageWidget3D.pointFlag) {
						if (Math.abs(xMove) > moveWidth) {
							if (!isloadBitMap) {
								if (xMove < 0) {// 翻到前一页
									PageWidget3D.directionFlag = false;

									if (flag) {// 上一页
										prePage();
										// Returns before flag is cleared and isloadBitMap is set,
										// so on chapter 1 with no earlier page each later move
										// tries again.
										if (menuid == 1
												&& ((PageWidget3D) pageWidget)
														.DragToRight()
												&& !preFlag) {
											return false;
										}
										flag = false;
									} else if (!loading_content
											&& ((PageWidget3D) pageWidget)
													.canDragOver()) {
										prePage();
										if (menuid == 1
												&& ((PageWidget3D) pageWidget)
														.DragToRight()
												&& !preFlag) {
											return false;
										}
									}
								} else {
									PageWidget3D.directionFlag = true;
									if (flag) {// 下一页
										nextPage();
										flag = false;
									} else if (!loading_content
											&& ((PageWidget3D) pageWidget)
													.canDragOver()) {
										nextPage();
									}
								}
								isloadBitMap = true;
								onMoveFlag = true;
							} else {
								// Once the book is finished, or the finger is below the screen,
								// moves are consumed without drawing.
								if (e.getY() > height || readOver) {
									return true;
								}
								PageWidget3D.mTouch.x = e.getX();
								PageWidget3D.mTouch.y = e.getY();
								((PageWidget3D) pageWidget).invalidate();
								// Reaching the right edge rewrites the event to ACTION_UP and
								// replays it, ending the turn; going past the bottom clamps y to
								// the height first.
								if (PageWidget3D.mTouch.x >= width) {
									e.setAction(MotionEvent.ACTION_UP);
									onTouch(v, e);
								}

								if (PageWidget3D.mTouch.y > height) {
									PageWidget3D.mTouch.y = height;
									e.setAction(MotionEvent.ACTION_UP);
									onTouch(v, e);
									return false;
								}

							}
						} else {
							xMove = 0;
						}
					} else {
						// Unlike the non-corner path, onMoveFlag is set as soon as the move passes
						// 5 pixels, even before a page is requested.
						if (Math.abs(xMove) > 5) { // 如果小于5时不会出现取消效果
							onMoveFlag = true;
							if (!isloadBitMap) {
								if (xMove < 0) {// 翻到前一页
									PageWidget3D.directionFlag = false;

									if (flag) {// 上一页
										prePage();
										if (menuid == 1
												&& ((PageWidget3D) pageWidget)
														.DragToRight()
												&& !preFlag) {
											return false;
										}
										flag = false;
									} else if (!loading_content
											&& ((PageWidget3D) pageWidget)
													.canDragOver()) {
										prePage();
										if (menuid == 1
												&& ((PageWidget3D) pageWidget)
														.DragToRight()
												&& !preFlag) {
											return false;
										}
									}
								} else {
									PageWidget3D.directionFlag = true;
									if (flag) {// 下一页
										nextPage();
										flag = false;
									} else if (!loading_content
											&& ((PageWidget3D) pageWidget)
													.canDragOver()) {
										nextPage();
									}
								}
								isloadBitMap = true;
							} else {
								if (e.getY() > height || readOver) {
									return true;
								}
								PageWidget3D.mTouch.x = e.getX();
								PageWidget3D.mTouch.y = e.getY();
								((PageWidget3D) pageWidget).invalidate();
								if (PageWidget3D.mTouch.x >= width) {
									e.setAction(MotionEvent.ACTION_UP);
									onTouch(v, e);
								}

								if (PageWidget3D.mTouch.y > height) {
									PageWidget3D.mTouch.y = height;
									e.setAction(MotionEvent.ACTION_UP);
									onTouch(v, e);
									return false;
								}
							}
						} else {
							xMove = 0;
						}
					}
				}

				if (e.getAction() == MotionEvent.ACTION_UP) {
					PageWidget3D.mTouch.x = e.getX();
					PageWidget3D.mTouch.y = e.getY();
					// A drag finishes from the release point; with no drag the tap picks its
					// direction from DragToRight, and the animation starts in myHandler after the
					// page is drawn.
					if (onMoveFlag) {
						((PageWidget3D) pageWidget).startAnimation();
						((PageWidget3D) pageWidget).invalidate();
						onMoveFlag = false;
					} else {
						onDownUp = true;
						if (((PageWidget3D) pageWidget).DragToRight()) {
							if (flag) {// 上一页
								prePage();
								if (menuid == 1
										&& ((PageWidget3D) pageWidget)
												.DragToRight() && !preFlag) {
									return false;
								}
								flag = false;
							} else if (!loading_content
									&& ((PageWidget3D) pageWidget)
											.canDragOver()) {
								prePage();
								if (menuid == 1
										&& ((PageWidget3D) pageWidget)
												.DragToRight() && !preFlag) {
									return false;
								}
							}
						} else {
							// Forward tap path: the first turn skips the checks, later ones need
							// no load running and canDragOver.
							if (flag) {// 下一页
								nextPage();
								flag = false;
							} else if (!loading_content
									&& ((PageWidget3D) pageWidget)
											.canDragOver()) {
								nextPage();
							}
						}
					}
				}
				return true;
			}
		}
	}

}
