/*
 * Adapts a list of VipPackage records for a list view, showing only each package's trimmed name in
 * a one-line row. The list stays null until setPackages supplies it, and getCount reports 0
 * meanwhile; setPackages does not notify the view.
 */
package com.draveto.auto.customer.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.customer.data.model.VipPackage;
import com.draveto.auto.R;

import java.util.ArrayList;

public class VipPackageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Not created by the constructor; it remains null until setPackages is called.
     */
    private ArrayList packages = null;

    public VipPackageAdapter(Context c) {
        context = c;
    }

    /**
     * Returns null when the list is null or the position is at or past its size, e.g. position 2
     * of a two-package list.
     */
    public VipPackage getPackage(int position) {
        if (packages == null) {
            return null;
        }
        if (position >= packages.size()) {
            return null;
        }
        return (VipPackage) packages.get(position);
    }

    public void setPackages(ArrayList packages) {
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages != null ? packages.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return packages.get(arg0);
    }

    @Override
    public long getItemId(int id) {
        // The row id is the package's guid.
        return ((VipPackage) packages.get(id)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NameViewHolder holder;

        // A row is inflated only when no recycled view is offered, and its holder is kept in the
        // tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_item_list, null);
            holder = new NameViewHolder();
            holder.nameText = convertView.findViewById(R.id.entry_name);
            convertView.setTag(holder);
        } else {
            holder = (NameViewHolder) convertView.getTag();
        }

        VipPackage vipPackage = (VipPackage) packages.get(position);
        holder.vipPackage = vipPackage;
        // Leading and trailing whitespace is trimmed from the name before display.
        holder.nameText.setText(vipPackage.name.trim());

        return convertView;
    }

    class NameViewHolder {
        VipPackage vipPackage;
        TextView nameText;
    }
}
