/*
 * Shows the first two Advice entries as side-by-side images and opens the tapped entry's url in
 * WebActivity. The constructor sets up the image loader and sizes the views, initData stores the
 * list, and onClick reads that stored list, so taps before initData do nothing.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.Advice;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.WebActivity;

import java.util.List;

/**
 * 公告条信息View
 */

public class BoutiqueAdviceAdapter implements View.OnClickListener {
	private Activity context;
	private View adviceView;
	private List<Advice> advices;
	private ImageView tv_advice_one, tv_advice_two;
	int width;
	private FinalBitmap fb;

	public BoutiqueAdviceAdapter(Activity context, View adviceView){
		this.context = context;
		this.adviceView = adviceView;
		width = context.getResources().getDisplayMetrics().widthPixels;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		initUI();
	}

	private void initUI(){
		tv_advice_one = (ImageView) adviceView.findViewById(R.id.tv_advice_one);
		tv_advice_two = (ImageView) adviceView.findViewById(R.id.tv_advice_two);
		tv_advice_one.setOnClickListener(this);
		tv_advice_two.setOnClickListener(this);
		// Each image gets half the width left after the two spacing dimensions; if they come to 48
		// and 24 pixels on a 1080-pixel screen, that is (1080 - 72) / 2 = 504.
		int iv_width = (width - (int) context.getResources().getDimension(R.dimen.dp_16) - (int) context.getResources().getDimension(
			R.dimen.dp_8))
				/ 2;
		// Height is half the width, 252 in the example above, and both views share one
		// LayoutParams object.
		int iv_height = (iv_width) / 2;
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iv_width, iv_height);
		tv_advice_one.setLayoutParams(layoutParams);
		tv_advice_two.setLayoutParams(layoutParams);
	}

	public void initData(List<Advice> advices){
		this.advices = advices;

		fb.display(tv_advice_one, getPic(0));
		fb.display(tv_advice_two, getPic(1));
	}

	private String getPic(int i){
		// Returns an empty url when the list has no entry at i or the entry is null; the list
		// itself must not be null.
		return advices.size() > i && advices.get(i) != null ? advices.get(i).imgurl : "";
	}

	@Override
	public void onClick(View v){
		// An unknown id keeps 0 and targets the first entry.
		int i = 0;
		switch (v.getId()) {
		case R.id.tv_advice_one:
			i = 0;
			break;

		case R.id.tv_advice_two:
			i = 1;
			break;

		default:
			break;
		}
		// A tap on a slot with no entry does nothing.
		if(context != null && advices != null && advices.size() > i && advices.get(i) != null){
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("pageid", 7);
			intent.putExtra("url", advices.get(i).url);
			intent.putExtra("title", advices.get(i).title);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}
}
