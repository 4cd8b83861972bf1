package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookSelfPopData;

import java.util.List;

/**
 * 书架切换弹出框的列表：收藏、离线、记录，当前所在的书架文字高亮。
 */
public class BookrackPopLVAdapter extends BaseAdapter {
	private Context context;
	private List<BookSelfPopData> popDatas;

	public BookrackPopLVAdapter(Context context, List<BookSelfPopData> popDatas) {
		this.context = context;
		this.popDatas = popDatas;
	}

	@Override
	public int getCount() {
		// popDatas must not be null. Each entry is one row of the popup.
		return popDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return popDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is stored as the row's tag, so findViewById runs only once per inflated row.
		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.bookrack_pop_lv_item, null);
			viewHold.bookrack_style_tv = (TextView) convertView.findViewById(R.id.bookrack_style_tv);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BookSelfPopData data = popDatas.get(position);
		// The text is set on every bind, like the color below, since rows are reused.
		viewHold.bookrack_style_tv.setText(data.text);
		// 两种颜色都要设，复用的行还带着上一项的颜色
		if (data.isSelect) {
			viewHold.bookrack_style_tv.setTextColor(context.getResources().getColor(R.color._ff8126));
		} else {
			viewHold.bookrack_style_tv.setTextColor(context.getResources().getColor(R.color._404040));
		}
		return convertView;
	}

	private class ViewHold {
		TextView bookrack_style_tv;
	}
}
