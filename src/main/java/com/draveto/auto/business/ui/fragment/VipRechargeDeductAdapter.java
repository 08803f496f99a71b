/*
 * Binds EntityVipRechargeDeduct entries into rows that show the card number, recharge type,
 * recharge amount, deducted amount and recharge time. The adapter owns its list: setDeducts copies
 * the given entries into it, and getDeducts returns that same internal list. Row views are
 * recycled through a ViewHolder kept in each row's tag.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.business.data.model.EntityVipRechargeDeduct;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class VipRechargeDeductAdapter extends BaseAdapter {

    private Context context;
    /**
     * Initialised empty and only refilled afterwards, so getCount and getView never see it as null
     * unless it is reassigned.
     */
    private ArrayList deducts = new ArrayList();

    public VipRechargeDeductAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the live internal list, so any change made through it changes what the adapter
     * shows.
     */
    public ArrayList getDeducts() {
        return deducts;
    }

    /**
     * Clears and then copies, so later changes to the passed list are not seen here. The argument
     * must be non-null for addAll.
     */
    public void setDeducts(ArrayList deducts) {
        this.deducts.clear();
        this.deducts.addAll(deducts);
    }

    @Override
    public int getCount() {
        return deducts != null ? deducts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return deducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_vip_recharge_deduct, null);
            holder = new ViewHolder();
            // The layout ids name, model and count hold the card number, recharge type and
            // recharge amount.
            holder.cardNumView = (TextView) convertView.findViewById(R.id.name);
            holder.rechargeTypeView = (TextView) convertView.findViewById(R.id.model);
            holder.rechargeView = (TextView) convertView.findViewById(R.id.count);
            holder.deductView = (TextView) convertView.findViewById(R.id.deduct);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EntityVipRechargeDeduct deduct = (EntityVipRechargeDeduct) deducts.get(position);
        holder.deduct = deduct;

        holder.cardNumView.setText(deduct.card_num);
        holder.rechargeTypeView.setText(String.format("充值类型: %s", deduct.recharge_type));
        holder.rechargeView.setText(String.format("充值金额: %s", Utils.formatNumber(deduct.recharge)));
        holder.deductView.setText(Utils.formatNumber(deduct.deduct));
        // recharge_timestamp is in seconds. The long 1000 turns it into milliseconds without int
        // overflow, so 3,000,000 s becomes 3,000,000,000 ms.
        holder.timeView.setText(DateUtils2.formatDateAndMinute(deduct.recharge_timestamp * 1000L));

        return convertView;
    }

    class ViewHolder {
        TextView cardNumView;
        TextView rechargeTypeView;
        TextView rechargeView;
        TextView deductView;
        TextView timeView;

        /**
         * The entry currently shown by this row, reassigned on every bind.
         */
        EntityVipRechargeDeduct deduct;
    }
}
