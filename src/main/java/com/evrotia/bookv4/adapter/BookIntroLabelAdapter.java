package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bcggca.R;

/**
 * 书籍详情-标签列表，每格显示一个标签
 */
public class BookIntroLabelAdapter extends BaseAdapter {
	private Context context;
	private String[] labels;

	public BookIntroLabelAdapter(Context context, String[] labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		// labels must not be null. An empty array shows no cells.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_intro_label, null);
			viewHolder.labelTv = (TextView) convertView.findViewById(R.id.tv_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, because a reused cell still shows the previous label.
		viewHolder.labelTv.setText(labels[position]);
		return convertView;
	}

	private class ViewHolder {
		TextView labelTv; // 标签名
	}
}
