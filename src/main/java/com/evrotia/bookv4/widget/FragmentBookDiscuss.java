/*
 * Shows a book's discussion feed inside the hosting BookDetailActivity: a hot topic shown as the
 * list header, a paged topic list with a load-more footer, a publish bar that hides while
 * scrolling, and like and comment actions. Async utility tasks fetch the data and report back
 * through one Handler keyed by message codes: 10001 for the hot topic, 10002 for a page of topics
 * and 10004 for a publish result. The refresh methods then rebuild the header, list and empty view
 * from the shared fields topicList, hotTopic, pageNow and isRefreshing. onAttach must run first so
 * activity and bookInfo are set, and onActivityCreated starts the first load.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.CommentActivity;
import com.evrotia.bookv4.ui.TopicPublishActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookDiscuss extends Fragment implements BookDiscussAdapter.BookTopicListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	
	private View mainView;
	private View headView;
	private ListView topicListLv;
	/**
	 * Created in onActivityCreated and shared by reference with the adapter. Pages are appended in
	 * order and a newly published topic is inserted at index 0.
	 */
	private List<Topic> topicList;
	/**
	 * Last hot topic delivered by the handler. It stays null until one arrives, and the header's
	 * like and comment clicks pass it on as it is.
	 */
	private Topic hotTopic;
	private BookDiscussAdapter discussAdapter;
	//头部热门话题控件
	private ImageView hotTopicUserIv;
	private TextView hotTopicBUNameTv;
	private TextView hotTopicContentTv;
	private TextView hotTopicDateTv;
	private TextView zanCountTv;
	private TextView commentCountTv;
	private RelativeLayout zanIv;
	private ImageView commentIv;
	private TextView userLeverIv;
	
	private LinearLayout sendBt;
	//列表底部加载更多控件
	private View listFootV;
	private TextView listFootMoreTv;
	private ProgressBar moreLoadingPb;
	private View emptyView;

	private FinalBitmap fb; // 头像图片加载
	private BitmapDisplayConfig bitmapDisplayConfig; // 头像配置
	 
	private BookDetailActivity activity;
	private BookInfo bookInfo; //记录传过来的bookInfo对象
	
	/**
	 * A page holding fewer than pageSize topics is treated as the last one.
	 */
	private int pageSize=4;//每页话题数
	/**
	 * One-based page number. It is incremented before each load-more request and decremented when
	 * a page reply carries no data.
	 */
	private int pageNow=1;
	/**
	 * Set in getDiscussList and cleared only when a 10002 reply is handled.
	 */
	private boolean isRefreshing=false;//是否在刷新列表，防止重复刷新
	/**
	 * Set on any scroll state change and cleared once a load-more starts, so reaching the list end
	 * starts a request only after the user has scrolled again.
	 */
	private boolean stateChanged=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is set in onAttach, which the lifecycle runs before onCreate. The same default
		// avatar is used both while loading and on failure.
		if(activity!=null){
			fb = FinalBitmap.create(activity);
			bitmapDisplayConfig = new BitmapDisplayConfig();
			bitmapDisplayConfig.setAnimation(null);
			bitmapDisplayConfig.setAnimationType(1);
			bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.comment_user_default));
			bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.comment_user_default));
		}
	}
	/**
	 * 关联BookDetailActivity
	 * */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BookDetailActivity or this cast throws. bookInfo is read from its
		// field at attach time.
		this.activity = (BookDetailActivity) activity;
		this.bookInfo = this.activity.bookInfo;
	}
	/**
	 * 取消关联BookDetailActivity
	 * */
	@Override
	public void onDetach() {
		// Once cleared, getHotTopic and refresHotDiscussUI do nothing.
		activity = null;
		super.onDetach();
	}
	/**
	 * 加载布局文件，初始化控件
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView=inflater.inflate(R.layout.fragment_book_discuss_new, container, false);
		// Inflated without a parent and kept aside; it is added to the list only once a hot topic
		// arrives.
		headView=inflater.inflate(R.layout.item_discuss_head, null);
		topicListLv=(ListView)mainView.findViewById(R.id.lv_discuss);
		emptyView=mainView.findViewById(R.id.lo_topic_empty);
		
		hotTopicUserIv=(ImageView)headView.findViewById(R.id.iv_hot_topic_user);
		hotTopicBUNameTv=(TextView)headView.findViewById(R.id.tv_hot_topic_uname);
		hotTopicContentTv=(TextView)headView.findViewById(R.id.tv_current_comment);
		hotTopicDateTv=(TextView)headView.findViewById(R.id.tv_topic_date);
		zanCountTv=(TextView)headView.findViewById(R.id.tv_hot_topic_zan);
		commentCountTv=(TextView)headView.findViewById(R.id.tv_hot_topic_comment);
		zanIv=(RelativeLayout)headView.findViewById(R.id.lo_zan);
		commentIv=(ImageView)headView.findViewById(R.id.iv_hot_topic_comment);
		userLeverIv=(TextView)headView.findViewById(R.id.iv_discuss_user_level);
		sendBt=(LinearLayout)mainView.findViewById(R.id.lo_publish_bottom);
		
		// Kept aside until the first page creates the adapter.
		listFootV=inflater.inflate(R.layout.item_pull_footer, null);
		listFootMoreTv=(TextView)listFootV.findViewById(R.id.listview_foot_more);
		moreLoadingPb=(ProgressBar)listFootV.findViewById(R.id.listview_foot_progress);
		
		sendBt.setOnClickListener(this);
		zanIv.setOnClickListener(this);
		commentIv.setOnClickListener(this);
		zanCountTv.setOnClickListener(this);
		topicListLv.setOnScrollListener(this);
		topicListLv.setOnItemClickListener(this);
		hotTopicUserIv.setOnClickListener(this);
		return mainView;
	}
	/**
	 * 获取网络热门话题和话题评论列表
	 * */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// topicList is created even when bookInfo is null, so refreshData can clear it later.
		// Without a bookInfo no request starts.
		topicList=new ArrayList<Topic>();
		if(bookInfo==null)
			return;
		getHotTopic();
		getDiscussList(pageNow, pageSize);
	}
	/**
	 * 外部调用刷新数据的方法
	 * */
	public void refreshData(BookInfo bookInfo){
		// Needs onActivityCreated to have run, since topicList is created there. The adapter is
		// kept, and hotTopic keeps its old value until a new one arrives.
		this.bookInfo=bookInfo;
		topicList.clear();
		pageNow=1;
		getHotTopic();
		getDiscussList(pageNow, pageSize);
	}
	/**
	 * 从网络获取热门话题
	 * */
	private void getHotTopic(){
		// The reply comes back to handler as message 10001.
		if(activity!=null)
			new BookHotDiscussUtil(activity, handler, String.valueOf(bookInfo.BookId)).execute();
	}
	/**
	 * 从网络获取话题列表
	 * */
	private void getDiscussList(int pn,int ps){
		// Marked busy before the request so onScroll cannot start a second page. The reply comes
		// back as message 10002.
		isRefreshing=true;
		new BookDiscussListUtil(activity, handler, String.valueOf(bookInfo.BookId),pn,ps).execute();
	}
	/**
	 * 刷新热门话题UI
	 * */
	private void refresHotDiscussUI(){
		if(hotTopic==null || activity==null)
			return;
		hotTopicUserIv=(ImageView)headView.findViewById(R.id.iv_hot_topic_user);
		hotTopicBUNameTv.setText(hotTopic.userName);
		hotTopicContentTv.setText(hotTopic.topicContent);
		hotTopicDateTv.setText(hotTopic.topicTime);
		zanCountTv.setText(String.valueOf(hotTopic.zanCount));
		commentCountTv.setText(String.valueOf(hotTopic.commentCount));
		// Level 0 hides the badge. Otherwise the VIP string is followed by the number, so level 3
		// shows that string with "3" appended.
		if(hotTopic.userLevel==0){
			userLeverIv.setVisibility(View.GONE);
		}else{
			userLeverIv.setVisibility(View.VISIBLE);
			userLeverIv.setText(getResources().getString(R.string.VIP) + hotTopic.userLevel);
		}
		
		//刷新界面
		if(discussAdapter==null){
			// Header and footer views must be added before setAdapter on older Android versions.
			topicListLv.addHeaderView(headView);
		}else{
			// A header count of zero means the first page set the adapter before any hot topic
			// arrived. After the header is added, later hot-topic refreshes only notify.
			if(topicListLv.getHeaderViewsCount()==0){
				// The adapter and footer are detached so the header can be added before they are
				// set again.
				topicListLv.removeFooterView(listFootV);
				topicListLv.setAdapter(null);
				topicListLv.addHeaderView(headView);
				topicListLv.addFooterView(listFootV);
				topicListLv.setAdapter(discussAdapter);
			}
			if(hotTopic!=null){
				discussAdapter.notifyDataSetChanged();
			}
		}
		// Loads the avatar as a round image using the shared display config.
		fb.displayRound(hotTopicUserIv, hotTopic.userImage, bitmapDisplayConfig,true);
	}
	/**
	 * 刷新评论列表UI
	 * */
	private void refreshDiscussListUI(){
		// The placeholder shows whenever topicList has no rows, including after an empty or failed
		// first page.
		if(topicList.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		
		// The first page wraps the same topicList instance, so later addAll and add(0) calls
		// appear after notifyDataSetChanged. When detached, nothing is set and the next page tries
		// again.
		if(discussAdapter==null){
			if(activity!=null){
				discussAdapter=new BookDiscussAdapter(activity, topicList, this);
				topicListLv.addFooterView(listFootV);
				topicListLv.setAdapter(discussAdapter);
			}
		}else{
			discussAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 刷新发表的评论
	 * @param topic
	 */
	private void refreshSendTopic(Topic topic){
		// A null topic is ignored. discussAdapter must already exist, which means a 10002 reply
		// has been handled.
		if(topic!=null){
			if(emptyView.getVisibility()==View.VISIBLE){
				emptyView.setVisibility(View.GONE);
			}
			topicList.add(0, topic);
			discussAdapter.notifyDataSetChanged();
			// Position 0 scrolls back to the very top, header included.
			topicListLv.setSelection(0);
			sendBt.setEnabled(true);
			Toast.makeText(activity, activity.getString(R.string.topic_send_success), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 处理热门话题、话题列表和发表话题结果的handler
	 * */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 10001:
					if(msg!=null && msg.obj!=null){
						hotTopic=(Topic) msg.obj;
						refresHotDiscussUI();
					}
					break;
				case 10002:
					if(msg!=null && msg.obj!=null){
						List<Topic> topicListTemp=(List<Topic>)msg.obj;
						if(topicListTemp!=null && !topicListTemp.isEmpty()){
							topicList.addAll(topicListTemp);
						}
						// For example, with pageSize 4 a reply of 3 topics hides the spinner and
						// shows the load_full text. An empty list counts as short too.
						if(topicListTemp.size()<pageSize){
							moreLoadingPb.setVisibility(View.GONE);
							listFootMoreTv.setText(R.string.load_full);
						}
					}else{
						// A reply without data ends paging and rolls pageNow back, so a later load
						// asks for the same page number again.
						moreLoadingPb.setVisibility(View.GONE);
						listFootMoreTv.setText(R.string.load_full);
						pageNow--;
					}
					refreshDiscussListUI();
					// 0 equals View.VISIBLE, so the publish bar reappears after every page reply.
					setVisable(0);
					isRefreshing=false;
					break;
				case 10004:
					if(msg!=null && msg.obj!=null){
						refreshSendTopic((Topic)msg.obj);
					}else{
						sendBt.setEnabled(true);
						Toast.makeText(activity, activity.getString(R.string.topic_send_failed), Toast.LENGTH_LONG).show();
					}
					break;
				}
			return false;
		}
	});
	/**
	 *  点赞操作
	 * @param topic
	 */
	private void zanTopic(final Topic topic,final boolean isHot){
		
		// Login is detected by the cached "ggid" value. When it is missing or empty, the login
		// screen opens with fromPage "discuss".
		String ggid=CacheUtils.getInstance().getDiskCache("ggid");
		if(ggid!=null && !ggid.equals("")){
			if(!topic.isZan){
				// Set before the request so repeated taps are refused. Only reply 1005 clears it
				// again; the limit reply 1004 leaves it set.
				topic.isZan=true;
				ZanUtil util=new ZanUtil(activity, new Handler(new Handler.Callback() {
					
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 1005:
							topic.isZan=false;
							if(activity!=null)
								Toast.makeText(activity, activity.getString(R.string.zan_failed), Toast.LENGTH_LONG).show();
							break;
						case 1003:
							Log.i("zan", "点赞成功了");
							// The count is raised locally. The hot topic updates the header text
							// directly, while list rows are redrawn through the adapter.
							topic.zanCount=topic.zanCount+1;
							if(isHot){
								zanCountTv.setText(String.valueOf(topic.zanCount));
							}else{
								discussAdapter.notifyDataSetChanged();
							}
							break;
						case 1004:
							if(activity!=null)
								Toast.makeText(activity, activity.getString(R.string.zan_limited), Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}
						return false;
					}
				}),topic.topicId, ggid);
				util.execute();
			}else{
				Toast.makeText(activity, activity.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
			}
		}else{
			Intent intent=new Intent(activity,UserLoginActivity.class);
			intent.putExtra("fromPage", "discuss");
			activity.startActivity(intent);
		}
	}
	/**
	 * 按钮点击事件 
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lo_publish_bottom :
			Intent intent=new Intent(activity,TopicPublishActivity.class);
			intent.putExtra("bookInfo", bookInfo);
			// Request code 10200 is matched in onActivityResult together with result code 20210.
			startActivityForResult(intent, 10200);
			activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			break;
		case R.id.lo_zan:
			// The like area and the like-count text both like the hot topic.
			zanTopic(hotTopic,true);
			break;
		case R.id.tv_hot_topic_zan:
			zanTopic(hotTopic,true);
			break;
		case R.id.iv_hot_topic_comment:
			commentOnclick(hotTopic);
			break;
		}
	}
	/**
	 * 来自BookDiscussAdapter回调的点赞响应事件
	 * */
	@Override
	public void zanOnclick(Topic topic) {
		zanTopic(topic,false);
	}
	/**
	 * 来自BookDiscussAdapter回调的评论响应事件
	 * */
	@Override
	public void commentOnclick(Topic topic) {
		Intent intent=new Intent(activity,CommentActivity.class);//评论页
		intent.putExtra("topic", topic);//传递参数过去
		activity.startActivity(intent);
	}
	/**
	 * 话题列表的点击事件
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The hot-topic header is there only once a hot topic came back, so rows map through the
		// header count.
		int headers=topicListLv.getHeaderViewsCount();
		// Example with one header and 5 topics: position 0 opens hotTopic, positions 1 to 5 open
		// topics 0 to 4, and position 6, the footer, is ignored.
		if(position<headers+topicList.size()){
			Intent intent=new Intent(activity,CommentActivity.class);//评论页
			if(position<headers){
				intent.putExtra("topic", hotTopic);//传递参数过去
			}else{
				intent.putExtra("topic", topicList.get(position-headers));
			}
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
	/**
	 * 滚动监听
	 * */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// An idle list shows the publish bar unless a page is loading. Touch scrolling and
		// flinging hide it.
		stateChanged=true;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if(!isRefreshing){
				setVisable(View.VISIBLE);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			setVisable(View.GONE);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			setVisable(View.GONE);
			break;
		}
	}
	/**
	 * 滚动监听
	 * */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// True when the last visible row is the last adapter row, footer included. For example,
		// first 3 plus visible 4 equals total 7.
		boolean loadMore=(firstVisibleItem +visibleItemCount== totalItemCount);
		if(loadMore && !isRefreshing && stateChanged && topicList.size()>0){
			isRefreshing=true;
			listFootMoreTv.setText(R.string.consumer_loading);
			moreLoadingPb.setVisibility(View.VISIBLE);
			pageNow++;
			getDiscussList(pageNow,pageSize);
			stateChanged=false;
		}
	}
	/**
	 * 返回接收
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned topic is read only for the publish request and its success code.
		if(10200==requestCode &&resultCode==20210){
			Topic topic=(Topic)data.getSerializableExtra("topic");
			refreshSendTopic(topic);
		}
	}
	/**
	 * Any index other than View.VISIBLE hides the bar. The 400 ms animation runs only when the
	 * visibility actually changes.
	 */
	private void setVisable(int index){
		if(index==View.VISIBLE){
			if(sendBt.getVisibility()==View.GONE){
				Animation vis=AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
				vis.setDuration(400);
				sendBt.setAnimation(vis);
				sendBt.setVisibility(View.VISIBLE);
			}
		}else{
			if(sendBt.getVisibility()==View.VISIBLE){
				Animation gone=AnimationUtils.loadAnimation(activity, R.anim.push_down_out);
				gone.setDuration(400);
				sendBt.setAnimation(gone);
				sendBt.setVisibility(View.GONE);
			}
		}	
	}
}
