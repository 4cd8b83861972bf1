/*
 * Runs the book search screen. It shows hot keywords in a floating keyword view, offers stored
 * suggestions as the user types, and loads paged search results into one list with a status
 * footer. Helper tasks are given the shared handler, which treats message 1000 as a hot key list
 * and 1002 as a page of results. The request and handler code share keyname, searchList, pageNow,
 * currentTotal, transCodingCount and loading. requestSearch resets paging when start is 1, and
 * scrolling to the end asks for the next page only after a scroll state change and while no
 * request is outstanding.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BookSearchAdapter;
import com.evrotia.bookv4.adapter.SearchKeyAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.been.SearchKey;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.logic.BookSearchHotKeyUtil;
import com.evrotia.bookv4.logic.BookSearchUtil;
import com.evrotia.bookv4.logic.SearchKeyDaoUtil;
import com.evrotia.bookv4.logic.SearchKeyUtil;
import com.evrotia.bookv4.widget.KeywordsFlow;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.util.ArrayList;
import java.util.List;

public class BookSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Request code for the plugin list screen; when that screen returns RESULT_OK,
	 * onActivityResult reruns the search.
	 */
	public static final int DOWNLOAD_TRANSCODING = 10001;
	private List<String> hotkeys;
	private View footView;
	private KeywordsFlow keywordsFlow;
	/**
	 * Holds every page loaded for the current key and is cleared before a new key's first page;
	 * the adapter is built over this same instance, so it is changed in place and never replaced.
	 */
	private List<BookSearch> searchList = new ArrayList<BookSearch>();
	private BookSearchUtil searchUtil;
	private BookSearchHotKeyUtil bookSearchHotKeyUtil;
	private ImageView backIv, deleteInputIv;
	private BookSearchAdapter searchAdapter;
	private ImageButton searchIbt;
	private ProgressBar progressBar;
	private ListView searchLv, quickKeyLv;
	private EditText searchEd;
	private View keyWordView, resultView;
	/**
	 * Key of the current search; requestSearch reads it, so callers set it before calling.
	 */
	private String keyname = "";
	private int PAGE_SIZE = 20, pageNow = 1;
	private boolean loading;
	/**
	 * Size of searchList after the last refresh that grew it; a refresh that finds the same size
	 * means the last page added nothing.
	 */
	private int currentTotal = 0;
	private Animation animation;
	/**
	 * Set by any scroll state change and cleared after a page request, so reaching the list end
	 * loads at most one page per scroll gesture.
	 */
	private boolean stateChanged = false;
	/**
	 * Number of results with dependType 1 received for the current key, passed along with each
	 * page request.
	 */
	private int transCodingCount = 0;
	private SearchKeyDaoUtil searchKeyDaoUtil;
	private SearchKeyAdapter searchKeyAdapter;
	private List<SearchKey> searchKeyList;
	private ReaderDialog dialog;
	/**
	 * Set just before a hot keyword fills the edit text, so the text watcher skips showing
	 * suggestions for that one change.
	 */
	private boolean isClickHot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search);
		// Created before initUI because the text watcher added there reads suggestions through
		// this object.
		searchKeyDaoUtil = new SearchKeyDaoUtil(this);
		initUI();
		requestHotkey();
		getQuickKeyNetList();
	}

	private void initUI() {
		resultView = (View) findViewById(R.id.lo_search_result);
		keyWordView = (View) findViewById(R.id.lo_search_hotkey);
		footView = LayoutInflater.from(this).inflate(R.layout.item_foot_search,
				null);
		progressBar = (ProgressBar) findViewById(R.id.pb_search);
		backIv = (ImageView) findViewById(R.id.iv_back_search);
		searchIbt = (ImageButton) findViewById(R.id.ibt_book_search);
		searchEd = (EditText) findViewById(R.id.ed_book_search);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.lo_keywords);
		deleteInputIv = (ImageView) findViewById(R.id.iv_search_delete);
		searchLv = (ListView) findViewById(R.id.lv_search_list);
		quickKeyLv=(ListView) findViewById(R.id.lv_quick_search);
		// The footer is added before any adapter is set; it carries the status text and the super
		// search icon.
		searchLv.addFooterView(footView);
		backIv.setOnClickListener(this);
		deleteInputIv.setOnClickListener(this);
		searchIbt.setOnClickListener(this);
		searchEd.addTextChangedListener(new InputListener());
		searchLv.setOnItemClickListener(this);
		searchLv.setOnScrollListener(this);

	}

	private void requestHotkey() {
		progressBar.setVisibility(View.VISIBLE);
		bookSearchHotKeyUtil = new BookSearchHotKeyUtil(this, handler);
		bookSearchHotKeyUtil.execute();
	}
	
	/**
	 * Fetches stored keys for the typed text. The first non-empty result creates the adapter and
	 * its click listener once; later results refill the same searchKeyList and notify the adapter.
	 * A null or empty result hides the suggestion list.
	 */
	private void getQuickCacheKeyList(String key){
		List<SearchKey> searchKeyListTemp = searchKeyDaoUtil.query20SearchKetList(key);
		if(searchKeyListTemp != null && !searchKeyListTemp.isEmpty()){
			if(null == searchKeyAdapter){
				searchKeyList = new ArrayList<SearchKey>();
				searchKeyList.addAll(searchKeyListTemp);
				searchKeyAdapter = new SearchKeyAdapter(this, searchKeyList);		
				quickKeyLv.setAdapter(searchKeyAdapter);
				quickKeyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// Picking a suggestion starts a fresh search from page 1, as the search
						// button does, and hides both the hot keys and the suggestions.
						String key=searchKeyList.get(position).keyStr;
						searchEd.setText(key);
						keyname = key;
						searchList.clear();
						keyWordView.setVisibility(View.GONE);
						quickKeyLv.setVisibility(View.GONE);
						requestSearch(1, PAGE_SIZE);
						Toast.makeText(BookSearchActivity.this, key, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				searchKeyList.clear();
				searchKeyList.addAll(searchKeyListTemp);
				searchKeyAdapter.notifyDataSetChanged();
			}
			quickKeyLv.setVisibility(View.VISIBLE);
		} else {
			quickKeyLv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Suggestion keys are refreshed from the network when the local store reports them expired,
	 * or holds none yet (isExpired only finds old keys).
	 */
	private void getQuickKeyNetList(){
		SearchKeyDaoUtil dao = new SearchKeyDaoUtil(BookSearchActivity.this);
		if(dao.isExpired() || dao.query20SearchKetList("").isEmpty()){
			SearchKeyUtil searchKeyUtil = new SearchKeyUtil(BookSearchActivity.this);
			searchKeyUtil.execute();
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Re-enables the search button that onClick disables, whatever message arrives.
			searchIbt.setEnabled(true);
			switch (msg.what) {
			case 1000:
				// A null or empty hot key list leaves the keywords already shown untouched.
				if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
					hotkeys = (List<String>) msg.obj;
					refreshHotKey();
				}
				break;
			case 1002:
				// loading is cleared even for an empty page so that scrolling can request again,
				// and refreshSearh still runs so the footer can report that there are no more
				// results.
				loading = false;
				if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
					List<BookSearch> list = (List<BookSearch>) msg.obj;
					for (BookSearch search : list) {
						// Transcoding results are counted so the next page request can pass the
						// running total.
						if(search.dependType==1){
							transCodingCount++;
						}
						Log.i("search", search.BookName);
					}
					searchList.addAll((List<BookSearch>) msg.obj);
				}
				refreshSearh();
				break;
			}			
			// The progress bar is hidden after either message; returning false lets the Handler's
			// own handleMessage run as well.
			progressBar.setVisibility(View.GONE);
			return false;
		}
	});
	
	private class InputListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int j,
				int k) {
			// Empty text shows the hot keywords again only when no results are held, and hides the
			// clear button and the suggestions. Non-empty text shows suggestions unless it came
			// from a hot keyword tap, then resets that flag.
			if (TextUtils.isEmpty(searchEd.getText().toString())) {
				if(searchList.isEmpty()){
					keyWordView.setVisibility(View.VISIBLE);
					resultView.setVisibility(View.GONE);
				}
				deleteInputIv.setVisibility(View.GONE);
				quickKeyLv.setVisibility(View.GONE);
			} else {
				if(!isClickHot){
					quickKeyLv.setVisibility(View.VISIBLE);
					getQuickCacheKeyList(searchEd.getText().toString());
				}
				isClickHot=false;
				deleteInputIv.setVisibility(View.VISIBLE);
			}
			searchIbt.setEnabled(true);
		}
	}

	private void refreshHotKey() {
		if(!hotkeys.isEmpty()){
			keywordsFlow.setDuration(800);
			keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (v instanceof TextView) {
						// The flag must be set before setText, because setText calls onTextChanged
						// at once.
						isClickHot=true;
						searchEd.setText(((TextView) v).getText()
								.toString());
						keyname=((TextView) v).getText().toString();
						searchList.clear();
						keyWordView.setVisibility(View.GONE);
						requestSearch(1, PAGE_SIZE);
					}
				}
			});
			feedKeywordsFlow(keywordsFlow, hotkeys);
			keywordsFlow.go2Show(1);
		}
	}

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			List<String> keywords) {
		for (int i = 0; i < keywords.size(); i++) {
			String keyword = keywords.get(i);
			keywordsFlow.feedKeyword(keyword);
		}
	}

	/**
	 * start is the page number, with 1 meaning a new key; the page size sent is always PAGE_SIZE.
	 */
	private void requestSearch(int start, int num) {
		loading = true;
		// A new key (start 1) starts again from page 1, a total of 0 and a transcoding count of 0.
		if (start == 1) {
			pageNow = 1;
			currentTotal = 0;
			transCodingCount = 0;
		}
		progressBar.setVisibility(View.VISIBLE);
		// "1" or "0" tells the search task whether the transcoding plugin is installed.
		if (ReaderApplication.getInstance().isInstallTransCodingPlugin()) {
			searchUtil = new BookSearchUtil(this, handler, start, PAGE_SIZE,
					keyname, "1",transCodingCount);
		} else {

			searchUtil = new BookSearchUtil(this, handler, start, PAGE_SIZE,
					keyname, "0",transCodingCount);
		}
		searchUtil.execute();
		// Records a statistics event with the key on every request, later pages included.
		StatService.onEvent(this, "search_key", keyname,1);
	}

	private void refreshSearh() {
		if (searchAdapter == null) {
			searchAdapter = new BookSearchAdapter(this, searchList);
			searchLv.setAdapter(searchAdapter);
		} else {
			searchAdapter.notifyDataSetChanged();
		}
		resultView.setVisibility(View.VISIBLE);
		footView.setVisibility(View.VISIBLE);
		// Example: a first page of 20 moves currentTotal from 0 to 20. If the next page is empty,
		// 20 equals 20, so the footer says no more. A first page that is empty gives 0 equals 0,
		// so the footer says nothing was found.
		if (currentTotal == searchList.size()) {
			if(currentTotal==0){
				((TextView) footView.findViewById(R.id.tv_foot_tips))
				.setText(R.string.book_search_none);
			}else {
				((TextView) footView.findViewById(R.id.tv_foot_tips))
				.setText(R.string.book_search_no_more);
			}			
			searchLv.setFooterDividersEnabled(false);
		} else {
			currentTotal = searchList.size();
		}
		
		// Totals from 1 to 19 get special footer handling. Example: 7 results. With the plugin
		// installed, the footer says no more and is not clickable. Without it, the footer shows
		// the super search icon and opens the plugin dialog when tapped.
		if(currentTotal > 0 && currentTotal < 20){
			footView.setVisibility(View.VISIBLE);
			if (ReaderApplication.getInstance().isInstallTransCodingPlugin()) {				
				footView.findViewById(R.id.iv_super_search)
				.setVisibility(View.GONE);	
				((TextView) footView.findViewById(R.id.tv_foot_tips))
				.setText(R.string.book_search_no_more);
				footView.setClickable(false);
			}else {
				footView.findViewById(R.id.iv_super_search)
				.setVisibility(View.VISIBLE);
				((TextView) footView.findViewById(R.id.tv_foot_tips))
                .setText(R.string.search_no_more);
				footView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {						
						// The dialog is built once and reused on later footer taps.
						if (dialog == null) {
							dialog = new ReaderDialog(
									BookSearchActivity.this,
									R.style.readerDialog, 4,
									getString(R.string.transcoding_dialog_title),
									getString(R.string.transcoding_dialog_content),
									getString(R.string.transcoding_dialog_cancel),
									getString(R.string.transcoding_dialog_confirm),
									dialogClickListener);
						}
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();						
					}
				});
			}			
		}
	}
	
	private ReaderDialog.OnDialogClickListener dialogClickListener = new ReaderDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int state) {
			// State 10001 only closes the dialog. Any other state opens the plugin list for the
			// transcoding plugin package and waits for its result under DOWNLOAD_TRANSCODING.
			if (state == 10001) {
				dialog.dismiss();
			} else {
				dialog.dismiss();
				Intent intent = new Intent(BookSearchActivity.this,
						PlugListActivity.class);
				intent.putExtra("backPackageName",
					"com.evrotia.transcodingplugin");
				startActivityForResult(intent, DOWNLOAD_TRANSCODING);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_search:
			onBackPressed();
			break;

		case R.id.ibt_book_search:
			// The button stays disabled until the handler's next message or the next text change
			// enables it again, which blocks double submits.
			v.setEnabled(false);
			keyname = searchEd.getText().toString();
			if (!TextUtils.isEmpty(keyname)) {
				searchList.clear();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				requestSearch(1, PAGE_SIZE);
				keyWordView.setVisibility(View.GONE);
			} else {
				if (this.animation == null) {
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.shake);
					searchEd.setAnimation(animation);
					searchEd.startAnimation(animation);
				} else {
					searchEd.startAnimation(this.animation);
				}
				Toast.makeText(this,
						getString(R.string.search_no_input),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.iv_search_delete:
			// Clearing the text triggers the watcher, which hides the suggestions; searchList
			// keeps its contents.
			searchEd.setText("");
			progressBar.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			keyWordView.setVisibility(View.VISIBLE);
			keywordsFlow.go2Show(1);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. Example: 20 results plus the footer make 21 items,
		// so with item 14 first and 7 visible, 14 + 7 = 21 and the next page is requested.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!loading && stateChanged) {
				loading = true;
				footView.findViewById(R.id.iv_super_search)
				.setVisibility(View.GONE);	
				((TextView) view.findViewById(R.id.tv_foot_tips))
						.setText(R.string.consumer_loading);
				progressBar.setVisibility(View.VISIBLE);
				// pageNow is incremented before the call, so the first scroll load asks for page
				// 2.
				requestSearch(++pageNow, PAGE_SIZE);
				stateChanged = false;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer sits at position searchList.size(), so this check ignores taps on it.
		if (position < searchList.size()) {
			// Results with dependType 1 open the transcoding book detail action by an implicit
			// intent after setting the reading and bookshelf refresh flags. Other results open
			// BookDetailActivity with a BookInfo built from the result and wait for its result
			// under 32021.
			if(searchList.get(position).dependType==1){
				//终端转码
				Intent it = new Intent();  
				it.addCategory("android.intent.category.DEFAULT");
				it.putExtra("bookId", searchList.get(position).BookId);
				it.setAction("com.evrotia.transcode.bookdetail");  
				SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),
						"CURRENT_READ", "CURRENT_READ", true);
				SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),
						"bookrack", "refresh_bookrack", true);
				SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),
						"bookrack", "refresh_record_with_net", true);
				startActivity(it); 
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_sllow_out);
			}else{
				//服务端书
				BookInfo info = new BookInfo();
				info.BookId = searchList.get(position).BookId;
				info.BookName = searchList.get(position).BookName;
				info.Author = searchList.get(position).Author;
				info.Webface = searchList.get(position).Webface;
				Intent intent = new Intent(this, BookDetailActivity.class);
				intent.putExtra("bookInfo", info);
				startActivityForResult(intent, 32021);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the detail screen returns 20232, the app moves to IndexActivity with index 0 and
		// closes this screen.
		if (requestCode == 32021 && resultCode == 20232) {
			Intent intentIndex = new Intent();
			intentIndex.setClass(this, IndexActivity.class);
			intentIndex.putExtra("index", 0);
			startActivity(intentIndex);
			finish();
		} else if (requestCode == DOWNLOAD_TRANSCODING && RESULT_OK == resultCode) {
			// After the plugin is installed, the search is rerun by simulating a tap on the search
			// button with the current text.
			onClick(searchIbt);
		}
	}

}
