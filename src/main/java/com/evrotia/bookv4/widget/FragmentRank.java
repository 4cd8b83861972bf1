/*
 * Shows one ranking list, chosen by the "rank_type" and "rank_sort" arguments, as pages of
 * BookInfo. requestData passes type, sort, page and page size to a new RankUtil. A what 1001 reply
 * appends to bookList: the first non-empty one binds the adapter, footer and listeners, and later
 * ones refresh it. Further pages come from scrolling to the end after a scroll-state change, or
 * from pull-to-refresh. isRefreshing stays true from a request until its reply, which keeps the
 * scroll path from starting a second load.
 */
package com.evrotia.bookv4.widget;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BookRankAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.logic.RankUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.RankActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentRank extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener {
	private int type, sort;
	private ListView bookListView;
	private View rankView, listFootV;
	private BookRankAdapter rankAdapter;
	private RankUtil rankUtil;
	private Activity activity;
	private TextView listFootMoreTv;
	private ProgressBar moreLoadingPb;
	/**
	 * pageNow counts from 1, and onScroll, onRefresh and an empty reply each change it.
	 */
	private int pageSize = 10, pageNow = 1;
	private List<BookInfo> bookList = new ArrayList<BookInfo>();
	/**
	 * stateChanged is set only by a scroll-state change. The calls to onScroll that happen during
	 * layout therefore cannot start a load before the user has scrolled.
	 */
	private boolean isRefreshing = false, stateChanged = false;// 是否正在刷新

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// An empty page means there are no more rows: the footer reads load_full and
				// pageNow goes back one, for example from 3 to 2, so it again names the last page
				// that had rows. A null obj changes neither the list nor the footer.
				if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
					bookList.addAll((List<BookInfo>) msg.obj);
					refreshUI();
				} else if (msg.obj != null
						&& ((List<BookInfo>) msg.obj).isEmpty()) {
					moreLoadingPb.setVisibility(View.GONE);
					listFootMoreTv.setText(R.string.load_full);
					pageNow--;
				}
				Log.i("rank", "开始刷新");
				((PullToRefreshListView) bookListView).onRefreshComplete();
				isRefreshing = false;
				break;

			default:
				break;
			}
			return false;
		}

	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		type = bundle.getInt("rank_type");
		sort = bundle.getInt("rank_sort");
		Log.i("rank", "type-->" + type + ",sort-->" + sort);
		// onAttach has already set activity, and the first page is requested here, before
		// onCreateView has built the list.
		requestData(pageNow, pageSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rankView = inflater.inflate(R.layout.fragment_rank, container, false);
		listFootV = inflater.inflate(R.layout.item_pull_footer, null);
		bookListView = (ListView) rankView.findViewById(R.id.lv_rank_List);
		listFootMoreTv = (TextView) listFootV.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (ProgressBar) listFootV.findViewById(R.id.listview_foot_progress);
		((PullToRefreshListView) bookListView).setOnRefreshListener(this);
		return rankView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	private void refreshUI() {
		// The activity's loading bar is only hidden on the first page.
		if (isRefreshing && pageNow == 1 && activity != null && ((RankActivity) activity).loadingPb != null) {
			((RankActivity) activity).loadingPb.setVisibility(View.GONE);
		}
		if (rankAdapter == null) {// 绑定数据
			rankAdapter = new BookRankAdapter(activity, bookList, sort);
			// The footer is added only once, before setAdapter. The scroll and click listeners are
			// also attached only then, so paging and clicks wait for the first rows.
			bookListView.addFooterView(listFootV);
			bookListView.setAdapter(rankAdapter);
			bookListView.setOnScrollListener(this);
			bookListView.setOnItemClickListener(this);
		} else {// 刷新列表
			rankAdapter.notifyDataSetChanged();
		}
	}

	private void requestData(int pageNow, int pageSize) {
		isRefreshing = true;
		rankUtil = new RankUtil(activity, handler);
		// Parameter order is type, sort, page, page size; a new RankUtil is made for each request.
		rankUtil.execute(new Integer[] { type, sort, pageNow, pageSize });
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// While the first page is still loading, showing this page also shows the activity's
		// loading bar. That needs an attached RankActivity.
		if (isVisibleToUser && isRefreshing && pageNow == 1) {
			// 显示progressbar
			((RankActivity) activity).loadingPb.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// the pull header is the list's first row
		int index = position - bookListView.getHeaderViewsCount();
		// Rejects the header and the footer, whose index equals bookList.size().
		if (index < 0 || index >= bookList.size()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("bookInfo", bookList.get(index));
		intent.setClass(activity, BookDetailActivity.class);
		activity.startActivityForResult(intent, 0x7d15);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		int lvsumdata = bookList.size();
		// Asks for the page after the rows already held; for example, 20 rows with pageSize 10
		// gives page 3. It becomes pageNow, which the scroll and an empty reply go on from.
		pageNow = lvsumdata / pageSize + 1;
		requestData(pageNow, pageSize);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last adapter row, which is the footer, is in view; for example, first 5 plus 6
		// visible equals 11 total.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& !isRefreshing && stateChanged && bookList.size() > 0) {
			isRefreshing = true;
			listFootMoreTv.setText(R.string.consumer_loading);
			moreLoadingPb.setVisibility(View.VISIBLE);
			// The page is advanced before the request, so an empty reply steps it back again.
			pageNow++;
			requestData(pageNow, pageSize);
			stateChanged = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
