package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.VipInfo;

import java.util.ArrayList;

/**
 * List adapter for member cards; the row id is the member's guid.
 */
public class VipInfoAdapter extends BaseAdapter {

	private ArrayList items = null;
	private Context context;

	public VipInfoAdapter(Context context) {
		this.context = context;
	}

	class ViewHolder {
		TextView nameView;
		TextView categoryView;
		TextView plateView;

		VipInfo vipInfo;
	}

	/**
	 * Returns null for a null list or an index past the end; negative indexes are not checked.
	 */
	public VipInfo getVipInfo(int i) {
		if (items == null) {
			return null;
		}
		if (i >= items.size()) {
			return null;
		}
		return (VipInfo) items.get(i);
	}

	/**
	 * The list is kept as given, not copied; callers must call notifyDataSetChanged after changing
	 * it.
	 */
	public void setItems(ArrayList array) {
		items = array;
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 *
	 * @return Count of items.
	 */
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 *
	 * @param position Position of the item whose data we want within the adapter's
	 *                 data set.
	 * @return The data at the specified position.
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 *
	 * @param position The position of the item within the adapter's data set
	 *                 whose row id we want.
	 * @return The id of the item at the specified position.
	 */
	@Override
	public long getItemId(int position) {
		return ((VipInfo) items.get(position)).guid;
	}

	/**
	 * Get a View that displays the data at the specified position in the data set.
	 *
	 * @param position    The position of the item within the adapter's data set of the
	 *                    item whose view we want.
	 * @param convertView The old view to reuse, if possible.
	 * @param parent      The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			// A null parent gives up the parent's layout params, so the row uses layout defaults.
			view = LayoutInflater.from(context).inflate(R.layout.item_vip_info, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.categoryView = (TextView) view.findViewById(R.id.category);
			holder.plateView = (TextView) view.findViewById(R.id.plate);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		VipInfo vip = (VipInfo) items.get(position);
		// The holder keeps the bound member so click handlers can read it from the view tag.
		holder.vipInfo = vip;
		holder.nameView.setText(vip.name);
		holder.categoryView.setText(String.format("%s | %s", vip.category_name, vip.card_num));
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(vip.plate_num_list)) {
			sb.append(vip.plate_num_list);
		}
		String phoneNum = vip.getShowPhoneNum();
		if (!TextUtils.isEmpty(phoneNum)) {
			// A comma is placed only when plates came first, e.g. "A1" and "138" become "A1, 138";
			// the phone alone shows with no comma.
			if (!TextUtils.isEmpty(sb.toString())) {
				sb.append(", ");
			}
			sb.append(phoneNum);
		}
		holder.plateView.setText(sb.toString());

		return view;
	}

}
