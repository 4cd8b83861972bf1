/*
 * Shows a list of discussion topics under a header that holds one featured "hot" topic, with a
 * footer that reports paging state. onCreateView builds the list and starts two background loads,
 * one for the header topic and one for the first page, and both post their results to the shared
 * handler. The handler fills the header or appends a page to myTopicList and refreshes the
 * adapter, while onScroll requests the next page once the footer comes into view. The attached
 * Activity is kept between onAttach and onDetach and is checked before any load starts; item
 * clicks open CommentActivity with the chosen topic.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.UserTopicAdapter;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.IndexHotTopicUtil;
import com.evrotia.bookv4.logic.IndexTopicListUtil;
import com.evrotia.bookv4.ui.CommentActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentTopicsRing extends Fragment implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	/**
	 * Set in onAttach and cleared in onDetach; every load checks it, so no task starts while the
	 * fragment is detached.
	 */
	private Activity activity;
	
	private View topicView;
	private ListView topicListLv;
	
	private View headView;
	private ImageView hotTopicUserIv;
	private TextView  hotTopicBUNameTv;
	private TextView  hotTopicContentTv;
	private TextView  hotTopicDateTv;	
	private RelativeLayout     zanIv;
	private TextView  zanCountTv;
	private TextView  commentCountTv;
	private ImageView commentIv;
	
	private View listFootV;
	private TextView listFootMoreTv;
	private ProgressBar moreLoadingPb;
	private UserTopicAdapter topicAdapter;
	private Topic hotTopic;
	
	/**
	 * Backing list shared with topicAdapter. Pages are appended here and never replaced, so list
	 * index i is list row i + 1, after the header.
	 */
	private List<Topic> myTopicList = new ArrayList<Topic>();
	/**
	 * pageNow is 1-based and is advanced by onScroll before each extra request; a page with fewer
	 * than pageSize items ends paging.
	 */
	private int pageSize = 10;
	private int pageNow = 1;
	/**
	 * isRefreshing is true while a page request is in flight and stops onScroll from firing
	 * another; isLoadFull stops paging once a short page arrives.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadFull = false;
	
	private BitmapDisplayConfig bitmapDisplayConfig;
	private FinalBitmap fb;
	
	private IndexHotTopicUtil hotTopicUtil;
	private IndexTopicListUtil indexTopicListUtil;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so the Activity is normally present here; the image
		// loader and its placeholder config are set up once and reused for every header avatar.
		if(activity!=null){
			fb = FinalBitmap.create(activity);
			bitmapDisplayConfig = new BitmapDisplayConfig();
			bitmapDisplayConfig.setAnimation(null);
			bitmapDisplayConfig.setAnimationType(1);
			
			// The same default user drawable serves as both the loading placeholder and the
			// failure image.
			bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.comment_user_default));
			bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comment_user_default));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		topicView = inflater.inflate(R.layout.fragment_topics, container, false);
		topicListLv = (ListView) topicView.findViewById(R.id.lv_my_join_topics);
		// Header and footer are added before setAdapter so the list includes them; row 0 is then
		// the header and the footer sits after the last topic.
		headView = inflater.inflate(R.layout.item_topic_head,null);
		
		
		hotTopicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
		hotTopicBUNameTv = (TextView) headView.findViewById(R.id.tv_hot_topic_uname);
		hotTopicContentTv = (TextView) headView.findViewById(R.id.tv_current_comment);
		hotTopicDateTv = (TextView) headView.findViewById(R.id.tv_topic_date);
		
		zanCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_zan);
		commentCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_comment);
		
		zanIv = (RelativeLayout) headView.findViewById(R.id.lo_zan);
		commentIv =(ImageView) headView.findViewById(R.id.iv_hot_topic_comment);
		topicListLv.addHeaderView(headView);
		
		listFootV = inflater.inflate(R.layout.item_pull_footer, null);
		listFootMoreTv = (TextView)listFootV.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (ProgressBar)listFootV.findViewById(R.id.listview_foot_progress);
		topicListLv.addFooterView(listFootV);
		
		// The adapter holds myTopicList itself, so the handler only has to append and call
		// notifyDataSetChanged.
		topicAdapter = new UserTopicAdapter(activity,myTopicList);
		topicListLv.setAdapter(topicAdapter);
		
		zanIv.setOnClickListener(this);
		commentIv.setOnClickListener(this);
		zanCountTv.setOnClickListener(this);
		topicListLv.setOnScrollListener(this);
		topicListLv.setOnItemClickListener(this);
		hotTopicUserIv.setOnClickListener(this);
		
		//开始去获取热议帖子
		getHotTopic();
		// Both loads run in the background and report to handler; the list stays empty until the
		// first page message arrives.
		getDiscussList(pageNow,pageSize);
		return topicView;
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		
		activity = null;
		super.onDetach();
	}
	private void getHotTopic(){
		if(activity!=null){
			// A new task object is made for each call; its result comes back as a message with
			// what 10011.
			hotTopicUtil = new IndexHotTopicUtil(activity, handler);
			hotTopicUtil.execute();
		}
		
	}
	/**
	 * 获取热议帖子列表
	 * @param pn
	 * @param ps
	 */
	private void getDiscussList(int pn,int ps){
		// Nothing is requested when the disk cache has no "ggid" value, and isRefreshing then
		// keeps its old value.
		if(activity!=null){
			String ggid = CacheUtils.getInstance().getDiskCache("ggid");
			if(!StringUtils.isEmpty(ggid)){
				isRefreshing = true;
				indexTopicListUtil = new IndexTopicListUtil(activity, handler);
				// The task receives the current pageNow and pageSize fields; onScroll has already
				// incremented pageNow before calling here.
				indexTopicListUtil.execute(ggid,pageNow,pageSize);
			}
		}
		
	}
	private void refresHotDiscussUI(){
		// Skips when no hot topic has arrived or the fragment is detached; the avatar loads
		// through FinalBitmap with the placeholder config from onCreate.
		if(hotTopic!=null&&activity!=null){
			hotTopicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
			hotTopicBUNameTv.setText(hotTopic.userName);
			hotTopicContentTv.setText(hotTopic.topicContent);
			hotTopicDateTv.setText(hotTopic.topicTime);
			
			zanCountTv.setText(String.valueOf(hotTopic.zanCount));
			commentCountTv.setText(String.valueOf(hotTopic.commentCount));
			fb.display(hotTopicUserIv,hotTopic.Webface,bitmapDisplayConfig);
			
		}
	}
	private void refreshDiscussListUI(){
		topicAdapter.notifyDataSetChanged();
	}
	/**
	 * Built on the main thread's Looper when the fragment is constructed, so results from the load
	 * tasks are handled on the UI thread; returning false lets the Handler's own handleMessage run
	 * as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				// A 10011 message carries one Topic for the header.
				case 10011:
					if(msg!=null&&msg.obj!=null){
						hotTopic = (Topic) msg.obj;
						refresHotDiscussUI();
					}
				break;
				// A 10012 message carries one page of topics. Fewer than pageSize items, for
				// example 7 when pageSize is 10, marks the list as fully loaded and shows the
				// load_full text in the footer.
				case 10012:
					if(msg!=null&&msg.obj!=null){
						@SuppressWarnings("unchecked")
						List<Topic> topicListTemp = (List<Topic>) msg.obj;
						if(topicListTemp!=null&&!topicListTemp.isEmpty()){
							myTopicList.addAll(topicListTemp);
						}
						if(topicListTemp.size()<pageSize){
							isLoadFull = true;
							moreLoadingPb.setVisibility(View.GONE);
							listFootMoreTv.setText(R.string.load_full);
						}
					}else{
						// A null result shows the same end text and undoes the pageNow increment
						// that onScroll made.
						moreLoadingPb.setVisibility(View.GONE);
						listFootMoreTv.setText(R.string.load_full);
						pageNow--;
					}
					refreshDiscussListUI();
					// isRefreshing is cleared in both branches, so the next scroll to the bottom
					// can request again.
					isRefreshing = false;
				break;
			}
			return false;
		}
	});
	@Override
	public void onClick(View v) {
		// Only a view with id lo_comment opens CommentActivity; clicks from any other view fall to
		// the default branch and do nothing.
		switch (v.getId()) {
			case R.id.lo_comment:
				Intent intent=new Intent(activity,CommentActivity.class);
				activity.startActivity(intent);
				break;
	
			default:
				break;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		// Paging starts only after the first page has filled the list, so scrolling an empty list
		// never triggers a load.
		if(myTopicList!=null&&myTopicList.size()>0){
			// The count includes header and footer: with 10 topics there are 12 rows, and
			// firstVisibleItem 5 plus 7 visible rows equals 12, so the footer is on screen and the
			// next page is requested.
			if(firstVisibleItem + visibleItemCount ==  totalItemCount&&!isRefreshing&&!isLoadFull){
				if(myTopicList!=null&&myTopicList.size()>0){
						isRefreshing = true;
						listFootMoreTv.setText(R.string.consumer_loading);
						moreLoadingPb.setVisibility(View.VISIBLE);
						pageNow++;
						getDiscussList(pageNow,pageSize);
				}
			}
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Rows run header 0, topics 1 to size, then the footer at size + 1; with 10 topics a tap
		// on row 11 fails this check and is ignored.
		if(position<=myTopicList.size()){
			Intent intent = new Intent(activity,CommentActivity.class);
			if(position==0){
				// The header row passes hotTopic, which is null until the 10011 message arrives.
				intent.putExtra("topic",hotTopic);
			}else if(position>0&&position<=myTopicList.size()){  
				intent.putExtra("topic", myTopicList.get(position-1));
			}
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}

	}
	
	
}
