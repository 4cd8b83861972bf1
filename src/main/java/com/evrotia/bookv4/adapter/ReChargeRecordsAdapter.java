/*
 * Shows recharge records as rows of info text and reach_time, holding the caller's list by
 * reference and reusing row views through a ViewHold kept in each row's tag.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.RechargeRecords;

import java.util.List;

public class ReChargeRecordsAdapter extends BaseAdapter {

	private List<RechargeRecords> list;
	private LayoutInflater layoutInflater;
	
	public ReChargeRecordsAdapter(Context context,List<RechargeRecords> list){
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conversView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (conversView == null) {
			viewHold = new ViewHold();
			// Inflated with a null parent, so the item layout root's layout parameters are not
			// applied; the two TextViews are looked up once here and reused whenever the row is
			// recycled.
			conversView = layoutInflater.inflate(R.layout.item_consumer_list, null);

			viewHold.recordsTv = (TextView) conversView.findViewById(R.id.tv_consumer_records);
			viewHold.dateTv = (TextView) conversView.findViewById(R.id.tv_consumer_date);
			
			conversView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) conversView.getTag();
		}
		viewHold.dateTv.setText(list.get(position).reach_time);
		viewHold.recordsTv.setText(list.get(position).info);
		return conversView;
	}

	private class ViewHold {
		TextView dateTv;
		TextView recordsTv;
	}
}
