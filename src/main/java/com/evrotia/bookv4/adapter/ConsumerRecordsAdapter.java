/*
 * Shows consumption records as list rows, each giving the record's info text and its add time, and
 * reuses row views through a tag-held view holder.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.ConsumerRecords;

import java.util.List;

public class ConsumerRecordsAdapter extends BaseAdapter {
	private List<ConsumerRecords> list;
	/**
	 * Obtained once from the constructor's context and reused for every row inflation.
	 */
	private LayoutInflater layoutInflater;

	public ConsumerRecordsAdapter(Context context, List<ConsumerRecords> list) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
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
			conversView = layoutInflater.inflate(R.layout.item_consumer_list, null);
			viewHold.recordsTv = (TextView) conversView.findViewById(R.id.tv_consumer_records);
			viewHold.dateTv = (TextView) conversView.findViewById(R.id.tv_consumer_date);
			conversView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) conversView.getTag();
		}
		// Both fields are set on every bind, so a recycled row never shows the previous record's
		// text.
		viewHold.dateTv.setText(list.get(position).add_time);
		viewHold.recordsTv.setText(list.get(position).info);
		return conversView;
	}

	/**
	 * Caches the two text views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHold {
		TextView dateTv;
		TextView recordsTv;
	}
}
