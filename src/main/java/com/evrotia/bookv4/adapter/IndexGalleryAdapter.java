/*
 * Feeds an endlessly scrolling gallery of book cover images by reporting a huge item count and
 * mapping each position back onto the book list with a modulo. Each cell's image view is sized
 * from the screen width. Covers load through FinalBitmap, with a default image while loading or on
 * failure.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;

import java.util.List;

public class IndexGalleryAdapter extends BaseAdapter {
	private Context _context;
	BitmapDisplayConfig bitmapDisplayConfig;
	int width;
	private FinalBitmap fb;
	List<BookInfo> bookInfoList;

	public IndexGalleryAdapter(Context context, List<BookInfo> bookInfoList) {
		_context = context;
		this.bookInfoList = bookInfoList;
		width = context.getResources().getDisplayMetrics().widthPixels;
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(_context.getResources(), R.drawable.img_default_2));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(_context.getResources(), R.drawable.img_default_2));

	}

	// 循环轮播，数量视为无限
	@Override
	public int getCount() {
		// Positions wrap via position % size in getView, e.g. with 3 books position 7 shows index
		// 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a BookInfo.
		return position;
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
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_boutique_gallery_iv, null);
			viewHolder.gallery_iv = (ImageView) convertView.findViewById(R.id.gallery_iv);

			// Width is two thirds of the screen minus the 16 margin, and height is a third of the
			// screen after subtracting two 8 margins; with a 900-pixel screen and margins of 40
			// and 20 pixels this gives 560 by 286. The params are set only at inflation because
			// recycled views keep them.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					width / 3 * 2 - (int) _context.getResources().getDimension(R.dimen.bookself_iv_margin_16),
					(width - (int) _context.getResources().getDimension(R.dimen.bookself_iv_margin_8) * 2) / 3);
			viewHolder.gallery_iv.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The list must not be empty, since position % 0 throws ArithmeticException.
		fb.display(viewHolder.gallery_iv, bookInfoList.get(position % bookInfoList.size()).Webface, bitmapDisplayConfig);
		return convertView;
	}

	class ViewHolder {
		ImageView gallery_iv;
	}

}
