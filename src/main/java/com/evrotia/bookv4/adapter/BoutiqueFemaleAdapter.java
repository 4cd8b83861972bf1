/*
 * Fills a six-slot book panel from a BookInfo list and opens BookDetailActivity for the tapped
 * slot. Slot and list index differ: the "new" slot shows item 1, slot 1 shows item 0, and slots 2
 * to 5 show items 2 to 5. initData and onClick both follow this mapping, so a change must be made
 * in both. Only items 0 and 1 get cover images, and only items 2 to 5 get a count line. initData
 * stores the list, and every tap reads it again.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

public class BoutiqueFemaleAdapter implements View.OnClickListener {
	private Activity context;
	private TextView recommand1NameTvNew;
	private TextView recommand1NameTv;
	private TextView recommand1DetailTvNew;
	private TextView recommand1DetailTv;
	private ImageView recomand1Iv;
	private TextView recommand2NameTv;

	private ImageView recomand2Iv;
	private TextView recommand2DetailTv;

	private TextView recommand3NameTv;
	private TextView recommand3DetailTv;

	private TextView recommand4NameTv;
	private TextView recommand4DetailTv;

	private TextView recommand5NameTv;
	private TextView recommand5DetailTv;
	private View fefemaleV;
	private List<BookInfo> bookInfoList;
	private FinalBitmap fb;
	private TextView tv_index_female_count_2;
	private TextView tv_index_female_count_3;
	private TextView tv_index_female_count_4;
	private TextView tv_index_female_count_5;
	private View recommand1V, recommand1VNew, recommand2V, recommand3V, recommand4V, recommand5V;
	int width;

	public BoutiqueFemaleAdapter(Activity context, View fefemaleV){
		// Screen width in pixels, used by initUI for the cover size.
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		this.fefemaleV = fefemaleV;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI(){
		tv_index_female_count_2 = (TextView) fefemaleV.findViewById(R.id.tv_index_female_count_2);
		tv_index_female_count_3 = (TextView) fefemaleV.findViewById(R.id.tv_index_female_count_3);
		tv_index_female_count_4 = (TextView) fefemaleV.findViewById(R.id.tv_index_female_count_4);
		tv_index_female_count_5 = (TextView) fefemaleV.findViewById(R.id.tv_index_female_count_5);

		recommand1VNew = fefemaleV.findViewById(R.id.lo_boutique_female_new);
		recommand1V = fefemaleV.findViewById(R.id.lo_boutique_female_1);
		recommand2V = fefemaleV.findViewById(R.id.lo_boutique_female_2);
		recommand3V = fefemaleV.findViewById(R.id.lo_boutique_female_3);
		recommand4V = fefemaleV.findViewById(R.id.lo_boutique_female_4);
		recommand5V = fefemaleV.findViewById(R.id.lo_boutique_female_5);

		recomand1Iv = (ImageView) fefemaleV.findViewById(R.id.iv_index_female);
		recomand2Iv = (ImageView) fefemaleV.findViewById(R.id.iv_index_female_new);

		recommand1NameTvNew = (TextView) fefemaleV.findViewById(R.id.tv_index_female_name_new);
		recommand1NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_name_1);
		recommand2NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_2);

		recommand3NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_3);
		recommand4NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_4);
		recommand5NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_5);
		recommand1DetailTvNew = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_new);
		recommand1DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_1);
		recommand2DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_2);
		recommand3DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_3);
		recommand4DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_4);
		recommand5DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_female_intro_5);
		// Covers are a quarter of the screen wide at a 3:4 ratio, with the division by 3 done
		// before the multiply: on a 1000-pixel screen the width is 250 and the height 250 / 3 * 4
		// = 83 * 4 = 332.
		int iv_width = width / 4;
		int iv_height = (iv_width) / 3 * 4;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);

		// Listeners go on the whole row layouts rather than the images, so a tap anywhere in a row
		// reaches onClick.
		recommand1VNew.setOnClickListener(this);
		recommand1V.setOnClickListener(this);
		recommand2V.setOnClickListener(this);
		recommand3V.setOnClickListener(this);
		recommand4V.setOnClickListener(this);
		recommand5V.setOnClickListener(this);
	}

	public void initData(List<BookInfo> bookList){
		this.bookInfoList = bookList;
		// Names and details come first because their getters check the index. The direct get(0)
		// and get(1) calls below throw when the list has fewer than two items; the catch then
		// leaves images and count lines unset, but text already set stays. A null list fails at
		// the first getName, so nothing is updated.
		try {
			recommand1NameTvNew.setText(getName(1));
			recommand1NameTv.setText(getName(0));
			recommand2NameTv.setText(getName(2));
			recommand3NameTv.setText(getName(3));
			recommand4NameTv.setText(getName(4));
			recommand5NameTv.setText(getName(5));

			recommand1DetailTvNew.setText(getDetail(1));
			recommand1DetailTv.setText(getDetail(0));
			recommand2DetailTv.setText(getDetail(2));
			recommand3DetailTv.setText(getDetail(3));
			recommand4DetailTv.setText(getDetail(4));
			recommand5DetailTv.setText(getDetail(5));

			fb.display(recomand1Iv, bookInfoList.get(0).Webface);
			fb.display(recomand2Iv, bookInfoList.get(1).Webface);
			// Each count line is the item's Wapallhit value followed by a string resource.
			tv_index_female_count_2.setText(getType(2) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_female_count_3.setText(getType(3) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_female_count_4.setText(getType(4) + context.getResources().getString(R.string.book_search_tip_right));
			tv_index_female_count_5.setText(getType(5) + context.getResources().getString(R.string.book_search_tip_right));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getType(int i){
		// Returns an empty string when there is no entry at i or the entry is null.
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Wapallhit : "";
	}

	private String getName(int i){
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).BookName : "";
	}

	private String getDetail(int i){
		// Items 0 and 1 use the Detail field and items 2 to 5 use the recommend field. An index
		// past the end or a null entry gives an empty string.
		return i == 0 || i == 1 ? bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Detail : "" : bookInfoList.size() > i
				&& bookInfoList.get(i) != null ? bookInfoList.get(i).recommend : "";
	}

	@Override
	public void onClick(View v){
		// An unrecognized id keeps 0 and targets item 0.
		int i = 0;
		switch (v.getId()) {
		case R.id.lo_boutique_female_new:
			i = 1;
			break;
		case R.id.lo_boutique_female_1:
			i = 0;
			break;
		case R.id.lo_boutique_female_2:
			i = 2;
			break;
		case R.id.lo_boutique_female_3:
			i = 3;
			break;
		case R.id.lo_boutique_female_4:
			i = 4;
			break;
		case R.id.lo_boutique_female_5:
			i = 5;
			break;
		default:
			break;
		}
		// Tapping a slot that has no item does nothing. 32021 is the request code for
		// startActivityForResult, so the result comes back to the hosting activity under that
		// code.
		if(bookInfoList != null && bookInfoList.size() > i && bookInfoList.get(i) != null){
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(i));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

}
