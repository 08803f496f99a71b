/*
 * Binds each list item, cast to a Coupon, to a row view. The row shows a title and a multi-line
 * text with the received count, the unit value and the validity range. It also shows two currency
 * amounts taken from the coupon's profit and revenue.
 */
package com.draveto.auto.customer.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.customer.data.model.Coupon;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.List;

public class CouponAdapter extends MultiTypeAdapter implements View.OnClickListener {

    public CouponAdapter(Context context, List copyPics, int layoutId) {
        super(context, copyPics, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Object item) {
        // The cast assumes every item in the list is a Coupon; any other type throws
        // ClassCastException here.
        Coupon coupon = (Coupon) item;
        bindCoupon(holder, coupon);
    }

    public void bindCoupon(ViewHolder holder, Coupon coupon) {
        TextView title = (TextView) holder.findViewById(R.id.title);
        TextView content = (TextView) holder.findViewById(com.luck.picture.lib.R.id.content);
        TextView profitView = (TextView) holder.findViewById(R.id.profit);
        TextView revenueView = (TextView) holder.findViewById(R.id.revenue);

        title.setText(coupon.name);
        // Both timestamps are multiplied by 1000 before formatting, so a send_timestamp of 1500 is
        // passed on as 1500000; the two formatted dates are joined with "~" to show the validity
        // range.
        content.setText(String.format("领取数量：%s\n单券价值：￥%s\n有效日期：%s~%s",
                coupon.recv_count,
                Utils.formatNumber(coupon.price),
                DateUtils2.formatDateAndMinute(coupon.send_timestamp * 1000),
                DateUtils2.formatDateAndMinute(coupon.expire_timestamp * 1000)));
        profitView.setText("￥" + Utils.formatNumber(coupon.profit));
        revenueView.setText("￥" + Utils.formatNumber(coupon.revenue));
    }

    @Override
    public void onClick(View v) {

    }
}
