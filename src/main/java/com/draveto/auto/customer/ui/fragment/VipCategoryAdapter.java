/*
 * Feeds VipCategory objects to an AdapterView, showing each category's trimmed name in an
 * item_item_list row. setCategories stores the given list as is, and the count, items and views
 * are read from it on each call.
 */
package com.draveto.auto.customer.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.VipCategory;

import java.util.ArrayList;

public class VipCategoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList categories = null;

	public VipCategoryAdapter(Context ctx) {
		context = ctx;
	}
	
	/**
	 * Returns null when no list is set or position is at or past its size, instead of throwing.
	 */
	public VipCategory getCategory(int position) {
		if (categories == null) {
			return null;
		}
		if (position >= categories.size()) {
			return null;
		}
		return (VipCategory) categories.get(position);
	}

	public void setCategories(ArrayList d) {
		this.categories = d;
	}

	@Override
    public int getCount() {
		// An unset list counts as empty, so a view can be bound before setCategories is called.
		return (categories != null) ? categories.size() : 0;
	}
	
	@Override
    public Object getItem(int position) {
		return categories.get(position);
	}
	
	@Override
    public long getItemId(int position) {
		// The category guid serves as the row id.
		return ((VipCategory)categories.get(position)).guid;
	}
	
	@SuppressLint("InflateParams") 
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs once per
		// inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_item_list, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.category = (VipCategory) categories.get(position);
		holder.nameText.setText(holder.category.name.trim());
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		VipCategory category;
	}
}
