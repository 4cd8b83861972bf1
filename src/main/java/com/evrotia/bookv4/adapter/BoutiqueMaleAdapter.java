/*
 * Fills a six-slot boutique section inside an already inflated view, and opens a book's detail
 * screen when a slot is tapped. The constructor looks up every child view and wires the clicks
 * once, so initData can be called later, and again, to swap the list. Each slot reads a fixed list
 * index: index 0 feeds the first row, index 1 the slot whose ids end in _img, and indexes 2 to 5
 * the remaining rows. Covers load through a FinalBitmap set up with loading and failure drawables,
 * and onClick maps the tapped row back to the same index.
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

public class BoutiqueMaleAdapter implements View.OnClickListener {
	private View maleView;
	private List<BookInfo> 		bookInfoList;
	private TextView 			recommand1NameTv, recommand2NameTv, recommand3NameTv,
								recommand4NameTv, recommand5NameTv;
	private ImageView			recomand1Iv, recomand2Iv;
	private TextView 			recommand1DetailTv, recommand2DetailTv,
								recommand3DetailTv, recommand4DetailTv, recommand5DetailTv;
	private TextView			recommand1NameTvimg ,recommand1DetailTvimg;
	private View 				recommand1V, recommand2V, recommand3V, recommand4V, recommand5V, recommand1VImg;
	
	private TextView 		tv_index_male_count_2, tv_index_male_count_3,
							tv_index_male_count_4, tv_index_male_count_5;
	
	private Activity 		context;
	

	private FinalBitmap fb;
	/**
	 * Screen width in pixels, read once in the constructor and used only to size the two cover
	 * images.
	 */
	int width;
	/**
	 * maleV must contain every id looked up in initUI, because findViewById returns null for a
	 * missing id and initUI then fails when it sets layout params or listeners on it.
	 */
	public BoutiqueMaleAdapter(Activity context, View maleV){
		width = context.getResources().getDisplayMetrics().widthPixels;
		this.context = context;
		maleView = maleV;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}
	
	/**
	 * Listeners are attached to all six rows here whatever the data holds; onClick checks that a
	 * book exists at the index before it acts.
	 */
	private void initUI(){
		tv_index_male_count_2 = (TextView) maleView.findViewById(R.id.tv_index_male_count_2);
		tv_index_male_count_3 = (TextView) maleView.findViewById(R.id.tv_index_male_count_3);
		tv_index_male_count_4 = (TextView) maleView.findViewById(R.id.tv_index_male_count_4);
		tv_index_male_count_5 = (TextView) maleView.findViewById(R.id.tv_index_male_count_5);
		recommand1V = maleView.findViewById(R.id.lo_boutique_male_1);
		recommand2V = maleView.findViewById(R.id.lo_boutique_male_2);
		recommand3V = maleView.findViewById(R.id.lo_boutique_male_3);
		recommand4V = maleView.findViewById(R.id.lo_boutique_male_4);
		recommand5V = maleView.findViewById(R.id.lo_boutique_male_5);
		recommand1VImg = maleView.findViewById(R.id.lo_boutique_male_img);
		recomand1Iv = (ImageView) maleView.findViewById(R.id.iv_index_male);
		recomand2Iv = (ImageView) maleView.findViewById(R.id.iv_index_male_img);
		recommand1NameTvimg = (TextView) maleView.findViewById(R.id.tv_index_male_name__img);
		recommand1NameTv = (TextView) maleView.findViewById(R.id.tv_index_male_name_1);
		recommand2NameTv = (TextView) maleView.findViewById(R.id.tv_index_male_2);
		recommand3NameTv = (TextView) maleView.findViewById(R.id.tv_index_male_3);
		recommand4NameTv = (TextView) maleView.findViewById(R.id.tv_index_male_4);
		recommand5NameTv = (TextView) maleView.findViewById(R.id.tv_index_male_5);
		recommand1DetailTvimg = (TextView) maleView.findViewById(R.id.tv_index_male_intro__img);
		recommand1DetailTv = (TextView) maleView.findViewById(R.id.tv_index_male_intro_1);
		recommand2DetailTv = (TextView) maleView.findViewById(R.id.tv_index_male_intro_2);
		recommand3DetailTv = (TextView) maleView.findViewById(R.id.tv_index_male_intro_3);
		recommand4DetailTv = (TextView) maleView.findViewById(R.id.tv_index_male_intro_4);
		recommand5DetailTv = (TextView) maleView.findViewById(R.id.tv_index_male_intro_5);
		// Covers are a quarter of the screen wide with a 3:4 width-to-height ratio. Integer
		// division runs before the multiply, so width 1080 gives 270 by 360, but width 1000 gives
		// 250 by 332 rather than 333.
		int iv_width = width/4;
		int iv_height = iv_width/3*4;
		// One params object is shared by both image views, so they always get the same size.
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				iv_width,iv_height);
		recomand1Iv.setLayoutParams(params);
		recomand2Iv.setLayoutParams(params);
		recommand1VImg.setOnClickListener(this);
		recommand1V.setOnClickListener(this);
		recommand2V.setOnClickListener(this);
		recommand3V.setOnClickListener(this);
		recommand4V.setOnClickListener(this);
		recommand5V.setOnClickListener(this);
	}
	
	/**
	 * Keeps the caller's list by reference and fills every slot; an index past the end or a null
	 * entry shows an empty string. With a null list, the first size() call throws, and the catch
	 * only logs it; a failure part-way leaves later views with their previous text.
	 */
	public void initData(List<BookInfo> bookList){
		bookInfoList = bookList;
		try{
				/** 书名 */
				recommand1NameTv.setText(getName(0));
				recommand1NameTvimg.setText(getName(1));
				recommand2NameTv.setText(getName(2));
				recommand3NameTv.setText(getName(3));
				recommand4NameTv.setText(getName(4));
				recommand5NameTv.setText(getName(5));
				/** 内容简介*/
				recommand1DetailTv.setText(getDetail(0));
				recommand1DetailTvimg.setText(getDetail(1));
				recommand2DetailTv.setText(getDetail(2));
				recommand3DetailTv.setText(getDetail(3));
				recommand4DetailTv.setText(getDetail(4));
				recommand5DetailTv.setText(getDetail(5));
				/** 图片 */
				fb.display(recomand1Iv, bookInfoList.size()>0&&bookInfoList.get(0)!=null?bookInfoList.get(0).Webface:"");
				fb.display(recomand2Iv, bookInfoList.size()>1&&bookInfoList.get(1)!=null?bookInfoList.get(1).Webface:"");
				// Each count label is the book's Wapallhit value followed by the
				// book_search_tip_right string; a missing book leaves only the suffix.
				tv_index_male_count_2.setText(getType(2)+context.getResources().getString(R.string.book_search_tip_right));
				tv_index_male_count_3.setText(getType(3)+context.getResources().getString(R.string.book_search_tip_right));
				tv_index_male_count_4.setText(getType(4)+context.getResources().getString(R.string.book_search_tip_right));
				tv_index_male_count_5.setText(getType(5)+context.getResources().getString(R.string.book_search_tip_right));
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * The getters return "" when i is past the end or the entry is null. They assume bookInfoList
	 * has already been set by initData.
	 */
	private String getType(int i){
		return (bookInfoList.size()>i&&bookInfoList.get(i)!=null)?
				bookInfoList.get(i).Wapallhit:"";
	}
	
	private String getName(int i){
		return (bookInfoList.size()>i&&bookInfoList.get(i)!=null)?
				bookInfoList.get(i).BookName:"";
	}
	
	/**
	 * Slots 0 and 1 show the book's Detail text; slots 2 to 5 show its recommend field instead.
	 */
	private String getDetail(int i){
		if (i==0||i==1) {
			return (bookInfoList.size()>i&&bookInfoList.get(i)!=null)?
					bookInfoList.get(i).Detail:"";
		}else{
			return (bookInfoList.size()>i&&bookInfoList.get(i)!=null)?
					bookInfoList.get(i).recommend:"";
		}
	}

	@Override
	public void onClick(View v) {
		// i starts at 0, so lo_boutique_male_1, which has no case, lands on index 0, as does any
		// other unmatched id.
		int i=0;
		switch (v.getId()) {
		case R.id.lo_boutique_male_img:
			i=1;break;
		case R.id.lo_boutique_male_2:
			i=2;break;
		case R.id.lo_boutique_male_3:
			i=3;break;
		case R.id.lo_boutique_male_4:
			i=4;break;
		case R.id.lo_boutique_male_5:
			i=5;break;
		}
		// The null check covers taps that arrive before initData has stored a list; a tapped slot
		// with no book does nothing.
		if(bookInfoList != null && bookInfoList.size() > i && bookInfoList.get(i)!=null){
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(i));
			intent.setClass(context, BookDetailActivity.class);
			// Request code 32021 is the same one the other boutique adapters use, so the host
			// Activity's onActivityResult sees them all under one code.
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
		}
		
	}
}
