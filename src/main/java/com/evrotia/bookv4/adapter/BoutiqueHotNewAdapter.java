/*
 * Fills a two-slot book panel from items 3 and 4 of a BookInfo list, showing name, detail and
 * cover, and opens BookDetailActivity for the tapped slot. initData stores the list that onClick
 * later reads, so taps before initData do nothing.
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

public class BoutiqueHotNewAdapter implements View.OnClickListener {
	private Activity context;
	private TextView recommand1NameTv;
	private TextView recommand1DetailTv;
	private ImageView recomand1Iv;
	private TextView recommand2NameTv;

	private ImageView recomand2Iv;
	private TextView recommand2DetailTv;

	private View fefemaleV;
	private List<BookInfo> bookInfoList;
	private FinalBitmap fb;
	private View recommand1V, recommand2V;
	int width;

	

	public BoutiqueHotNewAdapter(Activity context, View fefemaleV){
		// Screen width in pixels; initUI bases the cover size on it.
		this.width=context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		this.fefemaleV = fefemaleV;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI(){
		recommand1V = fefemaleV.findViewById(R.id.lo_boutique_hot_1);
		recommand2V = fefemaleV.findViewById(R.id.lo_boutique_hot_2);
		recomand1Iv = (ImageView) fefemaleV.findViewById(R.id.iv_index_hot);
		recomand2Iv = (ImageView) fefemaleV.findViewById(R.id.iv_index_hot_2);

		recommand1NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_hot_name_1);
		recommand2NameTv = (TextView) fefemaleV.findViewById(R.id.tv_index_hot_name_2);
		recommand1DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_hot_intro_1);
		recommand2DetailTv = (TextView) fefemaleV.findViewById(R.id.tv_index_hot_intro_2);
		// Covers are a quarter of the screen wide at a 3:4 ratio, with the division done first: a
		// 1080-pixel screen gives 270 wide and 270 / 3 * 4 = 360 tall.
		int iv_width=width/4;
		int iv_height=(iv_width)/3*4;
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(iv_width, iv_height);
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);
		
		// Clicks go on the row layouts, so a tap anywhere in a row counts.
		recommand1V.setOnClickListener(this);
		recommand2V.setOnClickListener(this);
	}

	public void initData(List<BookInfo> bookList){
		this.bookInfoList = bookList;

		// The guarded getters run first. The direct get(3) and get(4) calls throw when the list
		// has fewer than five items; the catch then leaves the covers unloaded, but texts already
		// set stay.
		try {
			recommand1NameTv.setText(getName(3));
			recommand2NameTv.setText(getName(4));
			recommand1DetailTv.setText(getDetail(3));
			recommand2DetailTv.setText(getDetail(4));

			fb.display(recomand1Iv, bookInfoList.get(3).Webface);
			fb.display(recomand2Iv, bookInfoList.get(4).Webface);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getName(int i){
		// Also returns an empty string when the entry has no BookName.
		return bookInfoList.size() > i && bookInfoList.get(i) != null && bookInfoList.get(i).BookName != null ? bookInfoList.get(i).BookName : "";
	}

	private String getDetail(int i){
		// Checks only the index and the entry, so a null Detail is passed through as is.
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Detail : "";
	}

	@Override
	public void onClick(View v){
		// Starts at 3, so an unknown id opens the first slot's item.
		int i = 3;
		switch (v.getId()) {
		case R.id.lo_boutique_hot_1:
			i = 3;
			break;
		case R.id.lo_boutique_hot_2:
			i = 4;
			break;
		default:
			break;
		}
		// A slot with no item at its index ignores taps; 32021 is the request code the host
		// activity receives.
		if(bookInfoList != null && bookInfoList.size() > i && bookInfoList.get(i) != null){
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(i));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
}
