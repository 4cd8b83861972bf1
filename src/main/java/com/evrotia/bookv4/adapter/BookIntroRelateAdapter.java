/*
 * Supplies the rows of a gallery of related books. Each row shows up to three books from one inner
 * list, each with a title and a cover loaded through FinalBitmap. The cover size is computed once
 * from the screen width and applied to every row that gets inflated. Tapping a cover makes that
 * book the current one in the hosting BookDetailActivity: the intro fragment requests its data,
 * `bookInfo` is replaced, the discussion fragment refreshes, and the activity switches to tab 1.
 * Touches on a row's container are also forwarded to the ReaderGallery, so a swipe that starts on
 * a row still moves the gallery.
 */
package com.evrotia.bookv4.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.widget.ReaderGallery;

import java.util.List;

public class BookIntroRelateAdapter extends BaseAdapter {
	private BookDetailActivity activity;
	/**
	 * Each outer element is one row, and only its first three books are shown. An inner list must
	 * hold at least one book, because getView reads index 0 without any check.
	 */
	private List<List<BookInfo>> bookList;
	private FinalBitmap fb;
	private int iv_height,iv_width;
	private ReaderGallery gallery;
			
	public BookIntroRelateAdapter(ReaderGallery gallery,BookDetailActivity activity,List<List<BookInfo>> list){
		this.activity = activity;
		this.bookList = list;
		this.gallery = gallery;
		
		int width  = activity.getResources().getDisplayMetrics().widthPixels;
		fb = FinalBitmap.create(activity);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default);
		// Each cover gets a quarter of the screen width at a 3:4 portrait ratio, with integer
		// division applied before the multiply. At 1080 px the cover is 270 wide and (270/3)*4 =
		// 360 high. At 1000 px it is 250 wide and 83*4 = 332 high.
		iv_width  = width/4;
		iv_height = (iv_width/3)*4;
	}
	
	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if(conversView == null){
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(activity).inflate(R.layout.item_book_relate, null);
			viewHolder.ll_relate_more_book = (LinearLayout)conversView.findViewById(R.id.ll_relate_more_book);
			viewHolder.tv_book_relate1 = (TextView)conversView.findViewById(R.id.tv_book_relate1);
			viewHolder.tv_book_relate2 = (TextView)conversView.findViewById(R.id.tv_book_relate2);
			viewHolder.tv_book_relate3 = (TextView)conversView.findViewById(R.id.tv_book_relate3);
			viewHolder.iv_book_realte1 = (ImageView)conversView.findViewById(R.id.iv_book_realte1);
			viewHolder.iv_book_realte2 = (ImageView)conversView.findViewById(R.id.iv_book_realte2);
			viewHolder.iv_book_realte3 = (ImageView)conversView.findViewById(R.id.iv_book_realte3);
			
			// One LayoutParams instance is shared by all three covers. It is set only when a row
			// is inflated, so recycled rows keep it.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iv_width, iv_height);
			viewHolder.iv_book_realte1.setLayoutParams(layoutParams);
			viewHolder.iv_book_realte2.setLayoutParams(layoutParams);
			viewHolder.iv_book_realte3.setLayoutParams(layoutParams);
			conversView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)conversView.getTag();
		}
		List<BookInfo> books = bookList.get(position);
		//将books 的前三本书名 显示在listView上，供用户点击跳转
		
		viewHolder.tv_book_relate1.setText(books.get(0).BookName);
		fb.display(viewHolder.iv_book_realte1, books.get(0).Webface);
		// Visibility is set in both branches because a recycled row may still carry the shown or
		// hidden state of the row it displayed before.
		if(bookList.get(position).size()>1){
			viewHolder.tv_book_relate2.setVisibility(View.VISIBLE);
			viewHolder.iv_book_realte2.setVisibility(View.VISIBLE);
			viewHolder.tv_book_relate2.setText(books.get(1).BookName);
			fb.display(viewHolder.iv_book_realte2, books.get(1).Webface);
		}else{
			viewHolder.tv_book_relate2.setVisibility(View.GONE);
			viewHolder.iv_book_realte2.setVisibility(View.GONE);
		}
		if(bookList.get(position).size()>2){
			viewHolder.tv_book_relate3.setVisibility(View.VISIBLE);
			viewHolder.iv_book_realte3.setVisibility(View.VISIBLE);
			viewHolder.tv_book_relate3.setText(books.get(2).BookName);
			fb.display(viewHolder.iv_book_realte3, books.get(2).Webface);
		}else{
			viewHolder.tv_book_relate3.setVisibility(View.GONE);
			viewHolder.iv_book_realte3.setVisibility(View.GONE);
		}
		
	//滑动从这里穿透
		viewHolder.ll_relate_more_book.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the covers inside the row still
				// receive their clicks after the gallery has seen the touch.
				gallery.onTouchEvent(event);
				return false;
			}
		});
		// The listeners are set again on every bind so they capture the current position. Without
		// this, a recycled row would open the book from its earlier position.
		viewHolder.iv_book_realte1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.bookIntroduceFgm.requestData(bookList.get(position).get(0));
				activity.bookInfo = bookList.get(position).get(0);
				activity.bookDiscussFgm.refreshData(bookList.get(position).get(0));
				activity.turnTab(1);
			}
		});
		// This cover is visible only when the row has at least two books, so in the shown code
		// this handler runs only when `get(1)` exists.
		viewHolder.iv_book_realte2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.bookIntroduceFgm.requestData(bookList.get(position).get(1));
				activity.bookInfo = bookList.get(position).get(1);
				activity.bookDiscussFgm.refreshData(bookList.get(position).get(1));
				activity.turnTab(1);
			}
		});
		
		viewHolder.iv_book_realte3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.bookIntroduceFgm.requestData(bookList.get(position).get(2));
				activity.bookInfo = bookList.get(position).get(2);
				activity.bookDiscussFgm.refreshData(bookList.get(position).get(2));
				activity.turnTab(1);
			}
		});
		return conversView;
	}
	private class ViewHolder {
		LinearLayout ll_relate_more_book;
		TextView tv_book_relate1;
		TextView tv_book_relate2;
		TextView tv_book_relate3;
		ImageView iv_book_realte1;
		ImageView iv_book_realte2;
		ImageView iv_book_realte3;
	}
}
