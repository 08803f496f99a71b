package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.auto.business.data.model.CarContact;
import com.draveto.auto.util.Utils;

import java.util.List;

/**
 * Rows of a car's contacts: name, phone and a dial button. The list is held by reference.
 */
public class CarContactAdapter extends BaseAdapter {

    /**
     * Called with the row's contact when its dial button is tapped; the adapter itself never
     * dials.
     */
    public interface OnContactClickListener {
        void onContactClick(CarContact carContact);
    }

    private final Context context;
    private final List<CarContact> contacts;
    private final OnContactClickListener listener;

    public CarContactAdapter(Context context, List<CarContact> contacts, OnContactClickListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the contact's own id, so each contact keeps the same id whatever its
        // position.
        return contacts.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is built in code once and then reused; the holder in its tag keeps the three text
        // views, so a reused row needs no lookups.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Utils.dp2px(context, 12);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.nameView = new TextView(context);
            // Width 0 with weight 1 on both name and phone splits the space left after the dial
            // button equally between them.
            row.addView(holder.nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.phoneView = new TextView(context);
            row.addView(holder.phoneView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.dialView = new TextView(context);
            holder.dialView.setText("拨打");
            holder.dialView.setPadding(padding, 0, 0, 0);
            row.addView(holder.dialView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CarContact contact = contacts.get(position);
        holder.nameView.setText(contact.contact_name);
        holder.phoneView.setText(contact.contact_phone);
        // Set again on every bind because a recycled row must dial its current contact, not the
        // one it was first built for.
        holder.dialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the dial button does nothing.
                if (listener != null) {
                    listener.onContactClick(contact);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView dialView;
    }
}
