package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.SearchKey;

import java.util.List;

/**
 * 搜索页输入时的联想关键字列表(本地缓存的搜索关键字)
 */
public class SearchKeyAdapter extends BaseAdapter {
	private Context context;
	private List<SearchKey> list;

	public SearchKeyAdapter(Context context, List<SearchKey> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// list must not be null. Its entries are read live, so changes show after
		// notifyDataSetChanged.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to reuse. Otherwise the holder comes
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_key, null);
			viewHolder.keyTv = (TextView) convertView
					.findViewById(R.id.tv_item_search_key);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only keyStr is shown. The rest of the SearchKey is not used here.
		viewHolder.keyTv.setText(list.get(position).keyStr);
		return convertView;
	}

	private class ViewHolder {
		TextView keyTv;// 关键字
	}
}
