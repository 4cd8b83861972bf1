/*
 * Shows a book's discussion topics: a hot topic in a list header, a paged topic list below it, and
 * a bottom publish button that slides away while the list scrolls. onCreate reads the BookInfo
 * extra, builds the views and starts two background requests. Their results come back to the
 * shared handler as codes 10001 (hot topic) and 10002 (a list page). Reaching the list bottom
 * requests the next page, guarded by isRefreshing and stateChanged. Likes go through ZanUtil with
 * their own handler, and a newly published topic returns through onActivityResult and is placed at
 * the top of the list.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BookDiscussAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.BookDiscussListUtil;
import com.evrotia.bookv4.logic.BookHotDiscussUtil;
import com.evrotia.bookv4.logic.ZanUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页面话题
 */
public class BookReadTopicActivity extends BaseActivity implements BookDiscussAdapter.BookTopicListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private ImageView backIv, hotTopicUserIv, zanIv, commentIv;
	private LinearLayout sendBt;
	private View headView, emptyView, listFootV;
	private ListView topicListLv;
	private TextView hotTopicBUNameTv, hotTopicContentTv, hotTopicDateTv, zanCountTv, commentCountTv, userLeverIv, listFootMoreTv;
	private ProgressBar loadingPb, moreLoadingPb;
	private BookInfo bookInfo;
	private BookDiscussAdapter discussAdapter;
	private List<Topic> topicList;
	private Topic hotTopic;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;
	/**
	 * pageNow starts at 1, is advanced by onScroll before each further request and is taken back
	 * when a page returns no object; pageSize is also the threshold below which a page marks the
	 * list as fully loaded.
	 */
	private int pageSize = 4, pageNow = 1;
	/**
	 * True from a list request until its 10002 result; it blocks another page load and keeps the
	 * publish button hidden when scrolling stops.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by any scroll-state change and cleared after a page request, so reaching the bottom
	 * again without a new user scroll does not load twice.
	 */
	private boolean stateChanged = false;
	/**
	 * Returning false lets Handler.handleMessage run too, which does nothing for a plain Handler.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Hidden for every message, so whichever first request answers first hides the
			// spinner.
			loadingPb.setVisibility(View.GONE);
			switch (msg.what) {
			// 热门话题返回结果
			case 10001:
				if (msg != null && msg.obj != null) {
					hotTopic = (Topic) msg.obj;
					System.out.println("热话题返回结果---->" + msg.obj);
					refresHotDiscussUI();
				}
				break;
			// 话题列表返回结果
			case 10002:
				if (msg != null && msg.obj != null) {
					List<Topic> topicListTemp = (List<Topic>) msg.obj;
					if (topicListTemp != null && !topicListTemp.isEmpty()) {
						topicList.addAll(topicListTemp);
					}
					// An empty page skips addAll but still lands here; e.g. with pageSize 4 a page
					// of 3 topics is appended and the footer switches to the full text.
					if (topicListTemp.size() < pageSize) {
						moreLoadingPb.setVisibility(View.GONE);
						listFootMoreTv.setText(R.string.load_full);
					}
				} else {
					moreLoadingPb.setVisibility(View.GONE);
					listFootMoreTv.setText(R.string.load_full);
					// Taken back so the next bottom-of-list request asks for the same page number
					// again.
					pageNow--;
				}
				// After any list result the button is shown again and paging is unlocked.
				refreshDiscussListUI();
				setVisable(0);
				isRefreshing = false;
				break;
			// 发布后返回结果
			case 10004:
				if (msg != null && msg.obj != null) {
					refreshSendTopic((Topic) msg.obj);
				} else {
					// On no object the button is enabled again and a failure toast is shown.
					sendBt.setEnabled(true);
					Toast.makeText(BookReadTopicActivity.this, getString(R.string.topic_send_failed), Toast.LENGTH_LONG).show();
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_reading_topic);
		fb = FinalBitmap.create(BookReadTopicActivity.this);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		// The same default avatar serves as both the loading and the failed image.
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comment_user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comment_user_default));
		// Both requests use this BookInfo's BookId; initUI must run before requestData because
		// getHotTopic uses loadingPb.
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		topicList = new ArrayList<Topic>();
		initUI();
		requestData();
	}

	/**
	 * 请求服务器数据
	 */
	private void requestData() {
		getHotTopic(); // 获得热门话题
		getDiscussList(pageNow, pageSize); // 获得话题列表
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// The header and footer are only inflated here; the header is added when a hot topic
		// arrives and the footer when the adapter is first created.
		headView = LayoutInflater.from(BookReadTopicActivity.this).inflate(R.layout.item_discuss_head, null);
		topicListLv = (ListView) findViewById(R.id.lv_discuss);
		emptyView = findViewById(R.id.lo_topic_empty);
		hotTopicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
		hotTopicBUNameTv = (TextView) headView.findViewById(R.id.tv_hot_topic_uname);
		hotTopicContentTv = (TextView) headView.findViewById(R.id.tv_current_comment);
		hotTopicDateTv = (TextView) headView.findViewById(R.id.tv_topic_date);
		zanCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_zan);
		commentCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_comment);
		zanIv = (ImageView) headView.findViewById(R.id.iv_hot_zan);
		commentIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_comment);
		userLeverIv = (TextView) headView.findViewById(R.id.iv_discuss_user_level);
		backIv = (ImageView) findViewById(R.id.iv_back_reading_topic);
		loadingPb = (ProgressBar) findViewById(R.id.pb_reading_topic);
		sendBt = (LinearLayout) findViewById(R.id.lo_publish_bottom);
		listFootV = LayoutInflater.from(BookReadTopicActivity.this).inflate(R.layout.item_pull_footer, null);
		listFootMoreTv = (TextView) listFootV.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (ProgressBar) listFootV.findViewById(R.id.listview_foot_progress);
		backIv.setOnClickListener(this);
		sendBt.setOnClickListener(this);
		zanIv.setOnClickListener(this);
		commentIv.setOnClickListener(this);
		zanCountTv.setOnClickListener(this);
		topicListLv.setOnScrollListener(this);
		topicListLv.setOnItemClickListener(this);
	}

	/**
	 * 获得热门话题
	 */
	@SuppressLint("NewApi")
	private void getHotTopic() {
		loadingPb.setVisibility(View.VISIBLE);
		// Both requests are started back to back, so their results can arrive in either order;
		// refresHotDiscussUI handles the adapter both existing and not.
		new BookHotDiscussUtil(BookReadTopicActivity.this, handler, String.valueOf(bookInfo.BookId)).execute();
	}

	/**
	 * 获得话题列表
	 */
	@SuppressLint("NewApi")
	private void getDiscussList(int pn, int ps) {
		// Also set for the first page, so scrolling cannot trigger page 2 before page 1 returns.
		isRefreshing = true;
		new BookDiscussListUtil(BookReadTopicActivity.this, handler, String.valueOf(bookInfo.BookId), pn, ps).execute();
	}

	/**
	 * 刷新主题
	 */
	private void refresHotDiscussUI() {
		if (hotTopic != null) {
			hotTopicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
			hotTopicBUNameTv.setText(hotTopic.userName);
			hotTopicContentTv.setText(hotTopic.topicContent);
			hotTopicDateTv.setText(hotTopic.topicTime);
			zanCountTv.setText(String.valueOf(hotTopic.zanCount));
			commentCountTv.setText(String.valueOf(hotTopic.commentCount));
			if (hotTopic.userLevel == 0) {
				userLeverIv.setVisibility(View.GONE);
			} else {
				userLeverIv.setVisibility(View.VISIBLE);
				userLeverIv.setText(getResources().getString(R.string.VIP) + hotTopic.userLevel);
			}
			if (discussAdapter == null) {
				// No adapter yet, so the header can go in directly; refreshDiscussListUI adds the
				// footer and adapter afterwards.
				topicListLv.addHeaderView(headView);
			} else {
				if (hotTopic != null) {
					// Older ListViews take a header only while neither an adapter nor a footer is
					// set, so both are taken off around it and set again.
					topicListLv.removeFooterView(listFootV);
					topicListLv.setAdapter(null);
					topicListLv.addHeaderView(headView);
					topicListLv.addFooterView(listFootV);
					topicListLv.setAdapter(discussAdapter);
					discussAdapter.notifyDataSetChanged();
				}
			}
			// Loads the avatar asynchronously with the shared config.
			fb.display(hotTopicUserIv, hotTopic.userImage, bitmapDisplayConfig);
		}
	}

	/**
	 * 刷新列表
	 */
	private void refreshDiscussListUI() {
		// The empty view follows topicList only; a hot topic alone still shows it.
		if (topicList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		if (discussAdapter == null) {
			// The adapter is given topicList itself, so rows change by editing topicList and
			// notifying.
			discussAdapter = new BookDiscussAdapter(BookReadTopicActivity.this, topicList, this);
			topicListLv.addFooterView(listFootV);
			topicListLv.setAdapter(discussAdapter);
		} else {
			discussAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新发布的主题
	 * 
	 * @param topic
	 */
	private void refreshSendTopic(Topic topic) {
		if (topic != null) {
			if (emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			}
			// A new topic goes to index 0 and the list jumps to the top to show it.
			topicList.add(0, topic);
			discussAdapter.notifyDataSetChanged();
			topicListLv.setSelection(0);
			sendBt.setEnabled(true);
			Toast.makeText(BookReadTopicActivity.this, getString(R.string.topic_send_success), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 点赞
	 * 
	 * @param topic
	 *            话题
	 */
	private void zanTopic(final Topic topic, final boolean isHot) {
		// A missing or empty ggid counts as logged out and opens the login screen with fromPage
		// "discuss".
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		if (ggid == null || ggid.equals("")) {
			Intent intent = new Intent(BookReadTopicActivity.this, UserLoginActivity.class);
			intent.putExtra("fromPage", "discuss");
			startActivity(intent);
		} else {
			if (!topic.isZan) {
				// Set before the request so taps while it is in flight show the limit toast; 1005
				// clears it to allow another try, while 1004 leaves it set.
				topic.isZan = true;
				new ZanUtil(BookReadTopicActivity.this, new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 1003:
							Log.i("zan", "点赞成功了");
							topic.zanCount += 1;
							// The hot topic lives in the header, not the adapter, so its count
							// text is updated directly.
							if (isHot) {
								zanCountTv.setText(String.valueOf(topic.zanCount));
							} else {
								discussAdapter.notifyDataSetChanged();
							}
							break;
						case 1005:
							topic.isZan = false;
							Toast.makeText(BookReadTopicActivity.this, getString(R.string.zan_failed), Toast.LENGTH_LONG).show();
							break;
						case 1004:
							Toast.makeText(BookReadTopicActivity.this, getString(R.string.zan_limited), Toast.LENGTH_LONG).show();
							break;
						}
						return false;
					}
				}), topic.topicId, ggid).execute();
			} else {
				Toast.makeText(this, getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_reading_topic:
			onBackPressed();
			break;
		case R.id.lo_publish_bottom:
			Intent intent = new Intent(BookReadTopicActivity.this, TopicPublishActivity.class);
			intent.putExtra("bookInfo", bookInfo);
			// onActivityResult accepts this request only with resultCode 20210.
			startActivityForResult(intent, 10200);
			overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			break;
		case R.id.iv_hot_zan:
			// Both the like icon and the like count of the hot topic send a like.
			zanTopic(hotTopic, true);
			break;
		case R.id.tv_hot_topic_zan:
			zanTopic(hotTopic, true);
			break;
		case R.id.iv_hot_topic_comment:// 热门话题评论
			commentOnclick(hotTopic);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation mirrors the publish screen's push_up_in entry.
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}

	@Override
	public void zanOnclick(Topic topic) {
		zanTopic(topic, false);
	}

	@Override
	public void commentOnclick(Topic topic) {
		Intent intent = new Intent(BookReadTopicActivity.this, CommentActivity.class);
		intent.putExtra("topic", topic);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The hot-topic header is added only when a hot topic came back, so list rows follow the
		// list's header count and map to topicList index position - headers; the footer, after
		// the rows, is excluded by this bound.
		int headers = topicListLv.getHeaderViewsCount();
		// Example: with the header, headers is 1 and 4 topics give position 0 as the hot topic, 1
		// to 4 as topicList 0 to 3, and 5 as the footer, which is ignored.
		if (position < headers + topicList.size()) {
			Intent intent = new Intent(BookReadTopicActivity.this, CommentActivity.class);
			if (position < headers) {
				intent.putExtra("topic", hotTopic);
			} else {
				intent.putExtra("topic", topicList.get(position - headers));
			}
			startActivity(intent);
		}
	}

	/*
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.
	 * AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state change marks a real user scroll for onScroll's paging guard.
		stateChanged = true;
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// While a page is loading the button stays hidden; it returns with the 10002 result.
			if (!isRefreshing) {
				setVisable(0);// 空闲状态显示
			}
			break;
		// Flinging and touch scrolling both hide the button.
		case SCROLL_STATE_FLING:
			setVisable(1);// 滚动状态隐藏
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			setVisable(1);// 滚动状态隐藏
			break;
		}
	}

	/*
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int,
	 * int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 判断是否滚动到底部
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// 此处判断防止用户滚动列表时点击重复加载
			if (!isRefreshing && stateChanged && topicList.size() > 0) {
				// Example: firstVisibleItem 3 plus visibleItemCount 3 equals totalItemCount 6, so
				// the last item, the footer, is on screen and the next page is requested; an empty
				// topicList never pages.
				isRefreshing = true;
				// 更改loadmore部局为“正在加载...”状态
				listFootMoreTv.setText(R.string.consumer_loading);
				moreLoadingPb.setVisibility(View.VISIBLE);
				// Advanced before the request; a page with no object takes it back in the handler.
				pageNow++;
				getDiscussList(pageNow, pageSize); // 读取话题列表
				stateChanged = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (10200 == requestCode && resultCode == 20210) {
			// The publish screen returns the created topic under "topic".
			Topic topic = (Topic) data.getSerializableExtra("topic");
			refreshSendTopic(topic);
		}
	}

	// 设置界面是否可见
	private void setVisable(int index) {
		// Index 1 hides the button with push_down_out and any other value shows it with
		// push_up_in, both over 400 ms; the visibility checks stop the animation replaying when
		// the button is already in that state.
		if (index == 1) {
			if (sendBt.getVisibility() == View.VISIBLE) {
				Animation push_down_out = AnimationUtils.loadAnimation(this,
						R.anim.push_down_out);
				push_down_out.setDuration(400);
				sendBt.setAnimation(push_down_out);
				sendBt.setVisibility(View.GONE);
			}
		} else {
			if (sendBt.getVisibility() == View.GONE) {
				sendBt.setVisibility(View.VISIBLE);
				Animation push_up_in = AnimationUtils.loadAnimation(this,
						R.anim.push_up_in);
				push_up_in.setDuration(400);
				sendBt.setAnimation(push_up_in);
			}
		}
	}

}
