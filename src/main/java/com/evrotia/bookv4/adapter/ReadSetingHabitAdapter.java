/*
 * Binds ReadSettingHabit entries to rows that show the habit text and a check image for selected
 * entries. Selection lives in the caller's list and is read again on each bind. The row holder is
 * cached in the view tag, so recycled rows skip the findViewById lookups.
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
import com.evrotia.bookv4.been.ReadSettingHabit;

import java.util.List;

public class ReadSetingHabitAdapter extends BaseAdapter {
	private List<ReadSettingHabit> readSettingHabits;
	private Context context;
	
	public ReadSetingHabitAdapter(Context context , List<ReadSettingHabit> readSettingHabits){
		this.context = context ;
		this.readSettingHabits = readSettingHabits;
	}
	

	@Override
	public int getCount() {
		return readSettingHabits.size();
	}

	@Override
	public Object getItem(int position) {
		return readSettingHabits.get(position);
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
			// The row is inflated with a null parent, so the layout params on the item's XML root
			// are not applied against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_read_setting_habit, null);
			
			viewHold.iv_readseting_habit= (TextView) convertView.findViewById(R.id.iv_readseting_habit);
			viewHold.iv_readsetting_select = (ImageView) convertView.findViewById(R.id.iv_readsetting_select);
			
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		viewHold.iv_readseting_habit.setText(readSettingHabits.get(position).habit);
		// Visibility is set in both branches because a recycled row may still show the previous
		// item's check image.
		if(readSettingHabits.get(position).isSelect()){
			viewHold.iv_readsetting_select.setVisibility(View.VISIBLE);
		}else{
			viewHold.iv_readsetting_select.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHold {
		TextView iv_readseting_habit;
		ImageView iv_readsetting_select;
	}
	
}
