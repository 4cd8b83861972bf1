/*
 * Lists special-effect options using ReadSettingBg entries. getBg() supplies a string resource ID
 * that becomes the row label, and isSelect shows or hides a check image. Rows are recycled through
 * a holder kept in the view tag. The caller owns the list and its selection flags.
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
import com.evrotia.bookv4.been.ReadSettingBg;

import java.util.List;

public class ReadSetingSpecialEAdapter extends BaseAdapter {
	private List<ReadSettingBg> readSettingBgs;
	private Context context;
	
	public ReadSetingSpecialEAdapter(Context context , List<ReadSettingBg> readSettingBgs){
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
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_read_special_effects, null);
			
			viewHold.iv_readseting_bg= (TextView) convertView.findViewById(R.id.iv_readseting_bg);
			viewHold.iv_readsetting_select = (ImageView) convertView.findViewById(R.id.iv_readsetting_select);
			
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		// getBg() must return a valid string resource ID here, or getString throws
		// Resources.NotFoundException.
		viewHold.iv_readseting_bg.setText(context.getResources().getString(readSettingBgs.get(position).getBg()));
		// Both branches set visibility, so a recycled row does not keep a stale check image.
		if(readSettingBgs.get(position).isSelect()){
			viewHold.iv_readsetting_select.setVisibility(View.VISIBLE);
		}else{
			viewHold.iv_readsetting_select.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHold {
		TextView iv_readseting_bg;
		ImageView iv_readsetting_select;
	}
	
}
