/*
 * Fills a six-slot best-seller section of an inflated view, and opens the book detail screen from
 * a tapped slot. The constructor finds the views and sizes the two cover images. initData may be
 * called repeatedly; it writes titles, blurbs, covers and count labels, and re-attaches click
 * listeners so that only slots backed by a book respond. Index 0 feeds the first row and cover,
 * index 1 the slot whose ids end in _new, and indexes 2 to 5 the remaining rows; onClick maps a
 * tapped row back to the same index.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

public class BoutiqueSellwellAdapter implements View.OnClickListener {
	private View rankView;
	private List<BookInfo> bookInfoList;
	private TextView recommand1NameTv, recommand2NameTv, recommand3NameTv,
			recommand4NameTv, recommand5NameTv;
	private ImageView recomand1Iv, recomand2Iv;
	private TextView recommand1DetailTv, recommand2DetailTv,
			recommand3DetailTv, recommand4DetailTv, recommand5DetailTv;
	private TextView recommand1NameTvNew, recommand1DetailTvNew;
	private View recommand1V, recommand2V, recommand3V, recommand4V,
			recommand5V, recommand1VNew;

	private TextView tv_index_sellwell_count_2, tv_index_sellwell_count_3,
			tv_index_sellwell_count_4, tv_index_sellwell_count_5;

	private Activity context;

	private FinalBitmap fb;
	/**
	 * Screen width in pixels, read once in the constructor and used only to size the covers.
	 */
	int width;

	/**
	 * sellwellV must contain every id looked up in initUI; a missing id yields a null field, and
	 * the first use of that field fails.
	 */
	public BoutiqueSellwellAdapter(Activity context, View sellwellV) {
		width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		rankView = sellwellV;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	/**
	 * No click listeners are set here, so no row responds to taps until initData gets as far as
	 * binding them.
	 */
	private void initUI() {
		tv_index_sellwell_count_2 = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_count_2);
		tv_index_sellwell_count_3 = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_count_3);
		tv_index_sellwell_count_4 = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_count_4);
		tv_index_sellwell_count_5 = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_count_5);
		recommand1VNew = rankView.findViewById(R.id.lo_boutique_sellwell_new);
		recommand1V = rankView.findViewById(R.id.lo_boutique_sellwell_1);
		recommand2V = rankView.findViewById(R.id.lo_boutique_sellwell_2);
		recommand3V = rankView.findViewById(R.id.lo_boutique_sellwell_3);
		recommand4V = rankView.findViewById(R.id.lo_boutique_sellwell_4);
		recommand5V = rankView.findViewById(R.id.lo_boutique_sellwell_5);
		recomand1Iv = (ImageView) rankView
				.findViewById(R.id.iv_index_sellwell);
		recomand2Iv = (ImageView) rankView
				.findViewById(R.id.iv_index_sellwell_new);
		recommand1NameTvNew = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_name_new);
		recommand1NameTv = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_name_1);
		recommand2NameTv = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_2);
		recommand3NameTv = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_3);
		recommand4NameTv = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_4);
		recommand5NameTv = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_5);
		recommand1DetailTvNew = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_intro_new);
		recommand1DetailTv = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_intro_1);
		recommand2DetailTv = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_intro_2);
		recommand3DetailTv = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_intro_3);
		recommand4DetailTv = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_intro_4);
		recommand5DetailTv = (TextView) rankView
				.findViewById(R.id.tv_index_sellwell_intro_5);
		// Covers are a quarter of the screen wide at 3:4. The division truncates before the
		// multiply, so width 1080 gives 270 by 360, while width 800 gives 200 by 264 instead of
		// 266.
		int iv_width = width / 4;
		int iv_height = iv_width / 3 * 4;
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				iv_width, iv_height);
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);
	}

	/**
	 * Keeps the caller's list by reference and binds each slot; missing or null entries get empty
	 * text and a null listener. A null list makes the first getName throw, which is caught and
	 * logged, so nothing is bound and no row is clickable.
	 */
	public void initData(List<BookInfo> bookList) {
		bookInfoList = bookList;
		try {
			/** 书名 */
			recommand1NameTvNew.setText(getName(1));
			recommand1NameTv.setText(getName(0));
			recommand2NameTv.setText(getName(2));
			recommand3NameTv.setText(getName(3));
			recommand4NameTv.setText(getName(4));
			recommand5NameTv.setText(getName(5));
			/** 内容简介 */
			recommand1DetailTvNew.setText(getDetail(1));
			recommand1DetailTv.setText(getDetail(0));
			recommand2DetailTv.setText(getDetail(2));
			recommand3DetailTv.setText(getDetail(3));
			recommand4DetailTv.setText(getDetail(4));
			recommand5DetailTv.setText(getDetail(5));

			// Listeners are set on every call, so a later, shorter list removes the handlers from
			// slots that no longer have a book.
			recommand1VNew.setOnClickListener(getListener(1));
			recommand1V.setOnClickListener(getListener(0));
			recommand2V.setOnClickListener(getListener(2));
			recommand3V.setOnClickListener(getListener(3));
			recommand4V.setOnClickListener(getListener(4));
			recommand5V.setOnClickListener(getListener(5));
			// Cover 0 belongs to the first row and cover 1 to the _new slot, matching the text
			// indexes above.
			fb.display(recomand1Iv, getImgeUrl(0));
			fb.display(recomand2Iv, getImgeUrl(1));
			// Each count label is the book's Wapallhit value followed by the book_search_tip_right
			// string; for a missing book only the suffix remains.
			tv_index_sellwell_count_2.setText(getType(2)
					+ context.getResources().getString(
							R.string.book_search_tip_right));
			tv_index_sellwell_count_3.setText(getType(3)
					+ context.getResources().getString(
							R.string.book_search_tip_right));
			tv_index_sellwell_count_4.setText(getType(4)
					+ context.getResources().getString(
							R.string.book_search_tip_right));
			tv_index_sellwell_count_5.setText(getType(5)
					+ context.getResources().getString(
							R.string.book_search_tip_right));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The getters return "" when i is past the end or the entry is null. They rely on initData
	 * having set bookInfoList first.
	 */
	private String getType(int i) {
		return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
				.get(i).Wapallhit
				: "";
	}

	private String getName(int i) {
		return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
				.get(i).BookName
				: "";
	}

	/**
	 * Slots 0 and 1 use the book's Detail field; slots 2 to 5 use recommend.
	 */
	private String getDetail(int i) {
		if (i == 0 || i == 1) {
			return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
					.get(i).Detail
					: "";
		} else {
			return (bookInfoList.size() > i && bookInfoList.get(i) != null) ? bookInfoList
					.get(i).recommend
					: "";
		}
	}

	/**
	 * Returns null for a missing or null entry, so setOnClickListener clears that row's handler;
	 * otherwise this adapter handles the tap.
	 */
	private View.OnClickListener getListener(int i) {
		return bookInfoList.size() <= i || bookInfoList.get(i) == null ? null
				: this;
	}

	private String getImgeUrl(int i) {
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList
				.get(i).Webface : "";
	}

	@Override
	public void onClick(View v) {
		// Unmatched ids keep i at 0, the first row's index.
		int i = 0;
		switch (v.getId()) {
		case R.id.lo_boutique_sellwell_1:
			i = 0;
			break;
		case R.id.lo_boutique_sellwell_new:
			i = 1;
			break;
		case R.id.lo_boutique_sellwell_2:
			i = 2;
			break;
		case R.id.lo_boutique_sellwell_3:
			i = 3;
			break;
		case R.id.lo_boutique_sellwell_4:
			i = 4;
			break;
		case R.id.lo_boutique_sellwell_5:
			i = 5;
			break;
		}
		// Listeners exist only on rows that had a book when initData last ran. This recheck guards
		// against the shared list changing after that.
		if (bookInfoList != null && bookInfoList.size() > i
				&& bookInfoList.get(i) != null) {
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(i));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
		}
	}
}
