/*
 * Binds expired package items to list rows and reuses inflated rows through a holder kept in each
 * view's tag. Each row shows the item's name, its purchase and expiry date lines, and a multiline
 * summary of what was left unused. The summary lists remaining services first and then remaining
 * entities, each as "name ×count". The list is supplied by reference through setItems and read by
 * position in getView.
 */
package com.draveto.auto.customer.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.ExpiredEntityItem;
import com.draveto.auto.customer.data.model.ExpiredPackageItem;
import com.draveto.auto.customer.data.model.ExpiredServiceItem;

import java.util.ArrayList;

public class ExpiredPackageAdapter extends BaseAdapter {

	/**
	 * Holds the row's TextViews, looked up once when the row is inflated, so a recycled row skips
	 * the findViewById calls; item records which element the row currently shows.
	 */
	class ViewHolder {

		ExpiredPackageItem item;

		TextView nameView;
		TextView purchaseDateView;
		TextView expireDateView;
		TextView remainingView;
	}

	/**
	 * Raw list whose elements must be ExpiredPackageItem, because getItemId and getView cast them.
	 * setItems may replace it with null, and getCount then reports zero rows.
	 */
	private ArrayList items = null;
	private Context context = null;

	public ExpiredPackageAdapter(Context context) {
		this.context = context;
		items = new ArrayList();
	}

	/**
	 * Keeps the caller's list by reference and does not notify observers.
	 */
	public void setItems(ArrayList list) {
		this.items = list;
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The row id is the item's guid.
		return ((ExpiredPackageItem) items.get(position)).guid;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expired_package, null);

			holder = new ViewHolder();
			holder.nameView = convertView.findViewById(R.id.tv_name);
			holder.purchaseDateView = convertView.findViewById(R.id.tv_package_purchase_date);
			holder.expireDateView = convertView.findViewById(R.id.tv_package_expired_date);
			holder.remainingView = convertView.findViewById(R.id.tv_remaining_list);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExpiredPackageItem item = (ExpiredPackageItem) items.get(position);
		holder.item = item;

		holder.nameView.setText(item.name);
		holder.expireDateView.setText("过期时间：" + item.expireDateText);
		holder.purchaseDateView.setText("购买时间：" + item.purchaseDateText);


		// A newline goes before every entry except the very first one in the combined text.
		StringBuilder remaining = new StringBuilder();
		for (int i = 0; i < item.remainingServiceList.size(); i++) {
			ExpiredServiceItem serviceItem = item.remainingServiceList.get(i);
			if (i != 0) {
				remaining.append("\n");
			}
			remaining.append(String.format("%s ×%d", serviceItem.name, serviceItem.remaining));
		}
		for (int i = 0; i < item.remainingEntityList.size(); i++) {
			ExpiredEntityItem expiredEntityItem = item.remainingEntityList.get(i);
			// The first entity also needs a separator when services were written. With two
			// services and one entity this gives three lines: service, service, entity.
			if (i != 0 || !item.remainingServiceList.isEmpty()) {
				remaining.append("\n");
			}
			remaining.append(String.format("%s ×%d", expiredEntityItem.name, expiredEntityItem.remaining));
		}
		holder.remainingView.setText(remaining.toString());

		return convertView;
	}
}
