/*
 * Shows ServiceItem entries with a trimmed name plus a duration line and a price line, each built
 * by formatting a value with Utils and inserting it into a string resource template. The caller
 * sets the list; getServiceItem returns null when no list is set or the position is past the end,
 * while the BaseAdapter methods index the list directly. Row ids are each item's guid.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class ServiceItemAdapter3 extends BaseAdapter {

	private Context context;
	private ArrayList items = null;
	
	public ServiceItemAdapter3(Context context) {
		this.context = context;
	}
	
	public ServiceItem getServiceItem(final int position) {
		if (items == null) {
			return null;
		}
		
		if (position >= items.size()) {
			return null;
		}
		
		return (ServiceItem) items.get(position);
	}
	
	public void setItems(ArrayList items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Uses the item's guid as row id, so the id stays with the item if positions shift.
		return ((ServiceItem) items.get(position)).guid;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		ServiceItemViewHolder tag;
		View convertView;
		if (view == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_service_item_adapter3, null);
			tag = new ServiceItemViewHolder();
			tag.nameView = (TextView) convertView.findViewById(R.id.name);
			tag.timeView = (TextView) convertView.findViewById(R.id.time);
			tag.priceView = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(tag);
		} else {
			convertView = view;
			tag = (ServiceItemViewHolder) view.getTag();
		}
		
		// The holder keeps the bound item so code holding the row view can reach the ServiceItem
		// behind it.
		ServiceItem item = (ServiceItem) items.get(position);
		tag.item = item;
		
		// The name is trimmed, so it must be non-null.
		tag.nameView.setText(item.name.trim());
		// The duration and price are formatted first and then inserted into resource templates, so
		// the surrounding wording and units come from resources, not from this code.
		tag.timeView.setText(context.getString(R.string.service_item_adapter3_str, Utils.formatDuration(item.time)));
		tag.priceView.setText(context.getString(R.string.service_order_str, Utils.formatNumber(item.price)));
		return convertView;
	}

	class ServiceItemViewHolder {
		ServiceItem item;
		TextView nameView;
		TextView timeView;
		TextView priceView;
	}
	
}
