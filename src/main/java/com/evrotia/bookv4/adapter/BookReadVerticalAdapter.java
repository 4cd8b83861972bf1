/*
 * Backs a vertical-scroll reading list in which each row is one ReadVerticalTextView showing the
 * content of one ReadVerticalListData. The row height, the page factory and the refresh flag are
 * read on every bind, so their setters affect only rows bound afterwards. `factory` stays null
 * until setBookPageFactory is called, and it is passed unchanged to every row's doTouchEvent.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.ReadVerticalListData;
import com.evrotia.bookv4.widget.BookPageFactoryVertical;
import com.evrotia.bookv4.widget.ReadVerticalTextView;

import java.util.List;

/**
 * 竖屏阅读适配器
 *
 */
public class BookReadVerticalAdapter extends BaseAdapter {
	private Context context;
	private List<ReadVerticalListData> list;
	BookPageFactoryVertical factory;
	/**
	 * The default of 320 is always overwritten by the constructor argument. setmHeight changes it
	 * later, but rows already on screen keep their old height until they are bound again.
	 */
	private int mHeight = 320;
	private boolean refresh= false;

	public BookReadVerticalAdapter(Context context, List<ReadVerticalListData> list, int mHeight) {
		super();
		this.context = context;
		this.list = list;
		this.mHeight = mHeight;
	}

	public void setBookPageFactory(BookPageFactoryVertical factory){
		this.factory = factory;
	}
	
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}
	
	public void setRefresh(boolean refresh){
		this.refresh = refresh;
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
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(
					R.layout.item_book_listview, null);
			viewHolder.menuNameTv = (ReadVerticalTextView) conversView
					.findViewById(R.id.tv_menu_name);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}

		// New params are built on every bind, so a height changed through setmHeight also reaches
		// recycled rows. The width fills the parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, mHeight);
		viewHolder.menuNameTv.setLayoutParams(params);
		
		// Row 0 passes 0 as the last argument to doTouchEvent, and every other row passes -1.
		if(position == 0){
			viewHolder.menuNameTv.doTouchEvent(factory, list.get(position).getContent(), refresh,0);
		}
		else{
			viewHolder.menuNameTv.doTouchEvent(factory, list.get(position).getContent(), refresh,-1);
		}
		
		return conversView;
	}
	private class ViewHolder {
		ReadVerticalTextView menuNameTv;
	}
}
