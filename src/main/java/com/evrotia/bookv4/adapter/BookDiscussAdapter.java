package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;

import java.util.List;

/**
 * 书籍讨论-话题列表，点赞和评论交给 BookTopicListener
 */
public class BookDiscussAdapter extends BaseAdapter {
	private Context context;
	private List<Topic> topicList;
	private BookTopicListener bookTopicListener;
	private FinalBitmap fb; // 头像图片加载
	private BitmapDisplayConfig bitmapDisplayConfig; // 头像配置

	public BookDiscussAdapter(Context context, List<Topic> topicList, BookTopicListener bookTopicListener) {
		this.context = context;
		this.topicList = topicList;
		this.bookTopicListener = bookTopicListener;
		// Each adapter gets its own FinalBitmap, but its memory cache, disk cache and thread pool
		// are static, so all instances share them.
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		// Type 1 is ANIMATION_FADE_IN, so the null animation set above is never used; loaded
		// avatars fade in from transparent.
		bitmapDisplayConfig.setAnimationType(1);
		// The same default avatar is shown while loading and when loading fails.
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.comment_user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.comment_user_default));
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, not an id from the topic.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discuss_list, null);
			viewHolder.userImageIv = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
			viewHolder.userLevelTv = (TextView) convertView.findViewById(R.id.iv_item_discuss_user_level);
			viewHolder.zanLo = (RelativeLayout) convertView.findViewById(R.id.lo_item_zan);
			viewHolder.zanIv = (ImageView) convertView.findViewById(R.id.iv_item_zan);
			viewHolder.commentIv = (ImageView) convertView.findViewById(R.id.iv_item_comment);
			viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
			viewHolder.topicTimeTv = (TextView) convertView.findViewById(R.id.tv_item_topic_date);
			viewHolder.currContentTv = (TextView) convertView.findViewById(R.id.tv_item_topic_content);
			viewHolder.zanTv = (TextView) convertView.findViewById(R.id.tv_item_zan);
			viewHolder.commentTv = (TextView) convertView.findViewById(R.id.tv_item_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below can capture this row's topic.
		final Topic topic = topicList.get(position);
		// 每次绑定都重设监听，复用的行回调当前位置的话题
		viewHolder.zanLo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookTopicListener.zanOnclick(topic);
			}
		});
		viewHolder.commentIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookTopicListener.commentOnclick(topic);
			}
		});

		viewHolder.userNameTv.setText(topic.userName);
		viewHolder.topicTimeTv.setText(topic.topicTime);
		viewHolder.currContentTv.setText(topic.topicContent);
		// Turned into a string first, because setText(int) would treat the count as a resource id.
		viewHolder.zanTv.setText("" + topic.zanCount);
		viewHolder.commentTv.setText("" + topic.commentCount);
		// 等级为0不显示VIP
		if (topic.userLevel == 0) {
			viewHolder.userLevelTv.setVisibility(View.GONE);
		} else {
			viewHolder.userLevelTv.setVisibility(View.VISIBLE);
			viewHolder.userLevelTv.setText(context.getResources().getString(R.string.VIP) + topic.userLevel);
		}
		// Both branches set the icon, so a reused row never keeps the previous topic's like state.
		if (topic.isZan) {
			viewHolder.zanIv.setImageResource(R.drawable.zan_pressed);
		} else {
			viewHolder.zanIv.setImageResource(R.drawable.zan_normal);
		}
		// 没有头像地址时显示默认头像
		if (topic.userImage != null && !topic.userImage.equals("")) {
			// With round true the bitmap is cropped to a circle and cached under the address plus
			// "#round".
			fb.displayRound(viewHolder.userImageIv, topic.userImage, bitmapDisplayConfig, true);
		} else {
			viewHolder.userImageIv.setImageResource(R.drawable.comment_user_default);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView userImageIv; // 用户头像
		public TextView userLevelTv; // 用户级别
		public RelativeLayout zanLo; // 赞
		public ImageView zanIv;
		public ImageView commentIv; // 评论
		public TextView userNameTv; // 用户名
		public TextView topicTimeTv; // 话题时间
		public TextView currContentTv; // 话题内容
		public TextView zanTv; // 赞数
		public TextView commentTv; // 评论数
	}

	/**
	 * Callbacks get the Topic bound to the clicked row, not its position.
	 */
	public interface BookTopicListener {
		void zanOnclick(Topic topic);

		void commentOnclick(Topic topic);
	}
}
