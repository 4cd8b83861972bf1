/*
 * Binds a list of UserLabel items to list rows, showing each label's StypeName and a selection
 * mark driven by its selected flag. Rows are recycled through a ViewHold kept in the row view's
 * tag, so getView inflates and looks up child views only once per row view.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.UserLabel;

import java.util.List;

public class LabelAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; after the caller changes it, the adapter must be told to
	 * refresh before the list view shows the change.
	 */
	private List<UserLabel> labelList;

	public LabelAdapter(Context context,List<UserLabel> labelList) {
		this.context = context;
		this.labelList = labelList;
	}

	@Override
	public int getCount() {

		return labelList.size();
	}

	@Override
	public Object getItem(int position) {

		return labelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the three child views of one row so recycled rows skip findViewById.
	 */
	private class ViewHold {
		public TextView labelNameTv;
		public ImageView selectedIv;
		public LinearLayout lable_bg_lo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_label, null);
			viewHold.labelNameTv = (TextView) convertView
					.findViewById(R.id.tv_label_name);
			viewHold.selectedIv = (ImageView) convertView
					.findViewById(R.id.iv_label_select);
			viewHold.lable_bg_lo = (LinearLayout) convertView
					.findViewById(R.id.lable_bg_lo);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.labelNameTv.setText((labelList.get(position)).StypeName);
		// A value of 0 shows the default icon and clears the background's selected state, and 1
		// shows the selected icon and sets it; any other value changes neither, so a recycled row
		// keeps whatever the last bound label left.
		if (labelList.get(position).selected == 0) {
			viewHold.selectedIv
					.setImageResource(R.drawable.opt_def);
			viewHold.lable_bg_lo.setSelected(false);
		} else if (labelList.get(position).selected == 1) {
			viewHold.selectedIv
					.setImageResource(R.drawable.option_select);
			viewHold.lable_bg_lo.setSelected(true);
		}

		return convertView;
	}
}
