/*
 * Binds Comment objects to list rows showing user name, date, text and a round avatar, and
 * forwards a row tap to a CommentListener so the screen can start a reply. The constructor
 * prepares one FinalBitmap loader and one display config, whose loading and failure images are
 * both the default avatar. When a comment replies to someone, getView prefixes the text with a
 * reply tip and the replied user's name and colours that prefix.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.Comment;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> commentList;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;
	/**
	 * Receives the tapped comment; it is called from the row click handler set in getView.
	 */
	private CommentListener commentListener;

	public CommentAdapter(Context context, List<Comment> commentList,
			CommentListener commentListener) {
		this.commentListener = commentListener;
		this.context = context;
		this.commentList = commentList;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.comment_user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.comment_user_default));
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
			viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_item_comment_uname);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.tv_comment_date);
			viewHolder.commentContentTv = (TextView) convertView.findViewById(R.id.tv_current_comment);
			viewHolder.replyTv = (TextView) convertView.findViewById(R.id.tv_item_comment_reply);
			viewHolder.userImage = (ImageView) convertView.findViewById(R.id.iv_item_comment_user);
			viewHolder.userLevelIv = (TextView) convertView.findViewById(R.id.iv_comment_user_level);
			viewHolder.rl_item_comment = (RelativeLayout) convertView.findViewById(R.id.rl_item_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The handler is replaced on every bind so it captures this row's position rather than the
		// one the recycled view was last bound to.
		if (viewHolder.rl_item_comment != null) {
			viewHolder.rl_item_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commentListener.replyComment(commentList.get(position));
				}
			});
		}

		viewHolder.userNameTv.setText((commentList.get(position).userName));
		viewHolder.dateTv.setText(commentList.get(position).commentDate);
		if (commentList.get(position).replyUserString != null
				&& !commentList.get(position).replyUserString.equals("")) {
			// Built as tip + replied user name + a space + content; the colour span below covers
			// only the first two parts.
			String allContent = context.getResources().getString(R.string.replay_tip)
					+ commentList.get(position).replyUserString + " "
					+ commentList.get(position).commentContent;
			SpannableString spanText = new SpannableString(allContent);

			// 高亮回复提示和被回复的用户名
			ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(
					R.color._ff8126));
			int length = context.getResources().getString(R.string.replay_tip).length();
			// With a tip of 2 characters and a user name of 4, the span covers indexes 0 to 5 and
			// stops before the space.
			spanText.setSpan(span, 0, length + commentList.get(position).replyUserString.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			viewHolder.commentContentTv.setText("");
			viewHolder.commentContentTv.append(spanText);

		} else {
			viewHolder.commentContentTv.setText(commentList.get(position).commentContent);
		}

		// Comments without an image URL get the default avatar directly, which also replaces any
		// image left in a recycled row.
		if (commentList.get(position).userImage != null
				&& !commentList.get(position).userImage.equals("")) {
			fb.displayRound(viewHolder.userImage, commentList.get(position).userImage,
					bitmapDisplayConfig, true);

		} else {
			viewHolder.userImage.setImageResource(R.drawable.comment_user_default);
		}
		return convertView;
	}

	/**
	 * Returns the adapter's own list reference, so changes made to it show up in rows after the
	 * list view refreshes.
	 */
	public List<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * Only swaps the reference; the list view redraws with the new list once notifyDataSetChanged
	 * is called.
	 */
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	private class ViewHolder {
		public TextView userNameTv;
		public TextView dateTv;
		public TextView commentContentTv;
		public TextView replyTv;
		public TextView userLevelIv;
		public ImageView userImage;
		public RelativeLayout rl_item_comment;
	}

	/**
	 * Implemented by the screen hosting the list to handle a reply to the tapped comment.
	 */
	public interface CommentListener {
		void replyComment(Comment comment);
	}
}
