/*
 * Binds BookInfo entries to rows that show a cover image, the book name and the currentMenu text.
 * One FinalBitmap loader is created per adapter, with img_default as both the loading and the
 * failure image. getView hands each entry's Webface value to that loader. Rows are recycled
 * through a ViewHolder held in the tag, and only three of its six views are written here.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.LogUtils;

import java.util.List;

public class UserCardAdapter extends BaseAdapter {
	private static final String TAG = UserCardAdapter.class.getSimpleName();
	private List<BookInfo> list;
	private LayoutInflater layoutInflater = null;
	private FinalBitmap finalBitmap;

	public UserCardAdapter(Context context, List<BookInfo> list) {
		layoutInflater = LayoutInflater.from(context);
		finalBitmap = FinalBitmap.create(context);
		// Both states use img_default, so a failed load looks the same as one still in progress.
		finalBitmap.configLoadfailImage(R.drawable.img_default);
		finalBitmap.configLoadingImage(R.drawable.img_default);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView Webface;
		TextView bookname;
		ImageView iv_item_informal_pause;
		TextView menu_name;
		RelativeLayout rl_item_informal_loading;
		RelativeLayout rl_voice_item_play;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// This log line runs on every bind, so it fires for each row shown while scrolling.
		LogUtils.debug(TAG, "position:" + position);
		BookInfo entity = list.get(position);
		ViewHolder viewHold;
		if (convertView == null) {
			viewHold = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_usercard_list, null);

			viewHold.bookname = (TextView) convertView.findViewById(R.id.bookname);
			viewHold.iv_item_informal_pause = (ImageView) convertView.findViewById(R.id.iv_item_informal_pause);
			viewHold.menu_name = (TextView) convertView.findViewById(R.id.menu_name);
			viewHold.rl_item_informal_loading = (RelativeLayout) convertView.findViewById(R.id.rl_item_informal_loading);
			viewHold.rl_voice_item_play = (RelativeLayout) convertView.findViewById(R.id.rl_voice_item_play);
			viewHold.Webface = (ImageView) convertView.findViewById(R.id.Webface);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHolder) convertView.getTag();
		}
		// display is called on every bind, new or recycled, so the image view is pointed at the
		// current entry's Webface each time.
		finalBitmap.display(viewHold.Webface, entity.Webface);
		viewHold.bookname.setText(entity.BookName);
		viewHold.menu_name.setText(entity.currentMenu);

		return convertView;
	}

}
