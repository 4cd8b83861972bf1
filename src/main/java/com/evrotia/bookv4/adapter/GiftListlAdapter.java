/*
 * Lists activity gifts with a title, condition text, receive time and a button whose label and tap
 * result depend on two string flags. is_start "0" means the activity hasn't begun and conditions
 * "0" means its condition isn't met; either case shows a toast on tap. Only when both flags differ
 * from "0" is the listener told the tapped position, to claim the gift.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.util.List;

public class GiftListlAdapter extends BaseAdapter {
	public static final int REFRESH = 10102;
	/**
	 * Gets the row position when a gift can be claimed; it is set from the constructor.
	 */
	ReaderDialog.OnDialogClickListener listener;
	private Context context;
	List<ActivityGift> giftList;

	public GiftListlAdapter(Context context, List<ActivityGift> gifts, ReaderDialog.OnDialogClickListener listener) {
		this.context = context;
		this.giftList = gifts;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_dialog_gift, null);
			viewHolder.tv_vip_rank = (TextView) conversView.findViewById(R.id.tv_vip_rank);
			viewHolder.tv_gift_condition = (TextView) conversView.findViewById(R.id.tv_gift_condition);
			viewHolder.tv_gift_start = (TextView) conversView.findViewById(R.id.tv_gift_start);
			viewHolder.gift_btn = (Button) conversView.findViewById(R.id.gift_btn);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.tv_vip_rank.setText((giftList.get(position).title));
		viewHolder.tv_gift_condition.setText((giftList.get(position).info));
		viewHolder.tv_gift_start.setText((giftList.get(position).receive_time));
		// Any is_start value other than "0" counts as started, and a null flag throws here.
		if (giftList.get(position).is_start.equals("0")) {// 活动未开始
			viewHolder.gift_btn.setText(context.getResources().getString(R.string.gift_list_btn_time));
		} else {// 活动已开始
			if (giftList.get(position).conditions.equals("0")) {// 条件未满足
				viewHolder.gift_btn.setText(context.getResources().getString(R.string.gift_list_btn_condition));
			} else {// 条件满足
				viewHolder.gift_btn.setText(context.getResources().getString(R.string.gift_list_btn_obtain));
			}
		}
		// A new handler on each bind captures the current position, so recycled buttons act on the
		// row they now show.
		viewHolder.gift_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks repeat the label logic, so the toast text always matches the button
				// text.
				if (giftList.get(position).is_start.equals("0")) {// 活动未开始
					Toast.makeText(context, context.getResources().getString(R.string.gift_list_btn_time),
							Toast.LENGTH_SHORT).show();
				} else {// 活动已开始
					if (giftList.get(position).conditions.equals("0")) {// 条件未满足
						Toast.makeText(context,
								context.getResources().getString(R.string.gift_list_btn_condition),
								Toast.LENGTH_SHORT).show();
					} else {// 条件满足
						listener.onDialogClick(position);
					}
				}
			}
		});
		return conversView;
	}

	private class ViewHolder {
		TextView tv_vip_rank;
		TextView tv_gift_condition;
		TextView tv_gift_start;
		Button gift_btn;
	}
}
