/*
 * Shows a book's introduction inside BookDetailActivity, first from the BookInfo in the host's
 * intent and then from details loaded in the background. requestData starts two loads that report
 * through the shared handler: message 1001 replaces bookInfo and runs refreshUI, and 1002 stores
 * reward data and runs refreahRewardUI. The read and download buttons stay disabled until
 * refreshUI enables them. Clicks open the chapter menu, rewards, offline download, the reader or a
 * label search. Adding to the shelf runs an async collection task whose callback clears
 * addingCollection, and reading history is re-read on resume to update the read button.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BookIntroLabelAdapter;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.RewardInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookInfoNewUtil;
import com.evrotia.bookv4.logic.RewardInfoUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookLabelSearchActivity;
import com.evrotia.bookv4.ui.BookMenuActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.OfflineDnldChapterActvity;
import com.evrotia.bookv4.ui.RewardActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍介绍界面 Fragment
 */
public class FragmentBookIntroduce extends Fragment implements 
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set in onAttach and cleared in onDetach; the handler checks it for null because loaded
	 * results can arrive after the fragment is detached.
	 */
	private BookDetailActivity activity;
	private ImageView bookPicIv, bookPicIvTip, moreDetailIv;
	private Button startReadBt, addBookSelfBt, btnDownload;
	private TextView bookNameTv, authorAndTypeTv, updateTv, wordTv,
			dashangTopTv, introDetailTv, lastChapterTv, 
			moreDetailTv, vipTv, rank_book;
	private LinearLayout l_update;
	private RelativeLayout rewardBt;
	private ViewFlipper rewardVF;
	/**
	 * Menu id handed to the reader; starts at 1 and is replaced only by a history menu_id greater
	 * than 0.
	 */
	private int lastReadMenu = 1; // 最后阅读
	private BookInfo bookInfo;
	private RewardInfo rewardInfo;
	/**
	 * isMore is true while the introduction is collapsed to 4 lines; addingCollection is true from
	 * the shelf click until the collection task reports 1005; isRefresh is set for the
	 * "single_fisrt" origin and passed to BookInfoNewUtil.execute.
	 */
	private boolean isMore = true, addingCollection = false, isRefresh;
	private BookIntroLabelAdapter introLabelAdapter;
	private BookInfoNewUtil bookInfoUtil;
	private RewardInfoUtil rewardInfoUtil;
	private BookCollectionAsynUtil collectionAsynUtil;
	private ProgressBar pb_intro;
	private View mainView;
	private LinearLayout lo_intro_new;
	private DollGridView labelGdv;
	private LinearLayout moreDetailLv, lo_intro_label;
	private FinalBitmap fb;
	private String from;
	/**
	 * Tags split from bookInfo.Tags in refreshUI; onItemClick indexes it by grid position.
	 */
	private String[] list;
	private ReaderDialog loadDialog;
	private ReaderApplication readerApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fb = FinalBitmap.create(activity);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		// Kept so the collection callback can reach fragmentBookself; onCreate reads the activity
		// field, which onAttach has already set by this point in the Fragment lifecycle.
		readerApplication = (ReaderApplication) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view; mainView
		// must be set before initUI looks up views in it.
		mainView = inflater.inflate(R.layout.fragment_book_introduce, container, false);
		initUI();
		return mainView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to BookDetailActivity; any other host throws
		// ClassCastException.
		this.activity = ((BookDetailActivity) activity);
	}
	
	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	/**
	 * 控件的初始化
	 */
	private void initUI() {
		// The intent's BookInfo gives the first values shown; the handler's message 1001 later
		// replaces it with the loaded details.
		Intent intent = activity.getIntent();
		if (intent != null) {
			bookInfo = (BookInfo) intent.getSerializableExtra("bookInfo");
			from = intent.getStringExtra("from");
		}

		bookPicIvTip = (ImageView) mainView.findViewById(R.id.iv_intro_book_pic_tip);
		rewardVF = (ViewFlipper) mainView.findViewById(R.id.vf_intro_reward);

		lo_intro_new = (LinearLayout) mainView.findViewById(R.id.lo_intro_new);
		l_update = (LinearLayout) mainView.findViewById(R.id.l_update);
		bookPicIv = (ImageView) mainView.findViewById(R.id.iv_intro_book_pic);
		bookNameTv = (TextView) mainView.findViewById(R.id.tv_intro_book_name);
		
		rank_book = (TextView) mainView.findViewById(R.id.rank_book);
		authorAndTypeTv = (TextView) mainView.findViewById(R.id.tv_intro_author_and_type);
		updateTv = (TextView) mainView.findViewById(R.id.tv_intro_update);
		wordTv = (TextView) mainView.findViewById(R.id.tv_intro_word);
		dashangTopTv = (TextView) mainView.findViewById(R.id.tv_intro_top_person);
		introDetailTv = (TextView) mainView.findViewById(R.id.tv_intro_detail);
		moreDetailTv = (TextView) mainView.findViewById(R.id.tv_intro_more);
		moreDetailLv = (LinearLayout) mainView.findViewById(R.id.rl_intro_more);
		moreDetailIv = (ImageView) mainView.findViewById(R.id.iv_intro_more);
		lastChapterTv = (TextView) mainView.findViewById(R.id.tv_intro_last_chapter);
		vipTv = (TextView) mainView.findViewById(R.id.tv_intro_new_chapter_vip);
		pb_intro = (ProgressBar) mainView.findViewById(R.id.pb_intro);
		startReadBt = (Button) mainView.findViewById(R.id.bt_intro_read);
		btnDownload = (Button) mainView.findViewById(R.id.iv_intro_download);
		rewardBt = (RelativeLayout) mainView.findViewById(R.id.rl_trend);
		addBookSelfBt = (Button) mainView.findViewById(R.id.bt_intro_add_to_bookself);
		lo_intro_label = (LinearLayout) mainView.findViewById(R.id.lo_intro_label);
		labelGdv = (DollGridView) mainView.findViewById(R.id.intro_label_gridview);
		labelGdv.setOnItemClickListener(this);
		// The label grid is made unfocusable so the cover image, which requests focus next, keeps
		// the initial focus.
		labelGdv.clearFocus();
		labelGdv.setFocusable(false);

		// 获取焦点
		bookPicIv.requestFocus();

		// Without a BookInfo no load starts and only the shelf button gets a listener, and onClick
		// ignores that button while bookInfo is null.
		if (bookInfo != null) {
			bookNameTv.setText(bookInfo.BookName != null ? bookInfo.BookName : "");
			authorAndTypeTv.setText(bookInfo.Author != null ? bookInfo.Author : "/"
					+ bookInfo.FtypeName != null ? bookInfo.FtypeName : "");
			updateTv.setText(bookInfo.PublishName != null ? bookInfo.PublishName : "");
			lastChapterTv.setText(bookInfo.NewMenu != null ? bookInfo.NewMenu : "");
			if (from != null && from.equals("single_fisrt")) {
				isRefresh = true;
				fb.display(bookPicIv, "file:///android_asset/" + bookInfo.BookId + "/bookpic.jpg");
			} else {
				fb.display(bookPicIv, bookInfo.Webface != null ? bookInfo.Webface : "");
			}
			// 访问网络
			requestData(bookInfo);

			BookHistory bookhis = BookHistoryUtil.GetBookId(bookInfo.BookId);
			// A history menu_id above 0 means a saved position; a nonzero buf_end also switches
			// the label to continue reading.
			if (bookhis != null && bookhis.menu_id > 0) {
				if (bookhis.buf_end != 0)
					startReadBt.setText(R.string.intro_continue_read);
				lastReadMenu = bookhis.menu_id;
			}

			if (bookInfo.IsNewMenuVip == 1) {
				vipTv.setText(R.string.intro_isvip);
			} else {
				vipTv.setText("");
			}

			// A book already on the shelf gets a disabled button with no listener.
			if (BookCollectionUtil.isExistCollection(bookInfo.BookId)) {
				addBookSelfBt.setText(R.string.book_had_collected);
				addBookSelfBt.setEnabled(false);
			} else {
				addBookSelfBt.setText(R.string.intro_book_add_to_bookself);
				addBookSelfBt.setOnClickListener(this);
			}

			startReadBt.setOnClickListener(this);
			btnDownload.setOnClickListener(this);
			rewardBt.setOnClickListener(this);
		} else {
			addBookSelfBt.setOnClickListener(this);
		}

		moreDetailLv.setOnClickListener(this);
		lo_intro_new.setOnClickListener(this);
		l_update.setOnClickListener(this);
		bookNameTv.setOnClickListener(this);

		// Done after both branches, so read and download stay disabled until refreshUI runs on
		// loaded details.
		startReadBt.setEnabled(false);
		btnDownload.setEnabled(false);
		rank_book.setOnClickListener(this);
	}

	/**
	 * 刷新打赏记录
	 */
	private void refreshReward() {
		// Names are paired two per flipper page, size being n/2 rounded up. For 5 names size is 3
		// and pages show (0,1), (2,3), (4,0): on an odd count the last page's second index j wraps
		// to 0. Pages are appended to any already in the flipper, and flipping starts even when
		// there are no names.
		if (rewardInfo != null && rewardInfo.last != null && rewardInfo.last.size() > 0) {
			int size = rewardInfo.last.size() / 2 + rewardInfo.last.size() % 2;
			for (int i = 0; i < size; i++) {
				int j = i * 2 + 1;
				if (j >= rewardInfo.last.size())
					j = 0;
				View view = LayoutInflater.from(activity).inflate(R.layout.item_viewflipper_reward, null);
				TextView tv_intro_reward1 = (TextView) view.findViewById(R.id.tv_intro_reward1);
				tv_intro_reward1.setText(rewardInfo.last.get(i * 2) != null ? rewardInfo.last.get(i * 2) : "");
				TextView tv_intro_reward2 = (TextView) view.findViewById(R.id.tv_intro_reward2);
				tv_intro_reward2.setText(rewardInfo.last.get(j) != null ? rewardInfo.last.get(j) : "");
				rewardVF.addView(view);
			}
		}
		rewardVF.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
		rewardVF.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_out));
		rewardVF.startFlipping();
		rewardVF.setVisibility(View.VISIBLE);
	}

	/**
	 * 请求数据
	 * @param bookInfo
	 */
	@SuppressLint("NewApi") 
	public void requestData(BookInfo bookInfo) {
		// Both loads share the handler and report as messages 1001 and 1002; the tasks are kept in
		// fields so onDestroy can cancel them.
		bookInfoUtil = new BookInfoNewUtil(activity, bookInfo.BookId,
				handler);
		bookInfoUtil.execute(isRefresh);
		rewardInfoUtil = new RewardInfoUtil(activity, handler);
		rewardInfoUtil.execute(bookInfo.BookId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Either field is still null if requestData never ran, which happens when the intent
		// carried no BookInfo.
		if (rewardInfoUtil != null)
			rewardInfoUtil.cancel(true);
		if (bookInfoUtil != null)
			bookInfoUtil.cancel(true);
	}

	/**
	 * 刷新界面
	 */
	private void refreshUI() {
		// 从后台取到数据后刷新界面
		if (!BookCollectionUtil.isExistCollection(bookInfo.BookId))
			addBookSelfBt.setEnabled(true);
		// Runs only from handler message 1001 after bookInfo is replaced; history is re-read
		// because it may have changed since initUI.
		startReadBt.setEnabled(true);
		btnDownload.setEnabled(true);

		BookHistory bookhis = BookHistoryUtil.GetBookId(bookInfo.BookId);
		if (bookhis != null && bookhis.menu_id > 0) {
			if (bookhis.buf_end != 0)
				startReadBt.setText(R.string.intro_continue_read);
			else
				startReadBt.setText(R.string.intro_book_start_read);
			lastReadMenu = bookhis.menu_id;
		} else
			startReadBt.setText(R.string.intro_book_start_read);

		bookNameTv.setText(bookInfo.BookName != null ? bookInfo.BookName : "");
		authorAndTypeTv.setText(bookInfo.Author);
		pb_intro.setVisibility(View.GONE);
		if (bookInfo.PublishName != null) {
			updateTv.setText(bookInfo.PublishName);
		}
		//Commend推荐值
		if(bookInfo.Commend >= 50000){
			getRankDrawable(R.drawable.intro_comment_rank3);
			rank_book.setText(getResources().getString(R.string.intro_rank3));
		}else if(bookInfo.Commend >= 10000){
			getRankDrawable(R.drawable.intro_comment_rank2);
			rank_book.setText(getResources().getString(R.string.intro_rank2));
		}else if(bookInfo.Commend >= 1000){
			getRankDrawable(R.drawable.intro_comment_rank1);
			rank_book.setText(getResources().getString(R.string.intro_rank1));
		}else if(bookInfo.Commend < 1000 ){
			rank_book.setVisibility(View.GONE);
		}
		// Word count followed by the localized unit string.
		wordTv.setText(bookInfo.Wordsum + activity.getString(R.string.intro_word));
		introDetailTv.setText(bookInfo.Detail);
		lastChapterTv.setText(bookInfo.NewMenu);
		if (bookInfo.IsNewMenuVip == 1) {
			vipTv.setText(R.string.intro_isvip);
		} else {
			vipTv.setText("");
		}

		if (!BookCollectionUtil.isExistCollection(bookInfo.BookId)) {
			// If the user tapped add while details were loading, the button already reads
			// collected; this guard keeps it from being reset before the collection task records
			// the book.
			if (!addingCollection) {
				addBookSelfBt.setText(R.string.intro_book_add_to_bookself);
				addBookSelfBt.setOnClickListener(this);
				addBookSelfBt.setEnabled(true);
			}
		}

		// Matches initUI: the asset cover for "single_fisrt" is kept, any other origin switches to
		// the web cover.
		if (from == null || !from.equals("single_fisrt")) {
			fb.display(bookPicIv, bookInfo.Webface);
		}

		// Tags is a comma-separated string, e.g. "a,b" gives two labels; the adapter is created
		// once and later only notified.
		if (!StringUtils.isEmpty(bookInfo.Tags)) {
			lo_intro_label.setVisibility(View.VISIBLE);
			list = bookInfo.Tags.split(",");
			if (introLabelAdapter == null) {
				introLabelAdapter = new BookIntroLabelAdapter(activity, list);
				labelGdv.setAdapter(introLabelAdapter);
			} else {
				introLabelAdapter.notifyDataSetChanged();
			}

		} else {
			lo_intro_label.setVisibility(View.GONE);
		}

		// Status 1 and 2 each pick their own tip image over the cover; any other value hides the
		// tip.
		if (bookInfo.Status == 1) {
			bookPicIvTip.setVisibility(View.VISIBLE);
			bookPicIvTip.setImageResource(R.drawable.book_intro_loading);
		} else if (bookInfo.Status == 2) {
			bookPicIvTip.setVisibility(View.VISIBLE);
			bookPicIvTip.setImageResource(R.drawable.book_intro_over);
		} else {
			bookPicIvTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置推荐等级图标
	 * @param id    图标资源
	 */
	private void getRankDrawable(int id) {
		Drawable drawable = getResources().getDrawable(id);
		// Places the badge above the rank text at the drawable's intrinsic size.
		FragmentBookIntroduce.this.rank_book.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}
	
	private void refreahRewardUI() {
		if (rewardInfo != null) {
			// An empty or "0" Wapallhit shows the no-reward text; any other value is wrapped
			// between the left and right tip strings.
			if(TextUtils.isEmpty(bookInfo.Wapallhit) || bookInfo.Wapallhit.equals("0"))
				dashangTopTv.setText(R.string.intro_no_reward);
			else
			    dashangTopTv.setText(activity.getString(R.string.intro_collect_tips_left) + bookInfo.Wapallhit
					+ activity.getString(R.string.intro_collect_tips_right));
			refreshReward();
		}
	}

	/**
	 * 加入书架功能
	 */
	@SuppressLint("SimpleDateFormat")
	private void collectBook() {
		// Stamps the collection time in local time and clears isDelete before passing a one-item
		// list to the task.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		bookInfo.CollectTime = sdf.format(new Date());
		bookInfo.isDelete = false;
		List<BookInfo> list = new ArrayList<BookInfo>();
		list.add(bookInfo);
		String userFlag = CacheUtils.getInstance().getDiskCache("ggid");
		// A missing or empty "ggid" entry in the disk cache falls back to the "tourist" user flag.
		if (userFlag == null || userFlag.equals("")) {
			userFlag = "tourist";
		}
		collectionAsynUtil = new BookCollectionAsynUtil(activity, list, userFlag,
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						// Code 1005 marks the bookshelf fragment visible and ends the adding
						// state; other codes are ignored, and returning false lets the Handler's
						// own handleMessage run as well.
						switch (msg.what) {
						case 1005:
							readerApplication.fragmentBookself.setUserVisibleHint(true);
							addingCollection = false;
							break;
						default:
							break;
						}
						return false;
					}
				}));
		collectionAsynUtil.setIsIntroduce(true);
		collectionAsynUtil.execute(1);
	}

	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		// Read on every click but used only by the read button; "0" is the default when the
		// preference is unset.
		String readStyle = AppConfig.getAppConfig(activity).getPref("rdreadspecialeffects", "0");
		switch (v.getId()) {
		case R.id.rank_book:
			// Uses the same 1000 threshold at which refreshUI shows the badge.
			if(bookInfo != null && bookInfo.Commend >= 1000 && activity != null){
				ReaderDialog rankDialog = new ReaderDialog(activity, 
						R.style.select_dialog, 7, 
						getResources().getString(R.string.dialog_title_tip),
						getResources().getString(R.string.dialog_hot_tip), 
						getResources().getString(R.string.dialog_hot_content));
				rankDialog.setCanceledOnTouchOutside(true);
				rankDialog.show();
			}
			break;
		case R.id.rl_intro_more:
			// Toggles the introduction between 20 and 4 lines along with the label and arrow
			// image.
			if (isMore) {
				introDetailTv.setMaxLines(20);
				moreDetailTv.setText(getResources().getString(R.string.book_introduce_cancle));
				isMore = false;
				// 修改更多ImageView图片
				moreDetailIv.setImageResource(R.drawable.intro_up_btn);
			} else {
				// 修改更多ImageView图片
				moreDetailIv.setImageResource(R.drawable.intro_down_btn);
				introDetailTv.setMaxLines(4);
				moreDetailTv.setText(getResources().getString(R.string.intro_book_more_detail));
				isMore = true;

			}
			break;
		case R.id.lo_intro_new:
		case R.id.l_update:
			if (bookInfo == null)
				break;
			Intent intent2 = new Intent(activity, BookMenuActivity.class);
			intent2.putExtra("bookId", bookInfo.BookId);
			intent2.putExtra("from", "intro");
			// Request code 30002 is shared with the reader launch so onActivityResult handles both
			// the same way.
			activity.startActivityForResult(intent2, 30002);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.rl_trend:
			if (bookInfo == null)
				break;
			Intent intent3 = new Intent(activity, RewardActivity.class);
			intent3.putExtra("bookInfo", bookInfo);
			intent3.putExtra("bookId", bookInfo.BookId);
			activity.startActivity(intent3);
			activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			break;
		case R.id.bt_intro_add_to_bookself:
			if (bookInfo == null)
				break;
			// Set before collectBook so a refreshUI arriving meanwhile does not re-enable the
			// button; the button is disabled before the task finishes.
			addingCollection = true;
			collectBook();
			addBookSelfBt.setEnabled(false);
			addBookSelfBt.setText(R.string.book_had_collected);
			break;
		case R.id.iv_intro_download:
		    // No null check here: the download button gets its listener only when bookInfo existed
		    // and is enabled only by refreshUI.
		    Intent intent0 = new Intent(activity, OfflineDnldChapterActvity.class);
		    intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent0.putExtra("bookInfo", bookInfo);
		    activity.startActivity(intent0);
		    activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
		    break;
		case R.id.bt_intro_read:
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfo);
			intent.putExtra("menuid", lastReadMenu);
			intent.putExtra("continueread", lastReadMenu >= 1 ? 1 : 0);
			// Style "0" or "2" opens BookReadActivity and "1" opens BookReadVerticalActivity.
			if (readStyle.equals("0") || readStyle.equals("2")) {
				intent.setClass(activity, BookReadActivity.class);
			} else if (readStyle.equals("1")) {
				intent.setClass(activity, BookReadVerticalActivity.class);
			}
			activity.startActivityForResult(intent, 30002);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 3002 result from either screen launched with 30002 also closes the host activity.
		if(requestCode == 30002 
				&& resultCode == 3002){
			activity.finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Updates the read label and lastReadMenu after returning from the reader; it only
		// switches the label to continue, never back.
		if(bookInfo != null){
			BookHistory bookhis = BookHistoryUtil.GetBookId(bookInfo.BookId);
			if (bookhis != null && bookhis.menu_id > 0) {
				if (bookhis.buf_end != 0)
					startReadBt.setText(R.string.intro_continue_read);
				lastReadMenu = bookhis.menu_id;
			}
		}
	}
	
	/**
	 * Built with the Handler(Callback) constructor on the thread creating the fragment, so the
	 * loads' results arrive on that thread's looper and can update views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				if (msg.obj != null) {
					// The loaded BookInfo replaces the intent copy and is shared with the host
					// activity; the UI refreshes only while attached.
					bookInfo = (BookInfo) msg.obj;
					// 记录bookInfo
					if (activity != null) {
						activity.bookInfo = bookInfo;
						if (activity != null) {
							refreshUI();
						}
					}
				}
				break;
			case 1002:
				if (msg.obj != null) {
					rewardInfo = (RewardInfo) msg.obj;
					refreahRewardUI();
				}
				break;
			// Result of a recommend-vote request: ErrorMsg "no_commend", "recommend_true" or
			// "recommend_error" picks the text; for "recommend_true" commend_num is read from the
			// Content JSON and stays empty if parsing fails, and any other ErrorMsg shows empty
			// content.
			case 10001: // 投推荐票
				loadDialog.dismiss();
				if (msg.obj != null) {
					Result result = (Result) msg.obj;
					if (activity != null) {
						String content = "";
						String commend_num = "";
						if (result.ErrorMsg.equals("no_commend")) {
							content = getResources().getString(R.string.no_commend);
						} else if (result.ErrorMsg.equals("recommend_true")) {
						    try {
								JSONObject jsonObject = new JSONObject(result.Content);
								commend_num = jsonObject.getString("commend_num");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						    content = String.format(getResources().getString(R.string.recommend_true), commend_num);
						} else if (result.ErrorMsg.equals("recommend_error")) {
							content = getResources().getString(R.string.recommend_faied);
						}
						ReaderDialog resultDialog = new ReaderDialog(activity, R.style.readerDialog, 2,
								getResources().getString(R.string.tips), content);
						resultDialog.show();
					}
				}

				break;

			default:
				break;
			}
			// Runs after every message, including unknown codes, so the progress bar hides once
			// any result arrives.
			pb_intro.setVisibility(View.GONE);
			return false;
		}
	});

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.intro_label_gridview:
			if (activity != null) {
				Intent intent = new Intent(activity, BookLabelSearchActivity.class);
				// The tapped tag is passed as the search key.
				intent.putExtra("key", list[position]);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			break;

		default:
			break;
		}
	}
}
