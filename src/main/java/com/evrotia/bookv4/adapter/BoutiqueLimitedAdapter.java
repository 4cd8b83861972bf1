/*
 * Fills a three-slot book panel from items 0 to 2 of a BookInfo list, with a name and a cover for
 * each, and opens BookDetailActivity for the tapped slot. The constructor finds the views and
 * sizes the covers, initData stores the list and binds it, and onClick reads the stored list, so
 * taps before initData do nothing.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

public class BoutiqueLimitedAdapter implements View.OnClickListener {
	private Activity context;
	private ImageView recomandFree1Iv;
	private ImageView recomandFree2Iv;
	private ImageView recomandFree3Iv;

	private TextView recommandFree1NameTv;
	private TextView recommandFree2NameTv;
	private TextView recommandFree3NameTv;
	private View limitedView;
	private List<BookInfo> bookInfoList;
	private FinalBitmap fb;
	private LinearLayout iv_index_linearL1,iv_index_linearL2,iv_index_linearL3;
	int width;
	public BoutiqueLimitedAdapter(Activity context, View limitedV){
		this.context = context;
		this.limitedView = limitedV;
		// Screen width in pixels, the base for the cover size.
		this.width=context.getResources().getDisplayMetrics().widthPixels;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI(){
		recomandFree1Iv = (ImageView) limitedView.findViewById(R.id.iv_index_limit_free_1);
		recomandFree2Iv = (ImageView) limitedView.findViewById(R.id.iv_index_limit_free_2);
		recomandFree3Iv = (ImageView) limitedView.findViewById(R.id.iv_index_limit_free_3);

		recommandFree1NameTv = (TextView) limitedView.findViewById(R.id.textView1);
		recommandFree2NameTv = (TextView) limitedView.findViewById(R.id.textView2);
		recommandFree3NameTv = (TextView) limitedView.findViewById(R.id.textView3);
		
		iv_index_linearL1=(LinearLayout)limitedView.findViewById(R.id.iv_index_linearL1);
		iv_index_linearL2=(LinearLayout)limitedView.findViewById(R.id.iv_index_linearL2);
		iv_index_linearL3=(LinearLayout)limitedView.findViewById(R.id.iv_index_linearL3);
		
		// Taps are caught on the wrapping LinearLayouts, so the whole slot is clickable and not
		// just the image.
		iv_index_linearL1.setOnClickListener(this);
		iv_index_linearL2.setOnClickListener(this);
		iv_index_linearL3.setOnClickListener(this);
		
		// Covers are a quarter of the screen wide at a 3:4 ratio, dividing before multiplying:
		// 1000 pixels gives 250 wide and 83 * 4 = 332 tall. All three covers share one
		// LayoutParams object.
		int iv_width=width/4;
		int iv_height=(iv_width)/3*4;
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iv_width, iv_height);
		recomandFree1Iv.setLayoutParams(layoutParams);
		recomandFree2Iv.setLayoutParams(layoutParams);
		recomandFree3Iv.setLayoutParams(layoutParams);
	}

	/**
	 * There is no try/catch here, because the getters return empty strings for short lists. A
	 * two-book list leaves the third name blank and passes an empty url to the loader, while a
	 * null list throws NullPointerException from the first getName.
	 */
	public void initData(List<BookInfo> bookList){
		this.bookInfoList = bookList;
		recommandFree1NameTv.setText(getName(0));
		recommandFree2NameTv.setText(getName(1));
		recommandFree3NameTv.setText(getName(2));
		
		fb.display(recomandFree1Iv, getPic(0));
		fb.display(recomandFree2Iv, getPic(1));
		fb.display(recomandFree3Iv, getPic(2));
	}

	private String getPic(int i){
		// Returns an empty url when there is no entry at i or the entry is null.
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).Webface : "";
	}

	private String getName(int i){
		return bookInfoList.size() > i && bookInfoList.get(i) != null ? bookInfoList.get(i).BookName : "";
	}

	@Override
	public void onClick(View v){
		// The switch has no default branch, so any other id keeps 0 and opens item 0.
		int index=0;
		switch (v.getId()) {
		case R.id.iv_index_linearL1:index=0;
			break;
		case R.id.iv_index_linearL2:index=1;
			break;
		case R.id.iv_index_linearL3:index=2;
			break;
		}
		// Opens details only for a non-null item at that index, passing request code 32021 back to
		// the host activity.
		if(bookInfoList != null && bookInfoList.size() > index && bookInfoList.get(index) != null){
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(index));
			intent.setClass(context, BookDetailActivity.class);
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
}
