/*
 * Renders a month of attendance days as grid cells, padding the front with invisible placeholder
 * cells so the first real day falls under its weekday column. The constructor builds that padded
 * list once from an AttendanceInfo. getView then picks a look for each cell by comparing its day
 * number with today's and by its is_sign and is_gift flags. Cells for today or an earlier unsigned
 * day get a click handler that reports the day's index in the unpadded calendar list, plus its
 * date, to the listener.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.AttendanceCalendar;
import com.evrotia.bookv4.been.AttendanceInfo;
import com.evrotia.bookv4.ui.UserAttendanceActivity;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdpter extends BaseAdapter {
	/**
	 * Holds the placeholders followed by the server's days, so positions here are offset by
	 * weekDayStart from info.attendanceCalendars.
	 */
	private List<AttendanceCalendar> list;
	private Context context;
	/**
	 * Day of month taken from characters 8 onward of info.month, so a value ending in "-07" gives
	 * 7; every cell's day is compared against it.
	 */
	private int today;
	/**
	 * Weekday of the first listed day, used both as the number of leading placeholders and as the
	 * offset subtracted before calling the listener.
	 */
	private int weekDayStart;
	private UserAttendanceActivity.CalendarOnClickListener listener;
	public CalendarAdpter(Context context, AttendanceInfo info, UserAttendanceActivity.CalendarOnClickListener listener) {
		this.context = context;
		this.listener = listener;
		list = new ArrayList<AttendanceCalendar>();
		// Requires attendanceCalendars to hold at least one entry with a numeric weekday string;
		// otherwise get(0) or parseInt throws.
		weekDayStart = Integer.parseInt(info.attendanceCalendars.get(0).weekday);
		today = Integer.parseInt(info.month.substring(8));
		// 月初之前的空白占位
		for (int i = 0; i < weekDayStart; i++) {
			AttendanceCalendar calendar = new AttendanceCalendar();
			calendar.visiable = false;
			list.add(calendar);
		}
		list.addAll(info.attendanceCalendars);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (conversView == null) {
			viewHold = new ViewHold();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
			viewHold.dateTv = (TextView) conversView.findViewById(R.id.tv_attendance_date);
			viewHold.statusBt = (TextView) conversView.findViewById(R.id.bt_attendance_status);
			viewHold.content = (RelativeLayout) conversView.findViewById(R.id.content);
			viewHold.giftTip = (ImageView) conversView.findViewById(R.id.registation_gif_tip);
			conversView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) conversView.getTag();
		}
		// Every branch below resets text, colours, backgrounds and enabled state, because a
		// recycled cell still carries whatever the previous day set.
		if (list.get(position).visiable) {
			int currentDay = Integer.parseInt(list.get(position).date.substring(8));
			viewHold.dateTv.setText(currentDay + "");
			// 判断是否是今天
			if (currentDay == today) {// 显示今天
				viewHold.dateTv.setTextColor(context.getResources().getColor(R.color._ed5664));
				viewHold.statusBt.setTextColor(context.getResources().getColor(R.color._ed5664));
				if (list.get(position).is_sign.equals("0")) {// 今日未签到
					viewHold.dateTv.setBackgroundResource(R.color.full_transparent);
					viewHold.statusBt.setText(R.string.attendance);
					viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
					viewHold.content.setEnabled(true);
					viewHold.content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Subtracting weekDayStart turns the grid position back into an index
							// into info.attendanceCalendars, e.g. position 5 with three
							// placeholders reports 2.
							listener.onCalendarClick(position - weekDayStart,list.get(position).date);
						}
					});
				} else {// 今日已签到
					viewHold.dateTv.setBackgroundResource(R.drawable.registation_alread_bg);
					viewHold.statusBt.setText(context.getResources().getString(R.string.al_attendance));
					viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
					// Disabling the cell is what keeps a click handler left over from a recycled
					// cell from firing.
					viewHold.content.setEnabled(false);
				}
			} else {// 非当天
				int currentDate = Integer.parseInt(list.get(position).date.substring(8));
				if (list.get(position).is_sign.equals("0")) {// 未签到
					viewHold.dateTv.setBackgroundResource(R.color.full_transparent);
					// Only earlier unsigned days are clickable, for a make-up sign-in; later
					// unsigned days are shown greyed and inert.
					if (currentDate < today) {// 以前未签
						viewHold.dateTv.setTextColor(context.getResources().getColor(R.color._a3afb8));
						viewHold.statusBt.setText(R.string.retroactive);
						viewHold.statusBt.setTextColor(context.getResources().getColor(R.color._a3afb8));
						viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
						viewHold.content.setEnabled(true);
						viewHold.content.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								listener.onCalendarClick(position - weekDayStart,list.get(position).date);
							}
						});
					} else {// 以后未签
						viewHold.dateTv.setTextColor(context.getResources().getColor(R.color._a3afb8));
						viewHold.content.setEnabled(false);
						viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
						viewHold.statusBt.setText("");
						viewHold.content.setBackgroundResource(R.color.full_transparent);
					}
				} else {// 已签到
					viewHold.dateTv.setBackgroundResource(R.drawable.registation_alread_bg);
					viewHold.dateTv.setTextColor(context.getResources().getColor(R.color._ed5664));
					viewHold.content.setEnabled(false);
					viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
					viewHold.statusBt.setText(context.getResources().getString(R.string.al_attendance));
					viewHold.statusBt.setTextColor(context.getResources().getColor(R.color._ed5664));
					viewHold.content.setBackgroundResource(R.color.full_transparent);
				}
			}
			if (list.get(position).is_gift.equals("1")) {// 奖品
				viewHold.giftTip.setVisibility(View.VISIBLE);
			} else {
				viewHold.giftTip.setVisibility(View.GONE);
			}
		} else {
			// Placeholder cells are blanked and disabled so that a recycled day cell shows nothing
			// and ignores taps here.
			viewHold.giftTip.setVisibility(View.GONE);
			viewHold.dateTv.setBackgroundResource(R.color.full_transparent);
			viewHold.dateTv.setText("");
			viewHold.dateTv.setBackgroundResource(R.color.full_transparent);
			viewHold.statusBt.setText("");
			viewHold.statusBt.setBackgroundResource(R.color.full_transparent);
			viewHold.content.setBackgroundResource(R.color.full_transparent);
			viewHold.content.setEnabled(false);
		}
		return conversView;
	}

	private class ViewHold {
		TextView dateTv;
		TextView statusBt;
		RelativeLayout content;
		ImageView giftTip;
	}

}
