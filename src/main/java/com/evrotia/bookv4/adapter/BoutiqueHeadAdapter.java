/*
 * Drives the top banner gallery from a BookInfo list: two side areas step the gallery, and a tap
 * on the selected item opens BookDetailActivity. The context must be an IndexActivity, because
 * initUI casts it to link the gallery with that activity's view pager; any other Activity throws
 * ClassCastException. loadData must run before the gallery shows items or reacts to taps.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.IndexActivity;
import com.evrotia.bookv4.widget.ReaderGallery;

import java.util.List;

public class BoutiqueHeadAdapter implements View.OnClickListener{
	private List<BookInfo> bookInfoList;
	private ReaderGallery myGallery;
	private Activity context;
	/**
	 * The gallery's selected position: the item-click handler compares against it, and the arrow
	 * handler shifts it.
	 */
	private int selectionIndex = 1;
	IndexGalleryAdapter galleryAdapter;
	private LinearLayout leftIv;
	private LinearLayout rightIv;
	private View headView;
	private int width;

	public BoutiqueHeadAdapter(Activity context, View headView){
		this.context = context;
		this.headView = headView;
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		initUI();
	}

	private void initUI(){
		leftIv = (LinearLayout) headView.findViewById(R.id.iv_r_1);
		rightIv = (LinearLayout) headView.findViewById(R.id.iv_r_2);
		myGallery = (ReaderGallery) headView.findViewById(R.id.banner_gallery);
		// Each side area is one sixth of the screen wide and one third of the width minus two
		// margins tall; the right one is pinned to the parent's right edge.
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 6, (width - (int) context.getResources().getDimension(
			R.dimen.bookself_iv_margin_8)
				* 2)
				/ 3);
		leftIv.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width / 6, (width - (int) context.getResources().getDimension(
			R.dimen.bookself_iv_margin_8)
				* 2)
				/ 3);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightIv.setLayoutParams(layoutParams2);

		leftIv.setOnClickListener(this);
		rightIv.setOnClickListener(this);

		IndexActivity indexActivity = (IndexActivity) context;
		myGallery.setViewPager(indexActivity.indexView.getViewPager());
	}

	public void loadData(List<BookInfo> bookInfoList){
		this.bookInfoList = bookInfoList;
		initData();
	}

	private void initData(){
		// Each loadData call builds a new adapter and registers new listeners.
		galleryAdapter = new IndexGalleryAdapter(context, bookInfoList);
		myGallery.setAdapter(galleryAdapter);
		myGallery.setOnTouchListener(null);

		// Starts at position 200. A click maps its position to a book modulo the list size, so
		// with 7 books position 200 opens item 200 % 7 = 4.
		myGallery.setSelection(200);
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){
				selectionIndex = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0){

			}

		});

		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
				// Only a tap on the item already selected opens details; the size check keeps an
				// empty list from dividing by zero below.
				if(selectionIndex == arg2){
					if(bookInfoList != null && bookInfoList.size() > 0){
						Intent intent = new Intent();
						intent.putExtra("bookInfo", bookInfoList.get(arg2 % bookInfoList.size()));
						intent.setClass(context, BookDetailActivity.class);
						context.startActivityForResult(intent, 32021);
						context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v){
		// iv_r_1 lowers the index and sends a right d-pad key to the gallery, and iv_r_2 raises it
		// and sends a left key.
		if(v.getId() == R.id.iv_r_1){
			selectionIndex--;
			myGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		} else if(v.getId() == R.id.iv_r_2){
			selectionIndex++;
			myGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
	}

}
