/*
 * Lists books that match the keyword passed in the "key" extra, loading them a page of 20 at a
 * time through BookSearchUtil, which replies to the handler with message 1002 carrying a list of
 * BookSearch. Each reply is appended to searchList, and refreshSearh either creates the adapter or
 * notifies it, then sets the footer text depending on whether the reply added anything. When the
 * list is scrolled to the bottom after a scroll-state change, the next page is requested. Tapping
 * a result row builds a BookInfo from it and opens BookDetailActivity.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BookSearchAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.logic.BookSearchUtil;

import java.util.ArrayList;
import java.util.List;

public class BookLabelSearchActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener, android.widget.AbsListView.OnScrollListener {

	private ImageView backIv;
	private ListView searchLv;
	private List<BookSearch> searchList = new ArrayList<BookSearch>();
	private BookSearchAdapter searchAdapter;

	// 搜索请求
	private BookSearchUtil searchUtil;

	// 进度条
	private ProgressBar progressBar;

	// 底部刷新布局
	private View footView;

	// 是否正在刷新
	private boolean loading;

	// 每页的个数
	private int PAGE_SIZE = 20;
	// 当前第几页
	private int pageNow = 1;

	/**
	 * Number of results at the previous refresh; if a refresh finds the same count, the last
	 * request added nothing.
	 */
	private int currentTotal = 0;

	/**
	 * Set only by onScrollStateChanged, so the onScroll calls caused by layout alone do not start
	 * paging.
	 */
	private boolean stateChanged = false;

	// 搜索关键字
	private String key = "";

	// 移动阅读or转码包数目
	private int transCodingCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_label_search);

		key = getIntent().getStringExtra("key");
		initUI();
		requestSearch(1, PAGE_SIZE);

	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		TextView  textView = (TextView) findViewById(R.id.tv_head_name);
		textView.setText(key + "");
		footView = LayoutInflater.from(BookLabelSearchActivity.this).inflate(R.layout.item_foot_search, null);
		progressBar = (ProgressBar) findViewById(R.id.pb_search);
		backIv = (ImageView) findViewById(R.id.iv_back_search);
		searchLv = (ListView) findViewById(R.id.lv_search_list);

		searchLv.addFooterView(footView);

		backIv.setOnClickListener(this);
		searchLv.setOnItemClickListener(this);
		searchLv.setOnScrollListener(this);
	}

	/**
	 * 请求搜索
	 */
	private void requestSearch(int pageNow, int pageSize) {
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		// The page number comes from the argument, which shadows the pageNow field; the page size
		// sent is PAGE_SIZE, not the pageSize argument. transCodingCount carries what earlier
		// pages counted.
		searchUtil = new BookSearchUtil(this, handler, pageNow, PAGE_SIZE, key, "0", transCodingCount);
		searchUtil.execute();
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 1002 is the code used for search results.
			case 1002: // 搜索结果返回
				loading = false;
				// A null or empty reply adds nothing, but refreshSearh still runs so the footer
				// can show its end text.
				if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
					for (BookSearch bookSearch : (List<BookSearch>) msg.obj) {
						// 移动阅读/转码包
						if (bookSearch.dependType == 1) {
							// This count grows across pages and is sent with every later request.
							transCodingCount++;
						}
					}
					searchList.addAll((List<BookSearch>) msg.obj);
				}
				refreshSearh();
				break;

			default:
				break;
			}
			// The progress bar is hidden for every message, including codes this switch does not
			// handle.
			progressBar.setVisibility(View.GONE);
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * 刷新搜索列表
	 */
	private void refreshSearh() {
		if (searchAdapter == null) {
			searchAdapter = new BookSearchAdapter(BookLabelSearchActivity.this, searchList);
			searchLv.setAdapter(searchAdapter);
		} else {
			searchAdapter.notifyDataSetChanged();
		}

		footView.setVisibility(View.VISIBLE);

		// Example: the first page returns 20, so 0 differs from 20 and currentTotal becomes 20. If
		// the next page is empty, 20 equals 20 and "no more" is shown. If the first reply is
		// empty, 0 equals 0 and "none" is shown.
		if (currentTotal == searchList.size()) {

			if (currentTotal == 0) {
				((TextView) footView.findViewById(R.id.tv_foot_tips)).setText(R.string.book_search_none);
			} else {
				((TextView) footView.findViewById(R.id.tv_foot_tips)).setText(R.string.book_search_no_more);
			}
			searchLv.setFooterDividersEnabled(false);
		} else {
			currentTotal = searchList.size();
		}

		// A first page smaller than PAGE_SIZE, for example 7 results, shows "no more" at once.
		if (currentTotal > 0 && currentTotal < PAGE_SIZE) {
			footView.setVisibility(View.VISIBLE);
			((TextView) footView.findViewById(R.id.tv_foot_tips)).setText(R.string.book_search_no_more);
			footView.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_search:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {

		finish();
		this.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last visible row includes the footer, so this is true once the list is scrolled to
		// its end.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && (!loading)) {
			if (stateChanged) {
				loading = true;
				((TextView) absListView.findViewById(R.id.tv_foot_tips)).setText(R.string.consumer_loading);
				progressBar.setVisibility(View.VISIBLE);
				// pageNow is incremented before the request, so the next call asks for page 2,
				// then page 3.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the list size belong to the footer row and are ignored.
		if (position < searchList.size()) {
			BookInfo bookInfo = new BookInfo();
			bookInfo.BookId = searchList.get(position).BookId;
			bookInfo.BookName = searchList.get(position).BookName;
			bookInfo.Author = searchList.get(position).Author;
			bookInfo.Webface = searchList.get(position).Webface;

			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("bookInfo", bookInfo);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
