/*
 * Binds a list of VoiceData items to rows with an avatar, a user name, a title and a play panel.
 * getView inflates each row once, caches its child views in a ViewHolder kept as the row's tag,
 * and refills every field from the item at that position. The item flags isPop, isLoading and
 * isPlay decide what the play panel shows and whether it animates.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.VoiceData;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;

import java.util.List;

public class VoicesInformalAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so the caller's later changes to the list appear when rows
	 * are next built.
	 */
	private List<VoiceData> lists;
	private ViewHolder viewHolder = null;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;
	/**
	 * One Animation instance, started on every visible panel whose item is not playing.
	 */
	private Animation animation;

	public VoicesInformalAdapter(Context context, List<VoiceData> lists) {
		this.context = context;
		this.lists = lists;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		// Avatars load without animation and show the user_head drawable both while loading and
		// when loading fails.
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user_head));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user_head));
		
		animation = AnimationUtils.loadAnimation(context, R.anim.voice_right_out);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		// Without a row to recycle one is inflated; otherwise the saved holder is reused instead
		// of looking up the views again.
		if (conView == null) {
			viewHolder = new ViewHolder();
			conView = LayoutInflater.from(context).inflate(R.layout.item_informal_list, null);
			viewHolder.userImageIv = (ImageView) conView.findViewById(R.id.iv_item_informal_user);
			viewHolder.userLevelIv = (TextView) conView.findViewById(R.id.iv_item_informal_user_level);
			viewHolder.userNameTv = (TextView) conView.findViewById(R.id.tv_item_informal_uname);
			viewHolder.currContentTv = (TextView) conView.findViewById(R.id.tv_item_informal_content);
			viewHolder.rl_voice_item_play = (RelativeLayout) conView.findViewById(R.id.rl_voice_item_play);
			viewHolder.rlLoading = (RelativeLayout) conView.findViewById(R.id.rl_item_informal_loading);
			viewHolder.ivPause = (ImageView) conView.findViewById(R.id.iv_item_informal_pause);
			conView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conView.getTag();
		}
		// Visibility is set in every branch so a recycled row keeps none of the panel state of the
		// item it showed before.
		if(lists.get(position).isPop){
			viewHolder.rl_voice_item_play.setVisibility(View.VISIBLE);
			if(lists.get(position).isLoading){
				viewHolder.rlLoading.setVisibility(View.VISIBLE);
			}else{
				viewHolder.rlLoading.setVisibility(View.GONE);
			}
			if(lists.get(position).isPlay){
				viewHolder.rl_voice_item_play.clearAnimation();
				viewHolder.ivPause.setVisibility(View.VISIBLE);
			}else{
				viewHolder.rl_voice_item_play.startAnimation(animation);
				viewHolder.ivPause.setVisibility(View.GONE);
			}
		}else{
			viewHolder.rl_voice_item_play.setVisibility(View.GONE);
		}
		// Null names and titles become empty text.
		viewHolder.userNameTv.setText(lists.get(position).userName != null ? lists.get(position).userName
				: "");
		viewHolder.currContentTv.setText(lists.get(position).AudioTitle != null ? lists
				.get(position).AudioTitle : "");
		fb.displayRound(viewHolder.userImageIv, lists.get(position).userImage, bitmapDisplayConfig, true);

		return conView;
	}

	private class ViewHolder {
		public ImageView userImageIv, ivPause;
		public RelativeLayout rl_voice_item_play, rlLoading;
		public TextView userLevelIv, userNameTv, currContentTv, topicTimeTv;
	}
}
