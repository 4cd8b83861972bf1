/*
 * Shows BookInfo entries as rows of book name, bracketed type name and author, reusing row views
 * through a ViewHolder kept in each row's tag. The list passed to the constructor is kept and
 * later refilled in place by setData, which then tells the attached view to redraw.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.LogUtils;

import java.util.List;

public class LabelBookAdapter extends BaseAdapter {

	private static final String TAG =  LabelBookAdapter.class.getSimpleName();
	
	private Context context;
	private List<BookInfo> labelBookList;

	public LabelBookAdapter(Context context,List<BookInfo> labelBookList){
		this.context = context;
		this.labelBookList = labelBookList;
		LogUtils.debug(TAG, "LabelBookAdapter labelBookList :"+labelBookList.size());
	}
	
	/**
	 * Clears and refills the constructor's list instance instead of replacing it, so the caller's
	 * list changes too; passing that same instance here leaves it empty, because it is cleared
	 * before the copy is made.
	 */
	public void setData(List<BookInfo> labelBookList){
		LogUtils.debug(TAG, "LabelBookAdapter setData :"+labelBookList.size());
		this.labelBookList.clear();
		this.labelBookList.addAll(labelBookList);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		LogUtils.debug(TAG, "LabelBookAdapter  getCount() :"+labelBookList.size());
		return labelBookList.size();
		
	}

	@Override
	public Object getItem(int position) {
		return labelBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public TextView bookNameTv;
		public TextView bookTypeTv;
		public TextView bookAuthorTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so layout parameters on the item layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_guess_label_book, null);

			viewHolder.bookNameTv = (TextView) convertView.findViewById(R.id.tv_label_book_name);
			viewHolder.bookTypeTv = (TextView) convertView.findViewById(R.id.tv_label_book_type);
			viewHolder.bookAuthorTv = (TextView) convertView.findViewById(R.id.tv_label_book_author);
			
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.bookNameTv.setText((labelBookList.get(position)).BookName);
		// String concatenation turns a type name such as "Novel" into "[Novel]", and a null one
		// into "[null]".
		viewHolder.bookTypeTv.setText("["+labelBookList.get(position).FtypeName+"]");
		// A null author is shown as an empty string, so a recycled row does not keep the previous
		// book's author.
		viewHolder.bookAuthorTv.setText(labelBookList.get(position).Author != null ? labelBookList.get(position).Author:"");
		
		return convertView;
	}
}
