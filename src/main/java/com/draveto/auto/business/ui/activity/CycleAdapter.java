/*
 * Builds a list of reminder choices from a start time and an array of month offsets, each row
 * showing a label and a yyyy-MM-dd date. A zero offset gives an entry with a fixed label and
 * placeholder date that keeps the start time; any other offset adds that many calendar months to
 * the start. All choices are computed once in the constructor, and getOption hands back the chosen
 * one with its time in milliseconds.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import com.draveto.auto.R;

public class CycleAdapter extends BaseAdapter {

	private Context context;

	private ArrayList options;

	public CycleAdapter(Context context, long start, int[] cycles) {
		this.context = context;

		options = new ArrayList();
		// One formatter serves every entry; like the Calendar below it works in the device's
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < cycles.length; i++) {
			int cycle = cycles[i];

			ReminderOption option = new ReminderOption();
			if (cycle != 0) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(start);
				// Calendar month arithmetic clamps the day when the target month is shorter, so
				// the 31st of a month plus 1 month lands on the last day of the next month rather
				// than spilling over.
				c.add(Calendar.MONTH, cycle);
				option.timeMillis = c.getTimeInMillis();
				option.label = String.format("%d个月", cycle);
				option.date = sdf.format(option.timeMillis);
			} else {
				// For a zero offset the start time itself is kept, so callers reading timeMillis
				// still get a valid moment.
				option.timeMillis = start;
				option.label = "不提醒";
				option.date = "无";
			}

			options.add(option);
		}
	}

	/**
	 * No null or bounds check; positions match the order of the cycles array passed in.
	 */
	public ReminderOption getOption(int position) {
		return (ReminderOption) options.get(position);
	}

	@Override
	public int getCount() {
		return (options != null) ? options.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ReminderViewHolder tag;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_cycle, null);
			tag = new ReminderViewHolder();
			tag.labelView = (TextView) view.findViewById(R.id.label);
			tag.dateView = (TextView) view.findViewById(R.id.date);
			view.setTag(tag);
		} else {
			tag = (ReminderViewHolder) view.getTag();
		}

		ReminderOption option = (ReminderOption) options.get(position);
		tag.option = option;

		tag.labelView.setText(option.label);
		tag.dateView.setText(option.date);

		return view;
	}

	class ReminderViewHolder {
		CycleAdapter.ReminderOption option;
		TextView labelView;
		TextView dateView;
	}

	public class ReminderOption {
		public String label = "";
		public String date = "";
		public long timeMillis;
	}
}
