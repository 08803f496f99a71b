/*
 * Shows a list of LimitedCarInfo items in a ListView, one plate string per row, and recycles rows
 * through a ViewHolder tag; setCars swaps the backing list and triggers a redraw.
 */
package com.draveto.auto.customer.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.InitApp;
import com.draveto.auto.model.LimitedCarInfo;

import java.util.List;

public class LimitedCarAdapter extends BaseAdapter {

	private List cars;

	class ViewHolder {
		TextView plateText;
	}

	/**
	 * Tolerates a missing list or a position at or past the end by returning null; for example,
	 * position 3 in a 3-item list gives null.
	 */
	public LimitedCarInfo getItemAt(int position) {
		if (cars == null) {
			return null;
		}

		if (position >= cars.size()) {
			return null;
		}

		return (LimitedCarInfo) cars.get(position);
	}

	public void setCars(List cars) {
		this.cars = cars;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (cars != null ? cars.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (cars == null ? null : cars.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater;
		ViewHolder viewHolder;
		if (convertView == null) {
			// New rows are inflated from the application context with no parent. The holder that
			// caches the plate TextView is stored as the view's tag, so recycled views skip
			// findViewById.
			inflater = LayoutInflater.from(InitApp.getAppContext());
			convertView = inflater.inflate(R.layout.item_item_list, null);

			viewHolder = new ViewHolder();
			viewHolder.plateText = convertView.findViewById(R.id.tv_plate);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LimitedCarInfo car = (LimitedCarInfo) cars.get(position);
		viewHolder.plateText.setText(car.plateToStr());

		return convertView;
	}
}
