/*
 * Binds search results, each showing a book name and an author. Entries with dependType 1 show a
 * fixed local cover and the publisher name. All other entries load their Webface cover through
 * FinalBitmap and show their hit count between two tip strings.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.bitmap.FinalBitmap;

import java.util.List;

public class BookSearchAdapter extends BaseAdapter {
	private Context context;
	private List<BookSearch> list;
	private FinalBitmap finalBitmap;

	public BookSearchAdapter(Context context, List<BookSearch> list) {
		this.context = context;
		this.list = list;

		// The same img_default drawable is configured as both the loading image and the failure
		// image.
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadfailImage(R.drawable.img_default);
		finalBitmap.configLoadingImage(R.drawable.img_default);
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
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHold;
		if (conversView == null) {
			viewHold = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(
					R.layout.item_book_search, null);
			viewHold.bookNameTv = (TextView) conversView
					.findViewById(R.id.tv_search_item_book_name);
			viewHold.authorTv = (TextView) conversView
					.findViewById(R.id.tv_search_item_author);
			viewHold.bookpicIv = (ImageView) conversView
					.findViewById(R.id.iv_search_item);
			viewHold.searchUpdate = (TextView) conversView
					.findViewById(R.id.tv_search_item_update);
			conversView.setTag(viewHold);
		} else {
			viewHold = (ViewHolder) conversView.getTag();
		}

		viewHold.bookNameTv.setText(list.get(position).BookName);
		viewHold.authorTv.setText(list.get(position).Author);
		// For dependType 1, no FinalBitmap load is started and the drawable is set directly.
		// Otherwise, Wapallhit 500 gives the left tip, then "500", then the right tip, and the
		// cover comes from Webface.
		if (list.get(position).dependType == 1) {
			viewHold.bookpicIv
					.setImageResource(R.drawable.seach_super_book);
			viewHold.searchUpdate.setText(list.get(position).PublishName);
		} else {
			String searchTip = context.getString(R.string.book_search_tip_left)+list.get(position).Wapallhit
					+ context.getString(R.string.book_search_tip_right);
			viewHold.searchUpdate.setText(searchTip);
			finalBitmap.display(viewHold.bookpicIv,
					list.get(position).Webface);
		}
		return conversView;
	}

	private class ViewHolder {
		TextView bookNameTv;// 书名
		TextView authorTv;// 作者
		TextView searchUpdate;
		ImageView bookpicIv;
	}
}
