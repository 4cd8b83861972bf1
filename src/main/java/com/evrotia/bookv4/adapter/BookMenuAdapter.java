/*
 * Renders a book's chapter menu. The last-read chapter is highlighted in orange together with a
 * read-progress percentage. Every other chapter is tagged as cached, VIP not bought, VIP bought,
 * or plain. The last-read index and the percentage are fixed at construction, so showing new
 * progress needs a new adapter.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookMenu;

import java.util.List;

public class BookMenuAdapter extends BaseAdapter {
	private Context context;
	private List<BookMenu> list;
	private String lastMenu;
	private String percent;

	public BookMenuAdapter(Context context, List<BookMenu> list,
			String lastMenu, String percent) {
		this.context = context;
		this.list = list;
		// This value is replaced by the defaulting branch below. A null or empty argument becomes
		// "0.0%", and a null or empty lastMenu becomes "0", so with no history row 0 is the one
		// highlighted.
		this.percent = percent;
		if (lastMenu == null || lastMenu.equals("")) {
			this.lastMenu = "0";
		} else {
			this.lastMenu = lastMenu;
		}
		if (percent == null || percent.equals("")) {
			this.percent = "0.0%";
		} else {
			this.percent = percent;
		}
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
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(
					R.layout.item_book_menu, null);
			viewHolder.menuNameTv = (TextView) conversView
					.findViewById(R.id.tv_menu_name);
			viewHolder.menuStateTv = (TextView) conversView
					.findViewById(R.id.tv_menu_type);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.menuNameTv.setText(list.get(position).MenuName);

		// lastMenu is parsed on every bind and must be a decimal integer string, or parseInt
		// throws NumberFormatException. For example, lastMenu "3" with percent "45.2%" gives row 3
		// orange text and a "[45.2%]" tag.
		if (Integer.parseInt(lastMenu) == position) {
			viewHolder.menuNameTv.setTextColor(context.getResources().getColor(
					R.color._ff8126));
			viewHolder.menuStateTv.setTextColor(context.getResources()
					.getColor(R.color._ff8126));
			viewHolder.menuStateTv.setText("[" + percent + "]");
		} else {
			// The cache check comes first, so a cached VIP chapter shows the gray had_cache text
			// instead of the VIP label.
			if (list.get(position).isCache) {
				viewHolder.menuNameTv.setTextColor(Color.BLACK);
				viewHolder.menuStateTv.setText(context
						.getString(R.string.had_cache));
				viewHolder.menuStateTv.setTextColor(context.getResources()
						.getColor(R.color._888888));
			} else {
				viewHolder.menuNameTv.setTextColor(Color.BLACK);
				if (list.get(position).IsVip
						&& !list.get(position).HasOrder) {
					viewHolder.menuStateTv.setText("[VIP]");
					viewHolder.menuStateTv.setTextColor(context.getResources()
							.getColor(R.color.item_book_menu_vip));
				} else if (list.get(position).IsVip
						&& list.get(position).HasOrder) {
					viewHolder.menuStateTv.setText(R.string.book_menu_has_buy);
					viewHolder.menuStateTv.setTextColor(Color.BLACK);
				} else {
					// The text and color are reset explicitly because a recycled row may still
					// hold a VIP tag or the highlight from another position.
					viewHolder.menuStateTv.setText("");
					viewHolder.menuStateTv.setTextColor(Color.BLACK);
				}
			}
		}
		return conversView;
	}

	private class ViewHolder {
		TextView menuNameTv;
		TextView menuStateTv;
	}
}
