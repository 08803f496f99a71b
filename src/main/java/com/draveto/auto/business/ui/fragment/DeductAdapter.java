/*
 * Adapts a list of DeductInfo rows, each an employee name and a deduction amount, to a ListView.
 * Each row has a delete icon whose click is passed to an OnDeductDeleteListener instead of
 * removing the row. removeDeduct, replaceEmployee and updateOrAddDeduct match rows by
 * employee_guid and act on the first match. Each of them then sets the changed flag and refreshes
 * the view. The delete icon carries its DeductInfo as the view tag, which onClick reads back.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class DeductAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * setItems replaces this list without refreshing the view or setting changed.
	 */
	private ArrayList items = null;

	private boolean allowDelete = true;

	/**
	 * This becomes true after any remove, replace or update call, even when no row matched. No
	 * method in this class resets it.
	 */
	private boolean changed = false;

	private Context context = null;

	private OnDeductDeleteListener listener;

	public DeductAdapter(Context context) {
		super();
		this.context = context;
		items = new ArrayList();
	}

	public void removeDeduct(DeductInfo info) {
		for (int i = 0; i < items.size(); ++i) {
			DeductInfo v = (DeductInfo) items.get(i);
			// The row is removed inside the loop, which works because the loop breaks right after
			// removing it.
			if (v.employee_guid == info.employee_guid) {
				items.remove(v);
				break;
			}
		}
		changed = true;
		notifyDataSetChanged();
	}

	public ArrayList<DeductInfo> getItems() {
		return items;
	}

	public DeductInfo getDeductInfo(int position) {
		// A position past the end returns null, while a negative position still throws from
		// ArrayList.get.
		if (position >= items.size()) {
			return null;
		}
		return (DeductInfo) items.get(position);
	}

	public boolean isChanged() {
		return changed;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public void setListener(OnDeductDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		DeductInfo info = (DeductInfo) items.get(position);
		// The employee_guid serves as the row id, so an employee keeps the same id across updates
		// to the deduction amount.
		return info.employee_guid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.deduct_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.employee_name);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
			// The click listener is attached once when the row view is created. Recycled rows keep
			// it, and the tag set below tells onClick which row was hit.
			holder.deleteIcon.setOnClickListener(this);
			holder.amountText = (TextView) convertView.findViewById(R.id.deduct_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DeductInfo deductInfo = (DeductInfo) items.get(position);
		holder.deductInfo = deductInfo;
		holder.nameText.setText(deductInfo.employee_name);
		// The tag is rebound on every call so that a recycled icon points at the row it currently
		// shows.
		holder.deleteIcon.setTag(deductInfo);
		holder.amountText.setText(Utils.formatNumber(deductInfo.deduct) + "元");
		if (!allowDelete) {
			holder.deleteIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void replaceEmployee(Employee oldEmployee, Employee newEmployee) {
		for (int i = 0; i < items.size(); ++i) {
			DeductInfo item = (DeductInfo) items.get(i);
			if (item.employee_guid == oldEmployee.guid) {
				item.employee_guid = newEmployee.guid;
				item.employee_name = newEmployee.name;
				break;
			}
		}
		changed = true;
		notifyDataSetChanged();
	}

	/**
	 * Example: with items holding guid 1 with deduct 10, passing guid 1 with deduct 20 changes
	 * only the amount to 20 and keeps the name. Passing guid 2 appends the given object itself.
	 */
	public void updateOrAddDeduct(DeductInfo deductInfo) {
		DeductInfo v = null;
		for (Object obj : items) {
			v = (DeductInfo) obj;
			if (v.employee_guid == deductInfo.employee_guid) {
				break;
			} else {
				// v is reset on each mismatch, so after the loop it is non-null only when a row
				// matched.
				v = null;
			}
		}
		if (v != null) {
			v.deduct = deductInfo.deduct;
		} else {
			items.add(deductInfo);
		}
		changed = true;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Clicks on views that carry no DeductInfo tag are ignored.
		if (v == null || v.getTag() == null) {
			return;
		}
		DeductInfo info = (DeductInfo) v.getTag();
		if (listener != null) {
			listener.onDeductDelete(info);
		}
	}

	class ViewHolder {
		DeductInfo deductInfo;
		TextView nameText;
		ImageView deleteIcon;
		TextView amountText;
	}

	public interface OnDeductDeleteListener {
		void onDeductDelete(DeductInfo deductInfo);
	}
}
