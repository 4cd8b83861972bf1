/*
 * Shows a book's chapter list, lets the reader jump through it with a seek bar, and routes a
 * tapped chapter to login, ordering or the reader. onCreateView starts a worker thread that reads
 * the last-read history and calls requestData, which has BookMenuNewUtil report chapters to
 * handler as message 10002; refreshUI then binds the adapter, seek bar and scroll listener. Taps
 * check the cached "ggid" value, the per-book auto-buy preference and the chapter's VIP, cache and
 * order flags. Results from login (12201/12202) reload the list and results from ordering
 * (20320/10102) open the chosen chapter. The host activity must implement
 * OnRefreshProgressListener.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BookMenuAdapter;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookMenuNewUtil;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookMenu extends Fragment implements AdapterView.OnItemClickListener {
	// 书籍目录
	private View bookselfV;
	private ListView menuLv;
	private SeekBar fastSb;
	private TextView chapterTips;
	private int bookId;
	private BookMenuAdapter menuAdapter;
	private String from;
	private List<BookMenu> bookMenuList = new ArrayList<BookMenu>();
	private Activity activity;

	private BookMenu bookmenu;
	private BookInfo info;

	private BookMenuNewUtil bookMenuUtil;
	private BookHistory bookhis;
	/**
	 * A 1-based chapter id kept as a string and parsed with parseInt wherever used; the default
	 * "1" maps to list position 0. It is overwritten from the worker thread once history is read.
	 */
	private String lastReadMenu = "1";
	private String percent;
	private Thread thread;

	// 调整章节进度条--利用拖动进度条快速跳到指定章节
	private SeekBar.OnSeekBarChangeListener fastChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 获得此时拖到seekBar的位置
			// 跳转ListView到相应的位置并用TextView提示
			menuLv.setSelection(progress);
			if (activity != null) {
				String tips = activity.getResources().getString(
						R.string.book_menu_tips_left)
						+ (progress + 1)
						+ activity.getResources().getString(
								R.string.book_menu_tips_right);
				chapterTips.setText(tips);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 当准备拖动seekBar的时候，设置TextView可见
			chapterTips.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 当停止拖动seekBar的时候，设置TextView隐藏
			chapterTips.setVisibility(View.GONE);
		}
	};

	/**
	 * "0" or "2" selects BookReadActivity; any other value selects BookReadVerticalActivity.
	 */
	private String readStyle;

	private OnRefreshProgressListener listener;

	// ==================================
	// Life cycle
	// ==================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so activity is already set when the preference is read.
		readStyle = AppConfig.getAppConfig(activity).getPref(
				"rdreadspecialeffects", "0");
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bookselfV = inflater.inflate(R.layout.activity_book_menu, container,
				false);

		Bundle bundle = getArguments();
		bookId = bundle.getInt("bookId", 0);
		from = bundle.getString("from");

		initUI();
		// A bookId of 0 skips all loading, leaving the list empty and the seek bar unset.
		if (bookId != 0) {

			// Two history reads happen: an asynchronous one that reports to handler, and a
			// blocking one in the thread below whose result sets lastReadMenu and percent.
			BookHistoryUtil bookHistoryUtil = new BookHistoryUtil(handler);// 读取最后阅读目录
			bookHistoryUtil.execute(6, bookId);
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					bookhis = new BookHistoryUtil().GetBookId(bookId);

					if (bookhis != null) {
						lastReadMenu = String.valueOf(bookhis.menu_id);
						// String.valueOf of an int never yields null, so percent is copied
						// whenever a history row exists.
						if (lastReadMenu != null) {
							percent = bookhis.percent;
						}
					}

					// Runs on this worker thread; the chapters reach the UI only through handler.
					requestData(false);
				}
			});
			thread.start();
		}
		return bookselfV;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("menu", requestCode + "," + resultCode);
		// Reopens the chapter kept in the bookmenu and info fields by the tap that started the
		// order screen, so those fields must still hold that tap's values.
		if (requestCode == 20320 && resultCode == 10102) {
			if (from != null && from.equals("intro")) {
				Intent intent;
				if (readStyle.equals("0")
						|| readStyle.equals("2")) {
					intent = new Intent(activity, BookReadActivity.class);
				} else {
					intent = new Intent(activity, BookReadVerticalActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", info);
				bundle.putInt("menuid", bookmenu.MenuId);
				intent.putExtra("continueread", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				activity.finish();
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			} else {
				setBackBookRead(info, bookmenu);
			}

		}

		// Back from the login screen: the list is reloaded with refresh true, but the tapped
		// chapter is not opened.
		if (requestCode == 12201 && resultCode == 12202) {
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					requestData(true);// 重新刷新目录
				}
			});
			thread.start();
		}
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thread != null) {
			// interrupt only sets the thread's interrupt flag; work already running inside it may
			// continue.
			thread.interrupt();
			thread = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		bookmenu = bookMenuList.get(position);
		info = new BookInfo();
		info.BookId = bookId;

		// The preference is stored per book under "IS_AUTO_BUY" plus the id; an empty value
		// becomes "2", and only "1" counts as auto-buy.
		String is_auto_buy = SharePreferenceUtils.getString(activity,
				"USER_CONFIG", "IS_AUTO_BUY" + bookId);
		if (StringUtils.isEmpty(is_auto_buy)) {
			is_auto_buy = "2";
		}
		// An empty cached "ggid" sends the user to login first, with request code 12201.
		if (StringUtils.isEmpty(CacheUtils.getInstance().getDiskCache("ggid"))) {
			Intent it = new Intent(activity, UserLoginActivity.class);
			it.putExtra("bookInfo", info);
			it.putExtra("frompage", "menu");
			it.putExtra("bookid", bookId);
			it.putExtra("menuid", bookmenu.MenuId);
			startActivityForResult(it, 12201);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
		} else {

			if (from != null && from.equals("intro")) {
				// Only VIP chapters that are not cached need an order check; unordered ones open
				// directly under auto-buy or go to the order screen for result 20320, and every
				// other chapter opens straight away.
				if (bookmenu.IsVip && !bookmenu.isCache) {// vip章节
					if (!bookmenu.HasOrder) {
						if (is_auto_buy.equals("1")) {// 自动购买
							Intent intent;
							if (readStyle.equals("0")
									|| readStyle.equals("2")) {
								intent = new Intent(activity,
										BookReadActivity.class);
							} else {
								intent = new Intent(activity,
										BookReadVerticalActivity.class);
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("bookInfo", info);
							bundle.putInt("menuid", bookmenu.MenuId);
							intent.putExtra("continueread", 0);
							intent.putExtras(bundle);
							startActivity(intent);
							activity.finish();
							activity.overridePendingTransition(
									R.anim.push_left_in, R.anim.alpha_out);
						} else {// 不自动购买

							Intent intent = new Intent(activity,
									OrderActivity.class);
							intent.putExtra("bookInfo", info);
							Bundle bundle = new Bundle();
							bundle.putInt("bookid", bookId);
							bundle.putInt("menuid", bookmenu.MenuId);
							intent.putExtras(bundle);
							startActivityForResult(intent, 20320);
							activity.overridePendingTransition(
									R.anim.push_up_in, R.anim.alpha_out);
						}
					}
					else {// 已购买
						if (bookmenu.HasOrder) {

							Intent intent;
							if (readStyle.equals("0")
									|| readStyle.equals("2")) {
								intent = new Intent(activity,
										BookReadActivity.class);
							} else {
								intent = new Intent(activity,
										BookReadVerticalActivity.class);
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("bookInfo", info);
							bundle.putInt("menuid", bookmenu.MenuId);
							intent.putExtra("continueread", 0);
							intent.putExtras(bundle);
							startActivity(intent);
							// This path sets a result code with no data before finishing; the
							// other intro paths finish without one.
							activity.setResult(ONCLICK_MENU_RESULT_CODE);
							activity.finish();
							activity.overridePendingTransition(
									R.anim.push_left_in, R.anim.alpha_out);
						}
					}
				} else { // 非vip章节

					Intent intent;
					if (readStyle.equals("0")
							|| readStyle.equals("2")) {
						intent = new Intent(activity, BookReadActivity.class);
					} else {
						intent = new Intent(activity,
								BookReadVerticalActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("bookInfo", info);
					bundle.putInt("menuid", bookmenu.MenuId);
					intent.putExtra("continueread", 0);
					intent.putExtras(bundle);
					startActivity(intent);
					activity.finish();
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);

				}
			} else {

				// Compares the last-read chapter id with MenuId, not the row: with lastReadMenu
				// "7", tapping the chapter whose MenuId is 7 just closes without a result.
				if (Integer.parseInt(lastReadMenu) != bookmenu.MenuId) {
					if (bookmenu.IsVip && !bookmenu.isCache) {// vip章节
						if (!bookmenu.HasOrder) {
							if (is_auto_buy.equals("1")) {// 自动购买
								setBackBookRead(info, bookmenu);
							} else {// 不自动购买
								Intent intent = new Intent(activity,
										OrderActivity.class);
								intent.putExtra("bookInfo", info);
								Bundle bundle = new Bundle();
								bundle.putInt("bookid", bookId);
								bundle.putInt("menuid", bookmenu.MenuId);
								intent.putExtras(bundle);
								startActivityForResult(intent, 20320);
								activity.overridePendingTransition(
										R.anim.push_up_in, R.anim.alpha_out);
							}
						}
						else {// 已购买
							if (bookmenu.HasOrder) {
								setBackBookRead(info, bookmenu);

							}
						}
					} else { // 非vip章节
						setBackBookRead(info, bookmenu);
					}
				} else {
					activity.finish();
					activity.overridePendingTransition(R.anim.alpha_in,
							R.anim.push_right_out);
				}

			}
		}
	}

	/**
	 * Returns the chapter to the host activity with ONCLICK_MENU_RESULT_CODE, continueread 0,
	 * menuid and bookInfo, then closes it with the slide-out animation.
	 */
	private void setBackBookRead(BookInfo info, BookMenu bookmenu) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bookInfo", info);
		intent.putExtra("continueread", 0);
		intent.putExtra("menuid", bookmenu.MenuId);
		intent.putExtras(bundle);
		activity.setResult(ONCLICK_MENU_RESULT_CODE, intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.alpha_in,
				R.anim.push_right_out);
	}

	private void initUI() {
		fastSb = (SeekBar) bookselfV.findViewById(R.id.sb_book_menu_index);
		menuLv = (ListView) bookselfV.findViewById(R.id.lv_book_menu);
		chapterTips = (TextView) bookselfV.findViewById(R.id.tv_book_menu_name);
	}

	/**
	 * 加载书籍目录
	 */
	@SuppressLint("NewApi")
	private void requestData(boolean refresh) {
		// Skipped once the fragment is detached. doInBackground is called directly, so it runs on
		// the calling thread, which here is always one of the worker threads started above.
		if (activity != null) {
			bookMenuUtil = new BookMenuNewUtil(activity, bookId, handler, refresh);
			bookMenuUtil.doInBackground();
		}
	}

	public static final int ONCLICK_MENU_RESULT_CODE = 1002;

	private void refreshUI() {
		// 设置书籍目录
		if (menuAdapter == null) {
			// The adapter is built once, with the highlighted position as a string (lastReadMenu
			// "7" gives "6") and percent; later loads refill the same bookMenuList object, so
			// notifyDataSetChanged is enough.
			menuAdapter = new BookMenuAdapter(activity, bookMenuList,
					(Integer.parseInt(lastReadMenu) - 1) + "", percent);
			menuLv.setAdapter(menuAdapter);
		} else {
			menuAdapter.notifyDataSetChanged();
		}

		// 设置拖动条的位置、最大值、滚动事件
		fastSb.setProgress(Integer.parseInt(lastReadMenu) - 1);
		// 设置最大值
		fastSb.setMax(bookMenuList.size());
		// 设置拖动条拖动监听器
		fastSb.setOnSeekBarChangeListener(fastChangeListener);
		// 选中目录
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				menuLv.setSelection(Integer.parseInt(lastReadMenu) - 1);
			}
		}, 200);

		// Item taps are only enabled once a chapter list has arrived.
		menuLv.setOnItemClickListener(this);

		// 设置菜单滚动监听器
		menuLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While the list is dragged or flung, onScroll calls setProgress, which would fire
				// fastChangeListener and move the list back; the listener is therefore removed
				// then and restored when scrolling stops.
				switch (scrollState) {
				// 滚动停止
				case SCROLL_STATE_IDLE:
					// 设置拖动条拖动监听器
					fastSb.setOnSeekBarChangeListener(fastChangeListener);
					break;
				// 滚动
				case SCROLL_STATE_TOUCH_SCROLL:
					// 拖动时不能响应Seekbar的拖动
					fastSb.setOnSeekBarChangeListener(null);
					break;
				// 滚动过程
				case SCROLL_STATE_FLING:
					// 快速滚动时不能响应Seekbar的拖动
					fastSb.setOnSeekBarChangeListener(null);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 跟着滚动条走
				if (firstVisibleItem == totalItemCount - visibleItemCount) {
					// 如果当前位置等于最长条目数-当前ListView中显示的条目的数量
					fastSb.setProgress(totalItemCount);
				} else {
					fastSb.setProgress(firstVisibleItem);
				}

			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The host activity must implement OnRefreshProgressListener, otherwise attaching throws a
		// ClassCastException naming that activity.
		try {
			listener = (OnRefreshProgressListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implementOnArticleSelectedListener");
		}
	}

	public interface OnRefreshProgressListener {
		public void onRefreshProgress();
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10002:
				// A null payload leaves the current list untouched, but the host is still told to
				// refresh its progress.
				if (msg.obj != null) {
					bookMenuList.clear();
					// Copying into the existing list keeps the object the adapter holds, instead
					// of replacing it.
					bookMenuList.addAll((List<BookMenu>) msg.obj);
					refreshUI();
				}
				listener.onRefreshProgress();
				break;
			default:
				break;
			}
			// Returning false lets Handler's own handleMessage run afterwards, which does nothing
			// here.
			return false;
		}
	});

}
