/*
 * Binds the rows of a ranking list: book name, author, cover through FinalBitmap, and one detail
 * line. What the detail line shows is chosen by `sort`, which is fixed in the constructor. A
 * category tag is also filled, but it is hidden on every bind.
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
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;

import java.util.List;

public class BookRankAdapter extends BaseAdapter {
	private Context context;
	private List<BookInfo> bookList;
	private FinalBitmap fb;
	/**
	 * sort 0 shows NewMenu. sort 1 shows Wordsum between tip3 and tip4. sorts 2 and 6 show
	 * Wapallcollect between tip1 and tip5. sorts 3, 4 and 5 show Wapallhit between tip1 and tip2.
	 * Any other value leaves the detail line unset, so a recycled row keeps its old text.
	 */
	private int sort = 0;

	public BookRankAdapter(Context context, List<BookInfo> list, int sort) {
		this.context = context;
		this.bookList = list;
		this.sort = sort;

		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default);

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
	public View getView(int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(
					R.layout.item_rank, null);
			viewHolder.bookNameTv = (TextView) conversView
					.findViewById(R.id.tv_rank_item_book_name);
			viewHolder.authorTv = (TextView) conversView
					.findViewById(R.id.tv_rank_item_author);
			viewHolder.updateTimeTv = (TextView) conversView
					.findViewById(R.id.tv_rank_item_update);
			viewHolder.bookPicIv = (ImageView) conversView
					.findViewById(R.id.iv_rank_item);
			viewHolder.bookTypeYv = (TextView) conversView
					.findViewById(R.id.tv_rank_item_book_type);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}

		// The category tag is set to GONE on every bind, so the "[FtypeName]" text set just after
		// it is never visible.
		viewHolder.bookTypeYv.setVisibility(View.GONE);
		viewHolder.bookNameTv.setText(bookList.get(position).BookName);
		viewHolder.authorTv.setText(bookList.get(position).Author);
		viewHolder.bookTypeYv.setText("[" + bookList.get(position).FtypeName
				+ "]");
		if (sort == 0) {
			viewHolder.updateTimeTv.setText(bookList.get(position).NewMenu);
		} else if (sort == 1) {
			// Example: sort 1 with Wordsum 120000 gives the tip3 string, then "120000", then the
			// tip4 string.
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip3)
					+ bookList.get(position).Wordsum + context.getResources().getString(R.string.book_reanking_tip4));

		} else if (sort == 2) {
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip1)
					+ bookList.get(position).Wapallcollect + context.getResources().getString(R.string.book_reanking_tip5));
		} else if (sort == 3) {
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip1)
					+ bookList.get(position).Wapallhit + context.getResources().getString(R.string.book_reanking_tip2));
		} else if (sort == 4) {
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip1)
					+ bookList.get(position).Wapallhit + context.getResources().getString(R.string.book_reanking_tip2));
		} else if (sort == 5) {
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip1)
					+ bookList.get(position).Wapallhit + context.getResources().getString(R.string.book_reanking_tip2));
		} else if (sort == 6) {
			viewHolder.updateTimeTv.setText(context.getResources().getString(R.string.book_reanking_tip1)
					+ bookList.get(position).Wapallcollect + context.getResources().getString(R.string.book_reanking_tip5));
		}

		// The cover is requested on every bind regardless of sort. The constructor sets
		// img_default as both the loading image and the failure image.
		fb.display(viewHolder.bookPicIv, bookList.get(position).Webface);

		return conversView;
	}

	private class ViewHolder {
		TextView bookNameTv;
		TextView authorTv;
		TextView updateTimeTv;
		TextView bookTypeYv;
		ImageView bookPicIv;
	}
}
