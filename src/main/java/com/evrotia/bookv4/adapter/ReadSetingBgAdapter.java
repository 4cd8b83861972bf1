/*
 * Shows a list of reading-background choices. Each item uses one of four drawable selectors as its
 * background, and the selected entry gets a check image. The ReadSettingBg list is held by
 * reference. Callers change isSelect on its entries and then refresh the adapter, and getView
 * reads the selection state again on every bind.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.ReadSettingBg;

import java.util.List;

public class ReadSetingBgAdapter extends BaseAdapter {
	private List<ReadSettingBg> readSettingBgs;
	private Context context;
	/**
	 * getView indexes this array directly by position, so the list can hold at most four entries;
	 * a fifth item would index past the end of the array.
	 */
	private int[] bgDra = {R.drawable.selector_setting_bg1,R.drawable.selector_setting_bg2,R.drawable.selector_setting_bg3,R.drawable.selector_setting_bg4};
	
	public ReadSetingBgAdapter(Context context , List<ReadSettingBg> readSettingBgs){
		this.context = context ;
		this.readSettingBgs = readSettingBgs;
	}
	

	@Override
	public int getCount() {
		return readSettingBgs.size();
	}

	@Override
	public Object getItem(int position) {
		return readSettingBgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		// Only new rows are inflated and looked up; recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_read_setting_one_bg, null);
			
			viewHold.iv_readseting_bg= (ImageView) convertView.findViewById(R.id.iv_readseting_bg);
			viewHold.iv_readsetting_select = (ImageView) convertView.findViewById(R.id.iv_readsetting_select);
			
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		viewHold.iv_readseting_bg.setBackgroundResource(bgDra[position]);
		// Both branches set visibility and selected state, because a recycled row may still show
		// the previous item's selection.
		if(readSettingBgs.get(position).isSelect()){
			viewHold.iv_readsetting_select.setVisibility(View.VISIBLE);
			viewHold.iv_readseting_bg.setSelected(true);
		}else{
			viewHold.iv_readseting_bg.setSelected(false);
			viewHold.iv_readsetting_select.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHold {
		ImageView iv_readseting_bg;
		ImageView iv_readsetting_select;
	}
	
}
