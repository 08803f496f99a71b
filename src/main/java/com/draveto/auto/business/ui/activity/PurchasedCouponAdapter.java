/*
 * Lists purchased coupons, one row per entry. setCoupons supplies a raw list kept by reference,
 * and getCount is zero until that list is set. getView binds each coupon's trimmed name, its
 * expiry time to the minute, and its formatted price into a recycled row. The row's text views are
 * cached in a holder kept on the view tag.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.PurchasedCoupon;
import com.draveto.auto.util.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PurchasedCouponAdapter extends BaseAdapter {
    private Context context;
    private ArrayList coupons = null;

    public PurchasedCouponAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list is set or when the index is at or past the end of the list.
     */
    public PurchasedCoupon getCoupon(int index) {
        if (coupons == null) {
            return null;
        }
        if (index >= coupons.size()) {
            return null;
        }
        return (PurchasedCoupon) coupons.get(index);
    }

    /**
     * Does not refresh the view; notifyDataSetChanged must follow for a shown list to update.
     */
    public void setCoupons(ArrayList coupons) {
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return (coupons != null ? coupons.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The coupon's id field is the row id.
        return ((PurchasedCoupon) coupons.get(position)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        // A row is inflated and its views cached only when there is no recycled row; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_purchased_coupon, null);
            holder = new CouponViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.coupon_name);
            holder.expireView = (TextView) convertView.findViewById(R.id.expire_time);
            holder.priceView = (TextView) convertView.findViewById(R.id.total_price);

            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        PurchasedCoupon coupon = (PurchasedCoupon) coupons.get(position);
        holder.coupon = coupon;

        // The coupon name must be non-null because it is trimmed.
        holder.nameView.setText(coupon.name.trim());
        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The expiry is in seconds and is scaled to milliseconds, so 1700000000 becomes
        // 1700000000000.
        holder.expireView.setText(formatter.format(coupon.expire_timestmap*1000L));
        // The price is formatted by Utils.formatNumber, with a fixed currency suffix appended.
        holder.priceView.setText(Utils.formatNumber(coupon.price) + "元");

        return convertView;
    }

    class CouponViewHolder {
        PurchasedCoupon coupon;
        TextView nameView;
        TextView expireView;
        TextView priceView;
    }
}
